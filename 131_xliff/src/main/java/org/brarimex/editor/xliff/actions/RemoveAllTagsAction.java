/*
 * Runs a pass over a whole XLIFF document that replaces each segment's target with a tag-free
 * copy, behind a Yes/No warning dialog. longProcess uses the parameter's flags and the project's
 * warnings setting to choose between showing the dialog and iterating. The dialog registers the
 * parameter with an AreYouSurePreprocessor in the pending pool. That preprocessor writes the
 * user's choice back onto the same parameter object, which longProcess reads. Iteration uses a
 * RemoveAllTagsProcessor built around the SegmentUpdaterService that is bound and unbound through
 * add/remove, and the field is only touched through synchronized accessors.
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

public class RemoveAllTagsAction extends AbstractSegmentIterationAction {

    /**
     * Handles the answer to the warning dialog. It first saves the "don't show again" checkbox to
     * the application-level warnings item. It then maps the pressed button index to the parameter
     * flags: 0 is the first button (Yes) and 1 is the second (No), in the order given in
     * showWarnDialog.
     */
    private static final class AreYouSurePreprocessor implements ParameterPreprocessor {

        public AreYouSurePreprocessor() {
        }

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            RemoveAllTagsParam param = (RemoveAllTagsParam) parameter;

            // first - check CHECKBOX and save result
            final ProjectManagerService projectManager = ContextHolder.getContext()
                    .getProjectManager();
            final UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager
                    .getCurrentApplicationConfigurationItemHolder();
            final WarningsConfigurationItem warningsItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(WarningsConfigurationItem.class);
            // Only a checked box changes configuration; an unchecked box leaves the stored setting
            // as it was.
            if (dialogResponse.isCheckBoxChecked()) {
                warningsItem.setShowRemoveAllTagsWarn(false);
                currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
            }

            // The dialog is closed for both known buttons; an unknown index throws before this
            // response is returned.
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);
            switch (dialogResponse.getPressedKey()) {
                // Yes: later processing is not skipped, the parameter is marked to continue, and
                // iteration restarts from segment index 0, so the whole document is covered.
                case 0: // resume action
                    preprocessorResponse.setSkipFuther(false);
                    param.setContinueFurtherProcess(true);
                    param.setOpenCurrentSegment(true);
                    param.setStartingSegmentIndex(0);
                    break;
                // No: skipFuther stops the subsequent processing, and continueFurtherProcess stays
                // false so no tags are removed.
                case 1: // just close Warn Dialog
                    preprocessorResponse.setSkipFuther(true); // skip subsequent processing
                    param.setContinueFurtherProcess(false);
                    param.setOpenCurrentSegment(true);

                    break;
                default:
                    throw new PendingException( //
                            String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));

            }

            return preprocessorResponse;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(RemoveAllTagsAction.class);

    protected static final String BAD_DOC_ID = "Bad docId \"%s\"";

    /**
     * Resolved once from the message bundle when the class loads.
     */
    protected static final String CONFIRMATION_MESSAGE_VIEWABLE = Messages.getString("RemoveAllTagsAction.0");

    protected static final String DOC_ID_MUST_BE_SPECIFIED = "docId must be specified";

    private SegmentUpdaterService _segmentUpdaterService;

    @Override
    public Class<?> getParameterClass() {
        return RemoveAllTagsParam.class;
    }

    /**
     * Synchronized together with the setter, so a service bound or cleared by
     * add/removeSegmentUpdaterService is seen consistently when createProcessor reads it.
     */
    private synchronized SegmentUpdaterService getSegmentUpdaterService() {
        return _segmentUpdaterService;
    }

    private synchronized void setSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
        _segmentUpdaterService = segmentUpdaterService;
    }

    /**
     * Registers the parameter and its preprocessor as a pending item. The returned pendingId is
     * placed in the dialog so that a button press is routed back to that item. The buttons are Yes
     * then No, which fixes the key indexes 0 and 1 handled by AreYouSurePreprocessor.
     */
    private void showWarnDialog(ProgressActionData data) {
        // show Dialog
        RemoveAllTagsParam parameter = (RemoveAllTagsParam) data.getActionParam();
        final PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), parameter,
                new AreYouSurePreprocessor());
        final String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        displayMessage(data, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                CONFIRMATION_MESSAGE_VIEWABLE, true, false, new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                        WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * Saves the command id from the context; showWarnDialog reads it through getCommandId when
     * creating the pending item.
     */
    protected void activate(Map<String, Object> context) {
        saveCommandId(context);
    }

    protected void addSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
        setSegmentUpdaterService(segmentUpdaterService);
    }

    /**
     * Rejects a docId that is null or empty (StringUtils.isEmpty covers both) and one the XLIFF
     * registry does not know. This guarantees that longProcess can look the document up.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        RemoveAllTagsParam param = (RemoveAllTagsParam) parameter;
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
     * A new processor is built on each call from the currently bound service; if that service has
     * been removed, the processor receives null.
     */
    @Override
    protected AbstractSegmentsProcessor createProcessor(IterationActionParameter param) {
        return new RemoveAllTagsProcessor(getSegmentUpdaterService());
    }

    /**
     * Either shows the warning or strips the tags, depending on two flags. For example,
     * continue=false with the warning enabled gives skipWarnDialog=false, so the dialog is shown.
     * continue=false with the warning disabled gives skip=true, so iteration runs. continue=true
     * always iterates.
     */
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        final RemoveAllTagsParam parameter = (RemoveAllTagsParam) data.getActionParam();
        final XliffDocumentHolderExtended documentHolder = getXliffRegistry()
                .getDocument(parameter.getDocId());

        final MlProject mlProject = documentHolder.getBlProject().getMlProject();
        final WarningsConfigurationItem warningsItem = mlProject
                .getProjectConfigurationItem(WarningsConfigurationItem.class);

        boolean continueFurtherProcess = parameter.isContinueFurtherProcess();
        // Can only be true when continueFurtherProcess is false, so it adds the "warning switched
        // off" case to the iterate branch.
        boolean skipWarnDialog = !parameter.isContinueFurtherProcess()
                && !warningsItem.isShowRemoveAllTagsWarn();
        if (!continueFurtherProcess && !skipWarnDialog) {
            showWarnDialog(data);
        } else {
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);

            // fix the starting segment index before iterating
            fixStartingSegmentIndex(parameter);

            // The caller's "do not warn again" choice is stored in the document's project
            // configuration before the iteration starts.
            if (parameter.isDoNotWarnAgain()) {
                warningsItem.setShowRemoveAllTagsWarn(false);
                mlProject.updateProjectConfigurationItem(warningsItem);
            }

            final IterationResults iterationResults = new IterationResults();
            iterateAndContinue(documentHolder, parameter, monitor, null, iterationResults);
            // check results
            final SegmentProcessResult segmentProcessResult = iterationResults.getLastSegmentProcessResult();
            boolean finalEnd = segmentProcessResult.isFinalEnd();
            if (!finalEnd) {
                LOG.error("There was a problem during removing tags from segments");
            }

            prepareTxlfEditor(documentHolder);

            monitor.finished();
        }
    }

    /**
     * The field is cleared only when the same service that is bound is being removed; removing any
     * other instance leaves the current binding in place.
     */
    protected void removeSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
        if (segmentUpdaterService.equals(getSegmentUpdaterService())) {
            setSegmentUpdaterService(null);
        }
    }
}
