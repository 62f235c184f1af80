/*
 * Sets the target state of every segment in a document to the finished or initial phase by
 * iterating segments with a MarkAllTargetStatesProcessor. For the finished phase it can first run
 * a scan-only pass that looks for empty targets. If any are found it opens a YES/NO warning dialog
 * backed by a pending item, and EmptyTargetsPreprocessor turns the user's answer into the
 * parameter's continue flag. The parameter's checkAnyTargetEmpty flag picks the mode of each pass:
 * createProcessor reads it, the scan sets it to true and continueToChangeStates resets it to
 * false.
 */
package org.brarimex.editor.xliff.actions.targetstate;

import java.util.List;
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
import org.brarimex.editor.xliff.actions.AbstractSegmentIterationAction;
import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.targetstate.MarkTargetStatePhaseType;

public class MarkAllTargetStatesAction extends AbstractSegmentIterationAction {

    /**
     * Handles the reply to the empty-targets warning: it closes the dialog, may turn the warning
     * off, and sets the continue flag from the pressed button.
     */
    private static final class EmptyTargetsPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            MarkAllTargetStatesParameter param = (MarkAllTargetStatesParameter) parameter;

            ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
            UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager
                    .getCurrentApplicationConfigurationItemHolder();

            WarningsConfigurationItem warningsItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(WarningsConfigurationItem.class);

