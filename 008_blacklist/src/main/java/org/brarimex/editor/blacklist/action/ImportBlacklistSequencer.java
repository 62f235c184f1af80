/*
 * Drives a blacklist import that may first need a new blacklist, as a small state machine that
 * every entry point feeds into fsm. A plain import goes from START straight to IDLE, shows a
 * report message and refreshes a perspective. An import into a new blacklist keeps the first
 * parameter and opens the create-blacklist dialog through a queued controller call. The machine
 * advances again when the dialog data loads, and on the creation event it reruns the import as an
 * append into the new blacklist. It finishes on that import's result. The state and the stored
 * parameter persist across these separate calls, so the events must arrive in this order.
 */
package org.brarimex.editor.blacklist.action;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.perspective.BlacklistAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

/**
 * Sequences a blacklist import:
 * <ul>
 * <li>Creates new blacklist</li>
 * <li>Appends to existing blacklist</li>
 * </ul>
 * 
 */
public class ImportBlacklistSequencer implements Sequencer {

    private static final Log LOG = LogFactory.getLog(ImportBlacklistSequencer.class);

    /**
     * All the states of the sequencer. Please note: the START is the default
     * state and IDLE is the end state.
     * 
     */
    private static enum State {
        /**
         * Only fsm changes the state. The new-blacklist path walks START, BL_CREATION,
         * BL_CREATION_DIALOG, BL_CREATED and then IDLE, while a plain import jumps from START to
         * IDLE.
         */
        BL_CREATED, BL_CREATION, BL_CREATION_DIALOG, IDLE, START
    }

    /**
     * Id of the import action that blacklistCreatedEvent queues again once the new blacklist
     * exists.
     */
    private final String _importBlacklistActionId;

    /**
     * Parameter of the first import, stored in START so that the follow-up append import can reuse
     * its settings.
     */
    private ImportBlacklistActionParameter _originalImportBlacklistActionParameter;

    /**
     * Sent with the dialog's additional server data; stays null until setSequencerId is called.
     */
    private String _seqencerId;

    /**
     * Represents the actual state of the sequencer
     */
    private State state = State.START;

    public ImportBlacklistSequencer(String importBlacklistActionId) {
        _importBlacklistActionId = importBlacklistActionId;
    }

    /**
     * Only a createLocalBlacklist call carrying an ImportBlacklistEventParam advances the machine,
     * passing its descriptor on. Any other command or parameter type is logged and leaves the
     * state unchanged.
     */
    @Override
    public void event(String callerCommandId, IWuiContext sequencerContext,
            AbstractProgressActionParameter actionParameter,
            EventParameter eventParameter) {
        if ("createLocalBlacklist".equals(callerCommandId)) {
            if (eventParameter instanceof ImportBlacklistEventParam) {
                ImportBlacklistEventParam specificEventParam = (ImportBlacklistEventParam) eventParameter;
                fsm(sequencerContext, null, null,
                        specificEventParam.getDescriptor());
            } else {
                LOG.error("eventParameter should be instance of ImportBlacklistEventParam");
            }
        } else {
            LOG.error("Ignoring event");
        }

    }

    /**
     * Reached by the controller call queued in showCreateBlacklistDialog. Here
     * loadBlacklistDialogData moves BL_CREATION on to BL_CREATION_DIALOG, and no argument is used.
     */
    @Override
    public void event(String callerCommandId,
            IWuiContext sequencerContext,
            AbstractWuiControllerParameter paramater,
            EventParameter eventParameter) {
        if ("loadBlacklistDialogData".equals(callerCommandId)) {
            fsm(sequencerContext, null, null, null);
        } else {
            LOG.error("Ignoring event");
        }
    }

    public String getImportBlacklistActionId() {
        return _importBlacklistActionId;
    }

    public String getSequencerId() {
        return _seqencerId;
    }

    /**
     * Entry point for an import result. It starts the machine in START and, on the new-blacklist
     * path, completes it in BL_CREATED.
     */
    public void importBlacklistEvent(WuiContext sequencerContext,
            final ImportBlacklistActionParameter parameter,
            Map<String, Object> additionalParameter) {

        // Stays null when the map has no importedBlacklistedTerms entry. The entry must be an
        // Integer, or the cast throws ClassCastException.
        Integer importedTerms = null;
        if (additionalParameter
                .containsKey("importedBlacklistedTerms")) {
            importedTerms = ((Integer) additionalParameter
                    .get("importedBlacklistedTerms")).intValue();
        }
        fsm(sequencerContext, parameter, importedTerms, null);
    }

