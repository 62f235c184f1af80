/*
 * Declares segment preparation. One prepareSegment overload takes a SegmentPreparatorConfig and
 * returns a SegmentPreparatorResponse, another takes a prolonged-operation id with a timeout, and
 * invalidateProlongedOperations takes the same kind of id. It also declares helpers that check for
 * and format TM, glossary and other errors, a partial refresh of active segments through
 * SegmentPartialPreparatorConfig, and editor updates for lists of segment holders.
 */
package org.brarimex.editor.xliff.services.segment;

import java.util.List;

import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public interface SegmentPreparatorService {

    /**
     * Takes three separate error lists so that TM, glossary and other errors can be checked
     * together.
     */
    public abstract boolean anyErrorExists(List<? extends ErrorMessageHolder> tmErrors,
            List<? extends ErrorMessageHolder> glossaryErrors,
            List<? extends ErrorMessageHolder> otherErrors);

    public abstract String createTranslationBucketErrorMessage(List<? extends ErrorMessageHolder> tmErrors,
            List<? extends ErrorMessageHolder> glossaryErrors,
            List<? extends ErrorMessageHolder> otherErrors,
            String generalErrorMessage);

    public SegmentUpdaterService getSegmentUpdaterService();

    public void invalidateProlongedOperations(String prolongedOperationId);

    public SegmentPreparatorResponse prepareSegment(SegmentPreparatorConfig config)
            throws SegmentPreparatorException;

    /**
     * Unlike the config overload, this one declares no checked exception, so callers get no
     * SegmentPreparatorException from it.
     */
    public SegmentPreparatorResponse prepareSegment(String prolongedOperationId, long timeout);

    public void refreshActiveSegments(SegmentPartialPreparatorConfig config);

    public void wuiUpdateSegments(XliffDocumentHolder xliffHolder,
            SingleXliffEditor editorBeforeOperation,
            List<DocumentSegmentHolder> segments);

    /**
     * Same as the three-argument overload, with an extra flag that controls whether the preview is
     * refreshed.
     */
    public void wuiUpdateSegments(XliffDocumentHolder xliffHolder,
            SingleXliffEditor editorBeforeOperation,
            List<DocumentSegmentHolder> segments,
            boolean refreshPreview);
}
