/*
 * Empties the target of each segment it is handed, working through the segment updater service.
 * processSegment passes the segment and the base class's document container to updateSegment. Only
 * the updater's modified flag goes back in the result. Segments that have no target get no update
 * call.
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
import org.brarimex.editor.xliff.services.TargetStateQualifier;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;

public class ClearAllTargetsProcessor extends AbstractSegmentsProcessor {

    public ClearAllTargetsProcessor(SegmentUpdaterService segmentUpdaterService) {
        super(segmentUpdaterService);
    }

    @Override
    protected SegmentProcessResult processSegment(DocumentSegmentHolder segmentHolder,
            Map<Class<? extends ConfigurationItem>, ConfigurationItem> items, MlProject mlProject,
            IterationResults iterationResults) {
        // The first three result flags are always false here, so the fourth one, the changed flag,
        // is the only information this processor reports back to the iteration.
        boolean segmentChanged = updateSegment(segmentHolder, getXliffContainer());

        return new SegmentProcessResult(false, false, false, segmentChanged);
    }

    protected boolean updateSegment(DocumentSegmentHolder segmentHolder, XliffDocumentHolder xliffHolder) {
        // Starts at true, so a segment whose target is null is reported as changed even though no
        // update call is made for it.
        boolean updatedSeg = true;

        if (segmentHolder.getSegment().getTarget() != null) {
            DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
            // Commit and transcheck are switched off for this update, so the service only writes
            // the new content and metadata.
            updateParameter.setCommitRequest(false);
            updateParameter.setTranscheckRequest(false);

            TranslatableContentBuilder.TranslatableContent targetContent = getSegmentUpdaterService()
                    .provideEmptyTargetContent();

            updateParameter.setContent(targetContent);
            // The empty content goes in with score -1, MODIFIED edit status and no target state
            // qualifier, all in one update request.
            updateParameter.setScore(-1);
            updateParameter.setEditStatus(XliffSegmentEditStatus.MODIFIED);
            updateParameter.setTargetStateQualifier(TargetStateQualifier.NONE);

            UpdateResult result = getSegmentUpdaterService().updateDocumentSegment(updateParameter);

            // The service's own verdict decides the flag, so a target that was already empty may
            // come back as unchanged.
            updatedSeg = result.isSegmentModified();
        }

        return updatedSeg;
    }
}
