/*
 * Copies source into targets across a document and, when the copy stops before the end, asks the
 * user whether to continue. checkParameter validates the document id and the copy type.
 * longProcess applies the stored warning settings and runs the iteration with a processor from
 * createProcessor. On an early stop it records the stop position in the parameter, registers it as
 * a pending item and shows a yes/no warning. ModifiedSegmentPreprocessor later writes the user's
 * answer as flags onto that same parameter, and longProcess reads them when it runs with it.
 */
package org.brarimex.editor.xliff.actions;

import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.copysource.CopySourceUIActionType;
import org.brarimex.editor.xliff.copysource.CopySourceUntilModifiedProcessor;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;

public class CopySourceUntilModifiedAction extends AbstractSegmentIterationAction {
    /**
     * Turns the answer to the warning dialog into flags on the pending
     * CopySourceUntilModifiedParameter, and tells the dialog to close.
     */
    private static final class ModifiedSegmentPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            CopySourceUntilModifiedParameter param = (CopySourceUntilModifiedParameter) parameter;

            // The checkbox state is kept so prepareDoNotWarnMeAgain can switch the matching
            // warning off in the project configuration.
            param.setDoNotWarnAgain(dialogResponse.isCheckBoxChecked());

            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);

            // Key 0 sets open-current and overwrite, and key 1 sets open-current and
            // skip-further-process; any other key throws PendingException, and the flags already
            // set stay on the parameter.
            switch (dialogResponse.getPressedKey()) {
                case 0:
                    param.setOpenCurrentSegment(true);
                    param.setOverwrite(true);
                    break;

                case 1:
                    param.setOpenCurrentSegment(true);
                    param.setSkipFurtherProcess(true);
                    break;

                default:
                    throw new PendingException(
                            String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
            }

            return preprocessorResponse;
        }
    }

    /**
     * Message for a typeOfCopying that names no CopySourceUIActionType constant.
     */
    protected static final String TYPE_OF_COPYING_PARAMETER_INVALID = "Parameter typeOfCopying is invalid.";

    protected static final String TYPE_OF_COPYING_PARAMETER_NULL = "Parameter typeOfCopying is null.";

    /**
     * Injected through addSegmentUpdaterService and cleared by removeSegmentUpdaterService; it is
     * read and written only through the synchronized accessors.
     */
    private SegmentUpdaterService _segmentUpdaterService;

    @Override
    public Class<?> getParameterClass() {
        return CopySourceUntilModifiedParameter.class;
    }

    private synchronized SegmentUpdaterService getSegmentUpdaterService() {
        return _segmentUpdaterService;
    }

    /**
     * The copy type picks which warning flag applies: the target-with-tags warning for
     * COPY_PLACEABLES, the copy-all-source warning otherwise. If that warning is off, the
     * parameter gets the same flags as a key 0 answer. If it is on and the user ticked
     * do-not-warn-again, the flag is switched off and saved, so later runs take the first branch.
     */
    private void prepareDoNotWarnMeAgain(CopySourceUntilModifiedParameter param, CopySourceUIActionType copySourceType,
            MlProject mlProject) {
        WarningsConfigurationItem warningsItem = mlProject
                .getProjectConfigurationItem(WarningsConfigurationItem.class);

        if (copySourceType == CopySourceUIActionType.COPY_PLACEABLES) {
            if (!warningsItem.isShowTargetWithTagsWarn()) {
                param.setOpenCurrentSegment(true);
                param.setOverwrite(true);
            } else {
                if (param.isDoNotWarnAgain()) {
                    warningsItem.setShowTargetWithTagsWarn(false);

                    mlProject.updateProjectConfigurationItem(warningsItem);
                }
            }
        } else {
            if (!warningsItem.isShowCopyAllSource()) {
                param.setOpenCurrentSegment(true);
                param.setOverwrite(true);
            } else {
                if (param.isDoNotWarnAgain()) {
                    warningsItem.setShowCopyAllSource(false);

                    mlProject.updateProjectConfigurationItem(warningsItem);
                }
            }
        }
    }

    private synchronized void setSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
        _segmentUpdaterService = segmentUpdaterService;
    }

    /**
     * The saved command id is what longProcess later attaches to the pending item.
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    protected void addSegmentUpdaterService(SegmentUpdaterService service) {
        setSegmentUpdaterService(service);
    }

    /**
     * Checks run in this order: an empty docId, then a docId unknown to the registry, then a null
     * typeOfCopying, which throws IllegalArgumentException rather than ActionServiceException,
     * then the name. Enum valueOf matches exactly, so a lower-case spelling of COPY_PLACEABLES is
     * rejected as invalid.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        CopySourceUntilModifiedParameter param = (CopySourceUntilModifiedParameter) parameter;
        String docId = param.getDocId();

        if (docId == null || docId.isEmpty()) {
            throw new ActionServiceException("Empty docId", true);
        }

        XliffDocumentHolder container = getXliffRegistry().getDocument(docId);

        if (container == null) {
            throw new ActionServiceException(String.format("Bad docId %s", docId), true);
        }

        String typeOfCopying = param.getTypeOfCopying();

        if (typeOfCopying == null) {
            throw new IllegalArgumentException(TYPE_OF_COPYING_PARAMETER_NULL);
        }

        try {
            CopySourceUIActionType.valueOf(param.getTypeOfCopying());
        } catch (IllegalArgumentException e) {
            throw new ActionServiceException(TYPE_OF_COPYING_PARAMETER_INVALID, e);
        }
    }

    @Override
    protected AbstractSegmentsProcessor createProcessor(IterationActionParameter param) {
        // A new processor is built for each run, taking whatever updater service is set at that
        // moment.
        return new CopySourceUntilModifiedProcessor(getSegmentUpdaterService());
    }

    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        CopySourceUntilModifiedParameter parameter = (CopySourceUntilModifiedParameter) data.getActionParam();
        String pendingId = null;

        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        notifyStart(data);

        fixStartingSegmentIndex(parameter);

        XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(parameter.getDocId());
        MlProject mlProject = documentHolder.getBlProject().getMlProject();
        CopySourceUIActionType copySourceType = CopySourceUIActionType.valueOf(parameter.getTypeOfCopying());

        // Runs before the skip flag is read, so flags set from a disabled warning take effect in
        // this same run.
        prepareDoNotWarnMeAgain(parameter, copySourceType, mlProject);

        boolean skipFurtherProcess = parameter.isSkipFurtherProcess();

        boolean finalEnd = false;

        int segmentIdToOpen = -1;

        if (!skipFurtherProcess) {
            IterationResults iterationResults = new IterationResults();

            iterateAndContinue(documentHolder, parameter, monitor, null, IterationType.COPY_SOURCE_ALL,
                    iterationResults);

            // The last processed segment's result tells whether the iteration reached the final
            // end or stopped early.
            SegmentProcessResult segmentProcessResult = iterationResults.getLastSegmentProcessResult();

            finalEnd = segmentProcessResult.isFinalEnd();

            if (finalEnd) {
                prepareTxlfEditor(documentHolder);

            } else {
                // On an early stop, the start, end and current indices go into the parameter
                // before it is stored as a pending item, so the stored parameter carries the stop
                // position.
                parameter.setStartingSegmentIndex(iterationResults.getStartingSegmentIndex());
                parameter.setEndingSegmentIndex(iterationResults.getEndingSegmentIndex());
                parameter.setCurrentSegmentIndex(iterationResults.getCurrentSegmentIndex());

                PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), parameter,
                        new ModifiedSegmentPreprocessor());

                pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
            }
        } else {
            // Further processing was skipped; only open the current segment if requested
            if (parameter.isOpenCurrentSegment()) {
                // This is the current index recorded at the early stop, when the dialog was
                // prepared.
                segmentIdToOpen = parameter.getCurrentSegmentIndex();

                prepareTxlfEditor(documentHolder, segmentIdToOpen, true, false, false);
            }
        }

        // After an abort the editor is prepared again, whichever branch ran above.
        if (monitor.isAborted()) {
            prepareTxlfEditor(documentHolder);
        }

        monitor.finished();

        // The warning appears only after an early stop in a run that was not skipped. The
        // pendingId links the dialog's answer to the stored parameter and its preprocessor. Title
        // and message depend on the copy type.
        if (!finalEnd && !parameter.isSkipFurtherProcess()) {
            String title;
            String message;

            if (copySourceType == CopySourceUIActionType.COPY_PLACEABLES) {
                title = Messages.getString("CopySourceUntilModifiedAction.0");
                message = Messages.getString("CopySourceUntilModifiedAction.1");
            } else {
                title = Messages.getString("CopySourceUntilModifiedAction.2");
                message = Messages.getString("CopySourceUntilModifiedAction.3");
            }

            displayMessage(data, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                    WuiMessageDialogParam.DialogType.WARNING, title, message, true, false,
                    new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                            WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
        }
    }

    /**
     * Clears the field only if the service being removed is the one currently held.
     */
    protected void removeSegmentUpdaterService(SegmentUpdaterService service) {
        if (service.equals(getSegmentUpdaterService())) {
            setSegmentUpdaterService(null);
        }
    }
}
