/*
 * Segment processor for the unconfirm-all action. For each visited segment it builds a
 * DocumentUpdateParameter carrying the action parameter's unconfirm flag and hands it to the
 * segment updater service given at construction.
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
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;

public class UnconfirmSegmentAllProcessor extends AbstractSegmentsProcessor {

  public UnconfirmSegmentAllProcessor(SegmentUpdaterService segmentUpdaterService) {
    super(segmentUpdaterService);
  }

  @Override
  protected SegmentProcessResult processSegment(DocumentSegmentHolder segmentHolder,
      Map<Class<? extends ConfigurationItem>, ConfigurationItem> items, MlProject mlProject,
      IterationResults iterationResults) {

    // updateSegment always returns true, so every processed segment is reported as changed, while
    // the first three result flags are always false.
    boolean segmentChanged = updateSegment(segmentHolder, getXliffContainer());

    return new SegmentProcessResult(false, false, false, segmentChanged);
  }

  protected boolean updateSegment(DocumentSegmentHolder segmentHolder, XliffDocumentHolder xliffHolder) {
    // getParam must hold an UnconfirmSegmentAllParameter, otherwise this cast throws
    // ClassCastException.
    final UnconfirmSegmentAllParameter param = (UnconfirmSegmentAllParameter) getParam();

    DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
    // The same flag goes to every segment; for example, with unconfirmStatus false, each update is
    // sent with unconfirmed set to false.
    updateParameter.setUnconfirmed(param.isUnconfirmStatus());

    getSegmentUpdaterService().updateDocumentSegment(updateParameter);

    return true;
  }

}
