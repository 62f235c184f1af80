/*
 * Moves the editor from the segment at a given document ordinal to the next segment that still
 * needs translation, committing the current one first. checkParameter validates the document id
 * and ordinal. If the project has a writable TM, longProcess commits and redraws the current
 * segment, scans forward with searchForNeedsTranslation, and then either prepares the found
 * segment in the editor or shows an info message. Without a writable TM it shows a warning dialog
 * instead, registered as a pending item whose preprocessor only closes it. Commit and segment
 * preparation go to two injected services, which the add and remove methods set and clear.
 */
package org.brarimex.editor.xliff.actions;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.mvc.Messages;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoToNeedsTranslationSegmentAction extends AbstractXliffAction {

    /**
     * Handles the reply to the no-TM warning dialog. It ignores both the parameter and the reply,
     * and asks for the dialog to be closed and further processing skipped, so OK ends the action
     * with no further effect.
     */
    private static final class NoTmPreprocessor implements ParameterPreprocessor {
        @Override
        public ParameterPreprocessorResponse processParameter(
                Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            ParameterPreprocessorResponse parameterPreprocessorResponse = 
                    new ParameterPreprocessorResponse();
            parameterPreprocessorResponse.setCloseMessageDialog(true);
            parameterPreprocessorResponse.setSkipFuther(true);
            return parameterPreprocessorResponse;
        }
    }

    /**
     * Format templates used with String.format in checkParameter: BAD_DOC_ID takes the docId and
     * INVALID_DOC_ORDINAL takes the ordinal.
     */
    protected static final String BAD_DOC_ID = "Bad docId \"%s\""; //$NON-NLS-1$

    protected static final String DOC_ORDINAL_ID_MUST_BE_SPECIFIED = "documentOrdinal must be specified"; //$NON-NLS-1$

    protected static final String DOC_ID_MUST_BE_SPECIFIED = "docId must be specified"; //$NON-NLS-1$

    protected static final String INVALID_DOC_ORDINAL = "Invalid documentOrdinal: %s"; //$NON-NLS-1$

    /**
     * User-facing texts are read from the message bundle once, when the class loads.
     */
    protected static final String NO_SEGMENTS_FOUND = Messages.getString("GoToNeedsTranslationSegmentAction.0"); //$NON-NLS-1$

    protected static final String NO_TM_WARNING_MESSAGE_VIEWABLE = Messages
            .getString("GoToNeedsTranslationSegmentAction.2"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(GoToNeedsTranslationSegmentAction.class);

    private static final String PROCESSING_MONITOR_VIEWABLE = Messages.getString("GoToNeedsTranslationSegmentAction.1"); //$NON-NLS-1$

    private SegmentPreparatorService _segmentPreparatorService;

    private SegmentUpdaterService _segmentUpdaterService;

    protected void activate(Map<String, Object> properties) {
        saveCommandId(properties);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    protected void addSegmentUpdaterService(SegmentUpdaterService service) {
        setSegmentUpdaterService(service);
    }

    /**
     * Rejects, in this order: a null or empty docId, a docId the XLIFF registry doesn't know, a
     * null ordinal and a negative one. For example, ordinal -1 fails with "Invalid
     * documentOrdinal: -1". Only the lower bound is checked here, so the upper bound is not
     * enforced before longProcess indexes indexResult.segments with it.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        GoToNeedsTranslationSegmentParameters param = (GoToNeedsTranslationSegmentParameters) parameter;
        String docId = param.getDocId();
        if (StringUtils.isEmpty(docId)) {
            throw new ActionServiceException(DOC_ID_MUST_BE_SPECIFIED);
        }
        XliffDocumentHolder documentHolder = getXliffRegistry().getDocument(docId);
        if (documentHolder == null) {
            throw new ActionServiceException(String.format(BAD_DOC_ID, docId));
        }
        if (param.getDocumentOrdinal() == null) {
            throw new ActionServiceException(DOC_ORDINAL_ID_MUST_BE_SPECIFIED);
        }
        if (param.getDocumentOrdinal() < 0) {
            throw new ActionServiceException(String.format(INVALID_DOC_ORDINAL, param.getDocumentOrdinal()));
        }
    }

    /**
     * Maps a document ordinal to its position through indexResult.inverted. An ordinal outside
     * that array is logged and gives -1 instead of throwing.
     */
    private int getIndexOrdinal(XliffDocumentHolderExtended xliffHolder, int docOrdinal) {
        int indexOrdinal = -1;
        IndexResult indexResult = xliffHolder.getIndexResults();
        try {
            indexOrdinal = indexResult.inverted[docOrdinal];
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = String.format("Bad doc ordinal %d, available(%d,%d]", //$NON-NLS-1$
                    docOrdinal, 0, indexResult.segmentCount);
            LOG.error(message, e);
        }
        return indexOrdinal;
    }

    @Override
    public Class<?> getParameterClass() {
        return GoToNeedsTranslationSegmentParameters.class;
    }

    protected synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    public SegmentUpdaterService getSegmentUpdaterService() {
        return _segmentUpdaterService;
    }

    /**
     * flush(data) runs on both branches, after either the search or the warning dialog.
     */
    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        GoToNeedsTranslationSegmentParameters param = (GoToNeedsTranslationSegmentParameters) data
                .getActionParam();
        XliffDocumentHolderExtended xliffHolder = getXliffRegistry()
                .getDocument(param.getDocId());
        BlProject blProject = xliffHolder.getBlProject();
        TmProjectConfigurationItem tmItem = blProject
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);
        // A missing TM configuration item is an error. The no-TM dialog is shown only when the
        // item exists and writableTmAvailable() returns false.
        if (tmItem == null) {
            throw new ActionServiceException("TmProjectConfigurationItem is null"); //$NON-NLS-1$
        }
        boolean anyWritableTmAvailable = tmItem.writableTmAvailable();
        if (anyWritableTmAvailable) {
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);
            Bilingment doc = xliffHolder.getDocument();
            IndexResult indexResult = xliffHolder.getIndexResults();
            int[] tableOrdinals = indexResult.segments;
            // Resolves the requested ordinal through the index twice. With documentOrdinal 2,
            // segments[2]=5 and inverted[5]=4 give indexOrdinal 4, and segments[4] is the document
            // ordinal of the segment fetched below. The scan loop resolves each position the same
            // way.
            int indexOrdinal = indexResult.inverted[tableOrdinals[param.getDocumentOrdinal()]];
            int activeDocOrdinal = indexResult.segments[indexOrdinal];
            XliffSegment xliffSegment =  doc.getSegment(activeDocOrdinal);
            DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(
                    xliffSegment, activeDocOrdinal, indexOrdinal, xliffHolder.getFilename());
            // The current segment is committed and redrawn before the search, so it is saved even
            // when no untranslated segment is found. A failed commit is only logged.
            updateSegmentForCommit(segmentHolder, xliffHolder);
            wuiUpdateLastActiveSegment(xliffHolder, segmentHolder);
            // A negative result means either no match or an aborted scan. The info message appears
            // only when the monitor was not aborted, so a user abort ends silently.
            int jumpToDocOrdinal = searchForNeedsTranslation(xliffHolder, param, monitor);
            if (jumpToDocOrdinal >= 0) {
                wuiPrepareSegment(xliffHolder, jumpToDocOrdinal);
            } else {
                if (monitor.isNotAborted()) {
                    displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
                            NO_SEGMENTS_FOUND);
                }
            }
            // Editor states are rebuilt on both the found and not-found paths, and only then is
            // the monitor marked finished.
            createStates(getWuiElementHolder().getElements(
                    xliffHolder.getWuiElementGroup().getEditorElements()));
            monitor.finished();
        } else {
            // Shows the warning only: no segment is committed and no search runs.
            openNoTmDialog(data, param);
        }
        flush(data);
    }

    /**
     * Registers a pending item for this command that holds the original parameter and a
     * NoTmPreprocessor. It then shows a warning dialog with a single OK button, passing it the
     * pending id returned by the pool.
     */
    private void openNoTmDialog(ProgressActionData progressActionData, GoToNeedsTranslationSegmentParameters param) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder(
                getCommandId(), param, new NoTmPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        displayMessage(progressActionData,
                new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
                        WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, NO_TM_WARNING_MESSAGE_VIEWABLE,
                        new String[] {WuiMessageDialogParam.OK_BUTTON_VIEWABLE}));
    }

    /**
     * Clears the field only when the given service is the one currently held, so removing another
     * instance leaves the current one in place. A null argument throws NullPointerException from
     * equals.
     */
    protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }

    protected void removeSegmentUpdaterService(SegmentUpdaterService service) {
        if (service.equals(getSegmentUpdaterService())) {
            setSegmentUpdaterService(null);
        }
    }

    /**
     * Scans index positions from documentOrdinal, inclusive, up to segmentCount. It returns the
     * document ordinal of the first segment with no target, a target with no state, or the
     * NEEDS_TRANSLATION state, and -1 if nothing matches or the monitor is aborted. The starting
     * segment is tested too, so it is returned if it still matches after the commit. The monitor
     * is sized to segmentCount and advanced one unit per segment passed over, not for the match.
     */
    private int searchForNeedsTranslation(
            XliffDocumentHolderExtended xliffHolder,
            GoToNeedsTranslationSegmentParameters parameter,
            ProcessMonitor monitor) {
        Bilingment doc = xliffHolder.getDocument();
        int untranslatedSeg = -1;
        IndexResult indexResult = xliffHolder.getIndexResults();
        int[] tableOrdinals = indexResult.segments;
        monitor.setRemainingUnits(indexResult.segmentCount);
        monitor.started(PROCESSING_MONITOR_VIEWABLE);
        for (int i = parameter.getDocumentOrdinal(); i < indexResult.segmentCount && monitor.isNotAborted(); i++) {
            int indexOrdinal = indexResult.inverted[tableOrdinals[i]];
            int docOrdinal = indexResult.segments[indexOrdinal];
            XliffSegment segment = doc.getSegment(docOrdinal);
            if( segment.getTarget() == null || segment.getTarget().getState() == null || segment.getTarget().getState() == XliffTargetStateEnum.NEEDS_TRANSLATION) {
                untranslatedSeg = docOrdinal;
                break;
            }
            monitor.doneUnits(1);
        }
        return untranslatedSeg;
    }

    private synchronized void setSegmentPreparatorService(
            SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    public void setSegmentUpdaterService(
            SegmentUpdaterService segmentUpdaterService) {
        _segmentUpdaterService = segmentUpdaterService;
    }

    private void updateSegmentForCommit(DocumentSegmentHolder segmentHolder,
            XliffDocumentHolder xliffHolder) {
        // Requests a commit with the translation check turned off. A SegmentUpdaterException is
        // logged and swallowed, so longProcess continues to the search.
        DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(
                segmentHolder, xliffHolder);
        updateParameter.setCommitRequest(true);
        updateParameter.setTranscheckRequest(false);
        try {
            getSegmentUpdaterService().updateDocumentSegment(updateParameter);
        } catch (SegmentUpdaterException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Builds the preparator config for the found segment with no monitor and no leverage run.
     * Whether leverage results are shown follows the auto-leverage TM lookup option of the
     * workspace item, read from the MlProject of the BlProject. The index ordinal comes from
     * getIndexOrdinal, which gives -1 when the ordinal falls outside inverted.
     */
    private void wuiPrepareSegment(XliffDocumentHolderExtended xliffHolder,
            int documentOrdinal)
            throws SegmentPreparatorException {
        UIWorkspaceConfigurationItem uiWorkspaceOptionsItem = xliffHolder
                .getBlProject().getMlProject()
                .getProjectConfigurationItem(UIWorkspaceConfigurationItem.class);
        SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
        segmentPreparatorConfig.setProcessMonitor(null);
        segmentPreparatorConfig.setXliffHolder(xliffHolder);
        segmentPreparatorConfig.setLeverage(false);
        segmentPreparatorConfig.setShowLeverageResults(uiWorkspaceOptionsItem
                .getTmLookupOptions().isAutoLeverage());
        int indexOrdinal = getIndexOrdinal(xliffHolder, documentOrdinal);
        String filename = xliffHolder.getFilename();
        XliffSegment segment = findSegment(xliffHolder, documentOrdinal);
        segmentPreparatorConfig
                .setDocumentSegmentHolder(new DocumentSegmentHolder(segment,
                        documentOrdinal, indexOrdinal, filename));
        getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
    }

    /**
     * Asks the preparator service to redraw only the just-committed segment in the XliffEditor's
     * active sub-editor, passing true as the last flag.
     */
    private void wuiUpdateLastActiveSegment(
            XliffDocumentHolderExtended xliffHolder,
            DocumentSegmentHolder activeDocSegmentHolder) {
        SingleXliffEditor singleXliffEditor = getWuiElementHolder()
                .getElement(XliffEditor.class).getActiveSubElement();
        getSegmentPreparatorService().wuiUpdateSegments(
                xliffHolder,
                singleXliffEditor,
                Arrays.asList(activeDocSegmentHolder), true);
    }
}
