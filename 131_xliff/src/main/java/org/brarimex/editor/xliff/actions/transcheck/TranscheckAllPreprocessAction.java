/*
 * Carries out a "transcheck all" request in the long-running part of an editor action by choosing
 * among a warning dialog, a question about queued actions and a direct run. longProcess first
 * checks whether the request comes back from the warning dialog; if so, it may save the "don't
 * warn" choice, runs the check and closes that dialog. Otherwise it shows the warning when a
 * consistency test is enabled, the warning preference is on and the user holds
 * ACCESS_SENSITIVE_CONTENT, and in any other case it runs at once. A run either opens a yes/no
 * dialog when afterward actions are queued or registers a pending "transcheckAll" item and hands
 * its id to the WUI executor. The authorisation service is set through add and remove methods
 * whose accessors are synchronized.
 */
package org.brarimex.editor.xliff.actions.transcheck;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AfterwardActionExecutor;
import org.brarimex.editor.actions.commons.DefaultActionExecutorFactory;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.authorisation.UserRole;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.UserAuthorisationService;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.transcheck.services.config.properties.SourceConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TargetConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;

public class TranscheckAllPreprocessAction extends AbstractXliffAction {

    /**
     * Handles the reply from the queued-actions yes/no dialog. Key 0 lets the queued action go on,
     * key 1 marks it to be skipped, and any other key throws a PendingException.
     */
    private static final class ActionsInQueuePreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();