    /**
     * Becomes true when fsm sets IDLE, right before it shows the report message.
     */
    public boolean isFinished() {
        return state == State.IDLE;
    }

    public void setSequencerId(String sequencerId) {
        _seqencerId = sequencerId;
    }

    /**
     * Turns the stored first parameter into an append import into the blacklist that was just
     * created. It then queues that import as a pending action and runs it through the executor,
     * with the state already at BL_CREATED for the next import result.
     */
    private void blacklistCreatedEvent(
            IWuiContext sequencerContext,
            BlacklistConnectionDescriptor blacklistConnectionDescriptor) {
        ImportBlacklistActionParameter param = getOriginalImportBlacklistActionParameter();
        // Clearing this flag keeps the rerun from asking for another new blacklist.
        param.setImportToNewBlacklist(false);
        param.setImportPolicy(BlacklistTermImportPolicy.APPEND.getValue());
        param.setBlacklistId(blacklistConnectionDescriptor.getBlacklistId());
        // The target locale code of the new blacklist serves as the blacklist project id.
        param.setBlProjectId(blacklistConnectionDescriptor.getTargetLocale()
                .getCode());
        // Allow the import even if the new blacklist is read-only.
        param.setAllowImportToReadonlyBlacklist(true);

        PendingItemHolder pendingItem = new PendingItemHolder(
                getImportBlacklistActionId(), param, new NullPreprocessor());

        String pendingId = sequencerContext.getPendingPoolService()
                .addPendingItem(pendingItem);

        // Each UI element this class changes is passed to createState afterwards, as with the
        // executor here.
        WuiExecutor executor = (WuiExecutor) sequencerContext
                .getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        sequencerContext.createState(executor);
    }

    private void closeImportDialog(IWuiContext sequencerContext,
            ImportBlacklistActionParameter parameter) {
        WuiDialog dialog = (WuiDialog) sequencerContext.getWuiElementHolder()
                .getElement(WuiDialog.class);
        // The dialog is closed only if the one named by the parameter is still open, and only then
        // is it passed to createState.
        if (dialog.isDialogOpened(parameter.getDialogId())) {
            dialog.closeDialog(parameter.getDialogId());
            sequencerContext.createState(dialog);
        }
    }

    /**
     * Evaluates current state of sequencer against event and parameters.
     * 
     * @param sequencerContext
     * @param parameter
     * @param importedTerms
     * @param descriptor
     */
    private void fsm(IWuiContext sequencerContext,
            ImportBlacklistActionParameter parameter, Integer importedTerms,
            BlacklistConnectionDescriptor descriptor) {
        // IDLE has no case and falls through to default, so an event after the end is only logged.
        switch (state) {
        case START:
            closeImportDialog(sequencerContext, parameter);

            // A new-blacklist import pauses here. The parameter is stored because the next two
            // events pass none.
            if (parameter.isImportToNewBlacklist()) {
                state = State.BL_CREATION;
                setOriginalImportBlacklistActionParameter(parameter);
                showCreateBlacklistDialog(sequencerContext, parameter);
            } else {
                // The state is set before the report, so isFinished already holds once the message
                // is shown.
                state = State.IDLE;
                openReportDialog(sequencerContext, parameter, importedTerms);

                if (parameter.isImportToNewBlacklist()) {
                    refreshProjectGlossaryPerspective(sequencerContext);
                } else {
                    refreshBlacklistAdminPerspectiveIfNeeded(sequencerContext);
                }
            }
            break;
        // The dialog data has loaded, and the machine now waits for createLocalBlacklist.
        case BL_CREATION:
            state = State.BL_CREATION_DIALOG;
            break;
        // The descriptor comes from the createLocalBlacklist event and names the new blacklist and
        // its locale.
        case BL_CREATION_DIALOG:
            state = State.BL_CREATED;
            blacklistCreatedEvent(sequencerContext, descriptor);
            break;
        // The parameter here comes from the rerun import's result, not from the stored first
        // parameter.
        case BL_CREATED:
            state = State.IDLE;
            openReportDialog(sequencerContext, parameter, importedTerms);
            if (parameter.isImportToNewBlacklist()) {
                refreshProjectGlossaryPerspective(sequencerContext);
            } else {
                refreshBlacklistAdminPerspectiveIfNeeded(sequencerContext);
            }
            break;
        default:
            LOG.error("Unexpected event/state combination");
            break;
        }
    }

