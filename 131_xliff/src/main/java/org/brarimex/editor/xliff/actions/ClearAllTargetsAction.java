/*
 * Clears segment targets across an XLIFF document through a segment processor, behind a
 * confirmation dialog that the warnings settings can switch off. longProcess chooses between
 * running the segment iteration and showing the warning. The warning registers a pending item
 * whose preprocessor handles the Yes/No answer. On Yes, the preprocessor marks the parameter so
 * the same command runs again and goes straight to iteration. The segment updater service is bound
 * through the add/remove methods and handed to each new processor.
 */
package org.brarimex.editor.xliff.actions;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearAllTargetsAction extends AbstractSegmentIterationAction {

    /**
     * Handles the user's answer to the warning dialog; it clears nothing itself and only decides
     * whether the pending command proceeds.
     */
    private static final class AreYouSurePreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            ClearAllTargetsParam param = (ClearAllTargetsParam) parameter;
            ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
            UpdatableConfigurationItemHolder currentApplicationItemHolder =
                    projectManager.getCurrentApplicationConfigurationItemHolder();
            WarningsConfigurationItem warningsItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(WarningsConfigurationItem.class);
            // A ticked checkbox turns the warning off in the application-level configuration
            // before the button is evaluated, so it holds even if the user then presses No.
            if (dialogResponse.isCheckBoxChecked()) {
                warningsItem.setShowClearAllTargetsWarn(false);
                currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
            }
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);
            // Key 0 is Yes and 1 is No, matching the button order built in showWarnDialog; any
            // other index fails the pending item.
            switch (dialogResponse.getPressedKey()) {
                case 0: // "Yes" button
                    // Yes lets processing go on and marks the parameter as confirmed, so the next
                    // longProcess run skips the warning and starts from segment 0.
                    preprocessorResponse.setSkipFuther(false);
                    param.setContinueFurtherProcess(true); // will continue with the same command execution
                    param.setStartingSegmentIndex(0);
                    break;
                case 1: // "No" button
                    preprocessorResponse.setSkipFuther(true);
                    param.setContinueFurtherProcess(false);
                    break;
                default:
                    throw new PendingException(
                            String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey())); //$NON-NLS-1$
            }
            return preprocessorResponse;
        }

    }

    private static final Logger LOG = LoggerFactory.getLogger(ClearAllTargetsAction.class);
    protected static final String BAD_DOC_ID = "Bad docId \"%s\""; //$NON-NLS-1$
    protected static final String CONFIRM_MESSAGE_VIEWABLE =
            Messages.getString("ClearAllTargetsAction.0"); //$NON-NLS-1$
    protected static final String DOC_ID_MUST_BE_SPECIFIED = "docId must be specified"; //$NON-NLS-1$
    private SegmentUpdaterService _segmentUpdaterService;

    @Override
    public Class<?> getParameterClass() {
        return ClearAllTargetsParam.class;
    }

    private synchronized SegmentUpdaterService getSegmentUpdaterService() {
        return _segmentUpdaterService;
    }

    private synchronized void setSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
        this._segmentUpdaterService = segmentUpdaterService;
    }

    /**
     * Queues the current parameter under this action's command id with AreYouSurePreprocessor,
     * then shows a warning with Yes and No buttons whose answer is routed back through that
     * pending id.
     */
    private void showWarnDialog(ProgressActionData data) {
        ClearAllTargetsParam parameter = (ClearAllTargetsParam) data.getActionParam();
        PendingItemHolder pendingItemHolder =
                new PendingItemHolder(getCommandId(), parameter, new AreYouSurePreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        displayMessage(data, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
                WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, CONFIRM_MESSAGE_VIEWABLE, true, false, new String[] {
                        WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * Stores the command id that showWarnDialog uses, so a confirmed dialog reruns this same
     * action.
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    protected void addSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
        setSegmentUpdaterService(segmentUpdaterService);
    }

    /**
     * Rejects a null or empty docId and any id unknown to the XLIFF registry, so longProcess can
     * assume the document holder exists.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        ClearAllTargetsParam param = (ClearAllTargetsParam) parameter;
        String docId = param.getDocId();
        if (StringUtils.isEmpty(docId)) {
            throw new ActionServiceException(DOC_ID_MUST_BE_SPECIFIED, false);
        }
        XliffDocumentHolder container = getXliffRegistry().getDocument(docId);
        if (container == null) {
            throw new ActionServiceException(String.format(BAD_DOC_ID, docId), false);
        }
    }

    /**
     * Builds a fresh processor for each iteration, passing whatever segment updater service is
     * bound at that moment.
     */
    @Override
    protected AbstractSegmentsProcessor createProcessor(IterationActionParameter param) {
        return new ClearAllTargetsProcessor(getSegmentUpdaterService());
    }

    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        ClearAllTargetsParam parameter = (ClearAllTargetsParam) data.getActionParam();
        XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(parameter.getDocId());
        MlProject mlProject = documentHolder.getBlProject().getMlProject();
        WarningsConfigurationItem warningsItem =
                mlProject.getProjectConfigurationItem(WarningsConfigurationItem.class);

        // Trace: a first run with the warning on gives continueProcess false and warningDisabled
        // false, so the dialog opens. After Yes the flag is true and iteration runs. With the
        // warning off, warningDisabled is true and iteration runs without asking.
        boolean continueProcess = parameter.isContinueFurtherProcess();
        // The project setting is consulted only while the parameter is unconfirmed; a confirmed
        // run ignores it.
        boolean warningDisabled = !parameter.isContinueFurtherProcess() && !warningsItem.isShowClearAllTargetsWarn();

        if (continueProcess || warningDisabled) {
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);
            fixStartingSegmentIndex(parameter);
            // The parameter's own do-not-warn flag writes to the project configuration, a path
            // separate from the dialog checkbox.
            if (parameter.isDoNotWarnAgain()) {
                warningsItem.setShowClearAllTargetsWarn(false);
                mlProject.updateProjectConfigurationItem(warningsItem);
            }
            IterationResults iterationResults = new IterationResults();
            // Results are collected into iterationResults; the last segment result tells whether
            // the whole pass reached its end.
            iterateAndContinue(documentHolder, parameter, monitor, null, iterationResults);
            SegmentProcessResult segmentProcessResult = iterationResults.getLastSegmentProcessResult();
            boolean finalEnd = segmentProcessResult.isFinalEnd();
            // An unfinished pass is only logged: the editor is still prepared and the monitor
            // finished, so the user sees no error dialog.
            if (!finalEnd) { // was not finished properly
                LOG.error("There was a problem during removing targets from segments"); //$NON-NLS-1$
            }
            prepareTxlfEditor(documentHolder);
            monitor.finished();
        } else {
            showWarnDialog(data);
        }
    }

    /**
     * Clears the field only when the given service equals the bound one, so removing some other
     * instance leaves the current binding intact.
     */
    protected void removeSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
        if (segmentUpdaterService.equals(getSegmentUpdaterService())) {
            setSegmentUpdaterService(null);
        }
    }

}