            // Set before the switch so that both valid answers close the message dialog; an
            // unknown key throws instead, and this response is then never returned.
            preprocessorResponse.setCloseMessageDialog(true);
            // Key indexes follow the button order given in prepareActionsInQueueDialogParam, with
            // YES first and NO second.
            switch (dialogResponse.getPressedKey()) {
                // yes button: proceed with the queued action
                case 0:
                    break;

                // no button: skip the action
                case 1:
                    preprocessorResponse.setSkipFuther(true);
                    break;

                default:
                    throw new PendingException(
                            String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey())); //$NON-NLS-1$
            }

            return preprocessorResponse;
        }
    }

    protected static final String ACTIONS_IN_QUEUE_VIEWABLE = Messages
            .getString("TranscheckAllPreprocessAction.1"); //$NON-NLS-1$

    /**
     * Key under which the warning dialog's checkbox state is sent; showTranscheckAllWarningDialog
     * sets it to false when the dialog opens.
     */
    protected static final String CHECKBOX_CHECKED = "checkBoxChecked"; //$NON-NLS-1$

    /**
     * Used as a String.format pattern whose only argument is the number of waiting tasks.
     */
    protected static final String QUEUED_ACTIONS_MESSAGE_VIEWABLE = Messages
            .getString("TranscheckAllPreprocessAction.0"); //$NON-NLS-1$

    private final AfterwardActionExecutor _afterwardActionExecutor;

    private UserAuthorisationService _authorisationService;

    /**
     * Passing null makes the protected constructor use the shared afterward executor from
     * DefaultActionExecutorFactory; another executor can be supplied through that constructor.
     */
    public TranscheckAllPreprocessAction() {
        this(null);
    }

    protected TranscheckAllPreprocessAction(AfterwardActionExecutor afterwardActionExecutor) {

        if (afterwardActionExecutor == null) {
            afterwardActionExecutor = DefaultActionExecutorFactory.getInstance().getAfterwardActionExecutor();
        }

        _afterwardActionExecutor = afterwardActionExecutor;
    }

    @Override
    public Class<?> getParameterClass() {
        return TranscheckAllParameter.class;
    }

    /**
     * Closes the warning dialog only if it is open, so this call can follow a path that never
     * opened it.
     */
    private void closeTranscheckAllWarningDialog() {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.TRANSCHECK_ALL_WARNING);

        if (dialog.isDialogOpened(initDialogData.getDialogId())) {
            atomicCloseDialog(dialog, initDialogData.getDialogId());
        }
    }

    /**
     * Returns true if either consistency test is enabled; for example, source off and target on
     * gives true. The active document's project must have a transcheck configuration item.
     */
    private boolean consistencyCheckEnabled() {
        XliffDocumentHolderExtended container = getDocumentHolder();
        BlProject blProject = container.getBlProject();
        MlProject mlProject = blProject.getMlProject();
        TranscheckProjectConfigurationItem transcheckItem = mlProject
                .getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);

        boolean sourceConsistencyEnabled = transcheckItem
                .getTranscheckTestProperty(SourceConsistencyTranscheckProperties.class).isEnabled();

        boolean targetConsistencyEnabled = transcheckItem
                .getTranscheckTestProperty(TargetConsistencyTranscheckProperties.class).isEnabled();

        return sourceConsistencyEnabled || targetConsistencyEnabled;
    }

    /**
     * Registers the request with a NullPreprocessor so that it runs without a dialog answer, then
     * asks the executor to run that pending id as an action and records the executor's state.
     */
    private void executeTranscheckAll(TranscheckAllParameter parameter) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder("transcheckAll", parameter, //$NON-NLS-1$
                new NullPreprocessor());

        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);

        createState(executor);
    }

    private AfterwardActionExecutor getAfterwardActionExecutor() {
        return _afterwardActionExecutor;
    }

    private synchronized UserAuthorisationService getAuthorisationService() {
        return _authorisationService;
    }

    private XliffDocumentHolderExtended getDocumentHolder() {
        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        String docId = xliffEditor.getActiveSubElement().getDocId();

        return getXliffRegistry().getDocument(docId);
    }

    /**
     * Called only after hasQueuedTasks() returned true. A waiting size of 0 is raised to 1, so the
     * message reads 1 rather than 0, while a size of 3 stays 3.
     */
    private int getWaitingQueueSize() {
        int numberOfWaitingTasks = getAfterwardActionExecutor().getWaitingQueueSize();
        // report at least one waiting task
        return numberOfWaitingTasks == 0 ? 1 : numberOfWaitingTasks;
    }

    private WarningsConfigurationItem getWarningsConfiguration() {

        UpdatableConfigurationItemHolder updatableConfigurationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        return updatableConfigurationItemHolder
                .getProjectConfigurationItem(WarningsConfigurationItem.class);
    }

    /**
     * Both branches start the monitor and send the start notice before the branch choice, and both
     * mark the monitor as finished afterwards, whether the question dialog opens or the run
     * starts.
     */
    private void invokeTranscheckAll(ProgressActionData progressActionData, TranscheckAllParameter param) {
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);
        if (getAfterwardActionExecutor().hasQueuedTasks()) {
            int waitingQueueSize = getWaitingQueueSize();

            String reportMessage = String.format(QUEUED_ACTIONS_MESSAGE_VIEWABLE, waitingQueueSize);
            openMessageDialog(prepareActionsInQueueDialogParam(param, reportMessage));

        } else {
            executeTranscheckAll(param);
        }
        monitor.finished();
    }

    /**
     * The message dialog is opened first and its content is set afterwards; the state is recorded
     * after each step so that the open and the update are both captured.
     */
    private void openMessageDialog(WuiMessageDialogParam wuiDialogParam) {
        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.MESSAGE);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.openDialog(initDialogData);
        createState(dialog);

        dialog.updateMessageDialog(initDialogData.getDialogId(), wuiDialogParam);
        createState(dialog);
    }

    /**
     * Uses the same "transcheckAll" name as a direct run but attaches ActionsInQueuePreprocessor,
     * so the user's yes or no is mapped to proceeding or skipping before the transcheck action
     * runs.
     */
    private WuiMessageDialogParam
            prepareActionsInQueueDialogParam(TranscheckAllParameter parameter, String message) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder("transcheckAll", parameter, //$NON-NLS-1$
                new ActionsInQueuePreprocessor());

        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        return new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.INFO,
                ACTIONS_IN_QUEUE_VIEWABLE, message, new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                        WuiMessageDialogParam.NO_BUTTON_VIEWABLE });
    }

    /**
     * Turns off the transcheck-all warning and writes the item back through the application
     * configuration holder so that later requests skip the warning dialog.
     */
    private void prepareDontWarnMeAnymore(WarningsConfigurationItem warningsItem) {
        warningsItem.setShowTranscheckAll(false);
        UpdatableConfigurationItemHolder updatableConfigItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        updatableConfigItemHolder.updateProjectConfigurationItem(warningsItem);
    }

    /**
     * The preference is saved before the run, and the warning dialog is closed only after the run
     * or the queued-actions dialog has been started.
     */
    private void proceedToTranscheckAll(ProgressActionData data, TranscheckAllParameter param,
            WarningsConfigurationItem warningItem) {
        if (param.isDontWarnMeAnymoreChecked()) {
            prepareDontWarnMeAnymore(warningItem);
        }
        invokeTranscheckAll(data, param);
        closeTranscheckAllWarningDialog();
    }

    private synchronized void setAuthorisationService(UserAuthorisationService service) {
        _authorisationService = service;
    }

    /**
     * All three conditions must hold. The authorisation service must have been supplied through
     * addAuthorisationService before this runs.
     */
    private boolean
            shouldShowTranscheckAllWarningDialog(WarningsConfigurationItem warningItem) {
        boolean isConsistencyEnabled = consistencyCheckEnabled();
        boolean transcheckAllWarningEnabled = warningItem.isShowTranscheckAll();
        boolean isShowingTranscheckDialogAllowed = getAuthorisationService()
                .isAuthorised(UserRole.ACCESS_SENSITIVE_CONTENT, ContextHolder.getContext());
        return isConsistencyEnabled && transcheckAllWarningEnabled && isShowingTranscheckDialogAllowed;
    }

    /**
     * Opens the warning dialog and then sends its initial data, with the "don't warn me anymore"
     * checkbox cleared.
     */
    private void showTranscheckAllWarningDialog() {
        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.TRANSCHECK_ALL_WARNING);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicOpenDialog(dialog, initDialogData);

        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put(CHECKBOX_CHECKED, Boolean.FALSE);

        atomicUpdateDialog(dialog, resultMap, initDialogData);
    }

    protected void addAuthorisationService(UserAuthorisationService service) {
        setAuthorisationService(service);
    }

    /**
     * No check is made here; any parameter is accepted.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

        // The cast relies on the parameter class that getParameterClass declares.
        TranscheckAllParameter param = (TranscheckAllParameter) progressActionData.getActionParam();

        WarningsConfigurationItem warningItem = getWarningsConfiguration();

        // The dialog-answer flag is tested first, so a reply from the warning dialog goes straight
        // to the run instead of triggering the same dialog again.
        if (param.isTranscheckAllWarningDialogActive()) {
            proceedToTranscheckAll(progressActionData, param, warningItem);
        } else if (shouldShowTranscheckAllWarningDialog(warningItem)) {
            showTranscheckAllWarningDialog();
        } else {
            invokeTranscheckAll(progressActionData, param);
        }
    }

    /**
     * Clears the service only when the given one is the one currently set, so removing a different
     * service leaves the current one in place.
     */
    protected void removeAuthorisationService(UserAuthorisationService service) {
        if (getAuthorisationService().equals(service)) {
            setAuthorisationService(null);
        }
    }

}