    private ImportBlacklistActionParameter getOriginalImportBlacklistActionParameter() {
        return _originalImportBlacklistActionParameter;
    }

    /**
     * Shows an info message made of the count followed by a localized suffix. The Integer count
     * from fsm is unboxed into importCount, and isDesktop is passed through to the display call.
     */
    private void openReportDialog(IWuiContext sequencerContext,
            ImportBlacklistActionParameter parameter, int importCount) {
        sequencerContext.displaySimpleMessage(parameter.isDesktop(),
                WuiMessageDialogParam.DialogType.INFO, Messages
                        .getString("ImportBlacklistSequencer.7"), //$NON-NLS-1$
                importCount
                        + Messages.getString("ImportBlacklistSequencer.8")); //$NON-NLS-1$
    }

    /**
     * Marks the blacklist admin perspective for refresh only when it is the active perspective.
     * The collector is passed to createState in either case.
     */
    private void refreshBlacklistAdminPerspectiveIfNeeded(
            IWuiContext sequencerContext) {
        WuiPerspectiveCollector perspectiveCollector = (WuiPerspectiveCollector) sequencerContext
                .getWuiElementHolder()
                .getElement(WuiPerspectiveCollector.class);

        BlacklistAdminPerspective blacklistAdminPerspective = (BlacklistAdminPerspective) perspectiveCollector
                .getPerspective(BlacklistAdminPerspective.class);
        WuiPerspective activePerspective = perspectiveCollector
                .getActivePerspective();

        if (activePerspective instanceof BlacklistAdminPerspective) {
            blacklistAdminPerspective.setRefreshNeeded(true);
        }

        sequencerContext.createState(perspectiveCollector);
    }

    /**
     * Flags the project grid so that its project glossary is refreshed, then passes the grid to
     * createState.
     */
    private void refreshProjectGlossaryPerspective(
            IWuiContext sequencerContext) {

        ProjectGrid projectGrid = (ProjectGrid) sequencerContext
                .getWuiElementHolder().getElement(ProjectGrid.class);

        projectGrid.setProjectGlossaryRefreshNeeded(true);
        sequencerContext.createState(projectGrid);
    }

    private void setOriginalImportBlacklistActionParameter(
            ImportBlacklistActionParameter importBlacklistActionParameter) {
        _originalImportBlacklistActionParameter = importBlacklistActionParameter;
    }

    /**
     * Opens the create-blacklist dialog indirectly. It builds the dialog's data map, wraps it in a
     * loadBlacklistDialogData controller parameter, queues it and has the executor run it as a
     * controller call. That call comes back through the second event method.
     */
    private void showCreateBlacklistDialog(IWuiContext sequencerContext,
            AbstractProgressActionParameter parameter) {
        ImportBlacklistActionParameter param = (ImportBlacklistActionParameter) parameter;

        String mlProjectId = param.getMlProjectId();
        InitDialogData createBlacklistDialog = sequencerContext
                .getInitDialogDataCollector().getInitDialogData(
                        FrequentDialog.NEW_BLACKLIST);

        // Only the ML project id is set as alternative data; the two other arguments are null.
        createBlacklistDialog.updateAlternativeAdditionalData(mlProjectId,
                null, null);

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("initDialogData", createBlacklistDialog);
        // The blacklist project id is given to the dialog as its target locale.
        // blacklistCreatedEvent later turns the locale code back into this id.
        dataMap.put("targetLocale", param.getBlProjectId());
        dataMap.put("mlProjectId", mlProjectId);
        dataMap.put("desktop", parameter.isDesktop());
        // Sends this sequencer's id together with the additional server data that the import
        // already carried.
        dataMap.put("additionalServerData",
                AdditionalServerDataHelper.addSequencerId(
                        parameter.getAdditionalServerData(), getSequencerId()));

        Object pendingParameter = sequencerContext.getPendingPoolService()
                .createControllerParameter("loadBlacklistDialogData", dataMap);

        String pendingId = sequencerContext
                .getPendingPoolService()
                .addPendingItem(
                        new PendingItemHolder("loadBlacklistDialogData",
                                pendingParameter, new NullPreprocessor()));

        WuiExecutor executor = (WuiExecutor) sequencerContext
                .getWuiElementHolder().getElement(WuiExecutor.class);
        // Runs as a CONTROLLER call, unlike the ACTION call that blacklistCreatedEvent uses for
        // the rerun import.
        executor.execute(pendingId, ExecutorCallType.CONTROLLER);
        sequencerContext.createState(executor);
    }

}
