/*
 * Restores a segment's source text from its stored revisions when the editor asks for it. The
 * request's index ordinal is mapped to a document ordinal, the segment there is looked up, and a
 * locked segment is refused. The last stored source revision, or the segment's current source when
 * there are none, is turned into translatable content. That content is written back through the
 * segment updater as a MODIFIED source change. The segment is then prepared again through the
 * segment preparator and the editor element states are rebuilt. The preparator service also
 * supplies the updater, so both steps need it to be set.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffSource;

public class RevertSourceController extends AbstractXliffController {

    /**
     * Localized message for a locked segment; it is raised with the second exception argument
     * true, while the missing-ordinal error passes false.
     */
    protected static final String LOCKED_SEGMENT_CAN_T_BE_CHANGED_VIEWABLE = Messages.getString("RevertSourceController.0"); //$NON-NLS-1$
    protected static final String NO_INDEX_ORDINAL_SET = "No indexOrdinal set"; //$NON-NLS-1$
    protected static final String SOURCE = "source"; //$NON-NLS-1$

    /**
     * Read and written only through the synchronized accessors, so an add or remove done on
     * another thread is visible here; it is null until addSegmentPreparatorService runs and again
     * after a matching remove.
     */
    private SegmentPreparatorService _segmentPreparatorService;

    @Override
    public Class<?> getParameterClass() {
        return RevertSourceControllerParameters.class;
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    /**
     * The updater is reached through the preparator, so this needs the preparator service to be
     * set.
     */
    private SegmentUpdaterService getSegmentUpdaterService() {
        return getSegmentPreparatorService().getSegmentUpdaterService();
    }

    /**
     * Only the lock flag blocks a revert; edit status and other segment state are not checked.
     */
    private boolean isRevertSourceForbiden(final XliffSegment segment) {
        return segment.isLocked();
    }

    private synchronized void setSegmentPreparatorService(final SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    /**
     * Builds a preparator config for the segment that was just updated and hands it to the
     * preparator. Both "already changed" flags are set to true because extendedHandle has already
     * rewritten the source and edit status. The document ordinal and the segment are looked up
     * again from the index ordinal, so the holder carries the segment as it is found after the
     * update.
     */
    private void wuiPrepareSegment(final XliffDocumentHolderExtended xliffHolder,
            final int indexOrdinal) throws SegmentPreparatorException {
        final SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
        // No progress monitor is passed for this single-segment preparation.
        segmentPreparatorConfig.setProcessMonitor(null);
        segmentPreparatorConfig.setXliffHolder(xliffHolder);
        segmentPreparatorConfig.setSegmentStatusAlreadyChanged(true);
        segmentPreparatorConfig.setSegmentSourceAlreadyChanged(true);

        final int nextDocOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
        final String filename = xliffHolder.getFilename();

        segmentPreparatorConfig.setDocumentSegmentHolder(new DocumentSegmentHolder(findSegment(xliffHolder, nextDocOrdinal),
                nextDocOrdinal, indexOrdinal, filename));

        getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
    }

    /**
     * Registers the preparator, replacing any service set before.
     */
    protected void addSegmentPreparatorService(final SegmentPreparatorService segmentPreparatorService) {
        setSegmentPreparatorService(segmentPreparatorService);
    }

    @Override
    protected void checkParam(final AbstractXliffControllerParameters parameter,
            final Bilingment document) throws ControllerServiceException {
        final RevertSourceControllerParameters param = (RevertSourceControllerParameters) parameter;
        // extendedHandle unboxes the index ordinal to an int, which would throw on null, so a
        // missing ordinal is rejected here with the second argument false.
        if (param.getIndexOrdinal() == null) {
            throw new ControllerServiceException(NO_INDEX_ORDINAL_SET, false);
        }
    }

    @Override
    protected ModelAndView extendedHandle(final AbstractXliffControllerParameters parameter,
            final XliffDocumentHolderExtended xliffContainer) throws ControllerServiceException {

        try {
            final RevertSourceControllerParameters param = (RevertSourceControllerParameters) parameter;
            final int indexOrdinal = param.getIndexOrdinal();
            // The request carries an index ordinal; the document ordinal derived from it is what
            // findSegment and the segment holder use.
            final int docOrdinal = getDocOrdinal(xliffContainer, indexOrdinal);
            final XliffSegment segment = findSegment(xliffContainer, docOrdinal);
            if (isRevertSourceForbiden(segment)) {
                throw new ControllerServiceException(LOCKED_SEGMENT_CAN_T_BE_CHANGED_VIEWABLE, true);
            }

            // The last entry of the revision list is used, so with three revisions index 2 is
            // read. A null or empty list falls back to the segment's current source, and the
            // update then writes the source back with its own content.
            final List<XliffAltTranslation> sourceRevisions = segment.getSourceRevisions();
            XliffSource source = null;
            if (sourceRevisions != null && !sourceRevisions.isEmpty()) {
                source = sourceRevisions.get(sourceRevisions.size() - 1).getSource();
            } else {
                source = segment.getSource();
            }

            final TranslatableContentBuilder.TranslatableContent translatableContent =
                    getSegmentUpdaterService().createTranslatableContent(source);

            final String filename = xliffContainer.getFilename();
            final DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(segment, docOrdinal,
                    param.getIndexOrdinal(), filename);
            final DocumentUpdateParameter updateParameter =
                    new DocumentUpdateParameter(segmentHolder, xliffContainer);
            updateParameter.setContent(translatableContent);
            // The content replaces the source scope, not the target, and the segment is marked
            // MODIFIED whatever its edit status was before.
            updateParameter.setEditStatus(XliffSegmentEditStatus.MODIFIED);
            updateParameter.setContentScope(TranslatableContentScope.SOURCE);
            getSegmentUpdaterService().updateDocumentSegment(updateParameter);

            // Preparation runs after the update so that it works on the reverted source.
            wuiPrepareSegment(xliffContainer, indexOrdinal);

            // Rebuilds states for all editor elements of this document's element group.
            createStates(getWuiElementHolder().getElements(xliffContainer.getWuiElementGroup().getEditorElements()));
        } catch (final SegmentUpdaterException e) {
            throw new ControllerServiceException(e);
        }
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    /**
     * Clears the field only when the given service equals the current one, so removing a stale
     * service leaves a newer one in place.
     */
    protected void removeSegmentPreparatorService(final SegmentPreparatorService segmentPreparatorService) {
        if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }

}
