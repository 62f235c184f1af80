/*
 * Strips all tags from the target of each segment visited by the base iteration and reports per
 * segment whether it changed. The tag-free content comes from SegmentUpdaterService, and the same
 * service applies it through a DocumentUpdateParameter with commit and transcheck turned off.
 * Segments without a target are not sent for update.
 */
package org.brarimex.editor.xliff.actions;

import java.util.Map;

import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;

/**
 * Processor that removes all tags from the TARGET content of each segment.
 *
 */
public class RemoveAllTagsProcessor extends AbstractSegmentsProcessor {

    public RemoveAllTagsProcessor(SegmentUpdaterService segmentUpdaterService) {
        super(segmentUpdaterService);
    }

    @Override
    protected SegmentProcessResult processSegment(DocumentSegmentHolder segmentHolder,
            Map<Class<? extends ConfigurationItem>, ConfigurationItem> projectConfigurationItems, MlProject mlProject,
            IterationResults iterationResults) {

        // The segment is updated against the container supplied by the base class.
        boolean updatedSeg = updateSegment(segmentHolder, getXliffContainer());

        // Only the last flag varies here, carrying whether the segment was modified; the other
        // three are always false.
        return new SegmentProcessResult(false, false, false, updatedSeg);
    }

    protected boolean updateSegment(DocumentSegmentHolder segmentHolder, XliffDocumentHolder xliffContainer) {
        // Starts as true, so a segment with no target is skipped yet still reported as updated.
        boolean updatedSeg = true;
        if (segmentHolder.getSegment().getTarget() == null) {
            // skip segment
        } else {
            // check if there was changes
            DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffContainer);
            // Each segment update is requested without commit and without transcheck.
            updateParameter.setCommitRequest(false);
            updateParameter.setTranscheckRequest(false);

            TranslatableContentBuilder.TranslatableContent targetContent = getSegmentUpdaterService()
                    .provideTargetContentWithoutTags(xliffContainer, segmentHolder.getSegment());
            updateParameter.setContent(targetContent);
            UpdateResult result = getSegmentUpdaterService().updateDocumentSegment(updateParameter);
            // The modification flag is taken from the update service's own result rather than
            // computed here.
            updatedSeg = result.isSegmentModified();

        }
        return updatedSeg;
    }

}