            // The don't-show-again checkbox turns the warning off in the current application
            // configuration and persists it through updateProjectConfigurationItem.
            if (dialogResponse.isCheckBoxChecked()) {
                warningsItem.setShowMarkFinishedPhaseEmptySegmentWarn(false);
                currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
            }

            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);

            switch (dialogResponse.getPressedKey()) {
            // YES button
            case 0:
                preprocessorResponse.setSkipFuther(false);
                param.setContinueAfterEmptyTargetsWarn(true);
                break;
            // NO button
            case 1:
                preprocessorResponse.setSkipFuther(true);
                param.setContinueAfterEmptyTargetsWarn(false);
                break;

            // Only the two dialog buttons are expected; any other key index fails the pending item
            // with a PendingException.
            default:
                throw new PendingException(
                        String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey())); //$NON-NLS-1$
            }
            return preprocessorResponse;
        }

    }

    protected static final String BAD_DOC_ID = "Bad docId \"%s\""; //$NON-NLS-1$

    protected static final String BAD_PHASE_TYPE = "Bad phaseType \"%s\""; //$NON-NLS-1$

    protected static final String DOC_ID_MUST_BE_SPECIFIED = "docId must be specified"; //$NON-NLS-1$

    protected static final String EMPTY_TARGETS_WARN_MESSAGE_VIEWABLE = Messages.getString("MarkAllTranslatedAction.0"); //$NON-NLS-1$

    protected static final String MARK_ALL_AS_TRANSLATED_TITLE_VIEWABLE = Messages
            .getString("MarkAllTranslatedAction.1"); //$NON-NLS-1$

    protected static final String PHASE_TYPE_NOT_SUPPORTED = "Phase type not supported: %s"; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return MarkAllTargetStatesParameter.class;
    }

    /**
     * Resets checkAnyTargetEmpty so the processor created for this pass changes states instead of
     * only scanning. The editor is refreshed at the current segment index only when at least one
     * segment was updated.
     */
    private void continueToChangeStates(MarkAllTargetStatesParameter param, XliffDocumentHolderExtended documentHolder,
            ProcessMonitor monitor) {
        param.setCheckAnyTargetEmpty(false);

        UpdatedStatesIterationResult updatedStatesIterationResult = new UpdatedStatesIterationResult();
        iterateAndContinue(documentHolder, param, monitor, null, updatedStatesIterationResult);

        List<DocumentSegmentHolder> updatedSegments = updatedStatesIterationResult.getUpdatedSegments();
        if (!updatedSegments.isEmpty()) {
            prepareTxlfEditor(documentHolder, param.getCurrentSegmentIndex(), true, false, false);
        }
    }

    private SegmentUpdaterService getSegmentUpdaterService() {
        return getSegmentPreparatorService().getSegmentUpdaterService();
    }

    /**
     * Queues the parameter with EmptyTargetsPreprocessor under this command's id, so the dialog
     * answer is applied to that same parameter object. Title and message are format strings filled
     * with the finished phase state's name. YES is listed before NO, matching the preprocessor's
     * key 0 and key 1 cases.
     */
    private void openEmptyTargetsWarnDialog(ProgressActionData progressActionData, MarkAllTargetStatesParameter param) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
                new EmptyTargetsPreprocessor());

        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        String finishedPhaseStateName = getSegmentUpdaterService().getChangeTargetStateService()
                .getFinishedPhaseStateName();

        String title = String.format(MARK_ALL_AS_TRANSLATED_TITLE_VIEWABLE, finishedPhaseStateName);
        String message = String.format(EMPTY_TARGETS_WARN_MESSAGE_VIEWABLE, finishedPhaseStateName);

        displayMessage(progressActionData,
                new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
                        title, message, true, false, new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                                WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * Saves the command id that getCommandId later supplies when pending items are created.
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    /**
     * Rejects an empty docId, a docId with no registered document, and a phase type that the UI
     * enum does not know. Each case throws ActionServiceException with the offending value.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        MarkAllTargetStatesParameter param = (MarkAllTargetStatesParameter) parameter;
        String docId = param.getDocId();
        if (StringUtils.isEmpty(docId)) {
            throw new ActionServiceException(DOC_ID_MUST_BE_SPECIFIED);

        }
        XliffDocumentHolder documentHolder = getXliffRegistry().getDocument(docId);
        if (documentHolder == null) {
            throw new ActionServiceException(String.format(BAD_DOC_ID, docId));
        }

        String phaseType = param.getPhaseType();
        if (!MarkAllTargetStatesPhaseUIActionType.isValid(phaseType)) {
            throw new ActionServiceException(String.format(BAD_PHASE_TYPE, phaseType));
        }

    }

    /**
     * Maps the UI phase onto the service phase. The processor also receives the scan-only flag,
     * the finished-phase states and the segment updater service.
     */
    @Override
    protected AbstractSegmentsProcessor createProcessor(IterationActionParameter parameter) {
        MarkAllTargetStatesParameter param = (MarkAllTargetStatesParameter) parameter;

        MarkAllTargetStatesPhaseUIActionType markAllTargetStatesPhaseUIType = MarkAllTargetStatesPhaseUIActionType
                .parse(param.getPhaseType());

        MarkTargetStatePhaseType phaseType;

        switch (markAllTargetStatesPhaseUIType) {
        case FINISHED:
            phaseType = MarkTargetStatePhaseType.FINISHED;
            break;
        case INITIAL:
            phaseType = MarkTargetStatePhaseType.INITIAL;
            break;
        default:
            throw new ActionServiceException(String.format(PHASE_TYPE_NOT_SUPPORTED, markAllTargetStatesPhaseUIType.getValue()));
        }

        return new MarkAllTargetStatesProcessor(param.isCheckAnyTargetEmpty(), phaseType,
                getSegmentUpdaterService().getChangeTargetStateService().getFinishedPhaseStates(),
                getSegmentUpdaterService());
    }

    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        MarkAllTargetStatesParameter param = (MarkAllTargetStatesParameter) data.getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        notifyStart(data);

        // Iteration always starts from the first segment, whatever index the caller sent.
        param.setStartingSegmentIndex(0);

        XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(param.getDocId());

        MarkAllTargetStatesPhaseUIActionType markAllTargetStatesPhaseUIType = MarkAllTargetStatesPhaseUIActionType
                .parse(param.getPhaseType());

        boolean continueToMarkAllProcess = true;
        // Only the finished phase can warn. For example, with the continue flag false and the
        // warning enabled, the check below is false || false, so a scan runs first. If the flag is
        // true or the warning is disabled, states change at once.
        if (markAllTargetStatesPhaseUIType == MarkAllTargetStatesPhaseUIActionType.FINISHED) {
            MlProject mlProject = documentHolder.getBlProject().getMlProject();
            WarningsConfigurationItem warningsItem = mlProject
                    .getProjectConfigurationItem(WarningsConfigurationItem.class);

            boolean continueAfterEmptyTargetsWarn = param.isContinueAfterEmptyTargetsWarn();
            boolean dontWarnForEmptyTargets = !param.isContinueAfterEmptyTargetsWarn()
                    && !warningsItem.isShowMarkFinishedPhaseEmptySegmentWarn();

            continueToMarkAllProcess = continueAfterEmptyTargetsWarn || dontWarnForEmptyTargets;
        }

        if (continueToMarkAllProcess) {
            continueToChangeStates(param, documentHolder, monitor.getSubMonitor());
        } else {
            // Scan-only pass. The 30.0 share of progress is reserved for the scan, and the later
            // state-change pass uses the remaining sub-monitor.
            param.setCheckAnyTargetEmpty(true);

            EmptyTargetsIterationResult emptyTargetsIterationResult = new EmptyTargetsIterationResult();

            ProcessMonitor emptyTargetsMonitor = monitor.getSubMonitor(30.0);

            iterateAndContinue(documentHolder, param, emptyTargetsMonitor, null, emptyTargetsIterationResult);

            // If empty targets are found, the action stops at the dialog without changing any
            // state; otherwise it changes states straight away.
            if (!emptyTargetsIterationResult.getSegmentsWithEmptyTarget().isEmpty()) {
                openEmptyTargetsWarnDialog(data, param);
            } else {
                continueToChangeStates(param, documentHolder, monitor.getSubMonitor());
            }
        }

        monitor.finished();
    }
}
