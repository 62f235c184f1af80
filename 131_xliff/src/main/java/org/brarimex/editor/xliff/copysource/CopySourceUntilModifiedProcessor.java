/*
 * Copies a segment's source into its target one segment at a time, in the way chosen by the action
 * parameter, and tells the iteration whether to continue. processSegment first decides whether the
 * target may be written, then converts the UI action to a service copy type. updateSegment builds
 * the new content through the segment updater service and writes it into the target with MODIFIED
 * status. The iteration stops at the first unlocked segment whose target blocks a COPY_ALL or
 * COPY_PLACEABLES copy.
 */
package org.brarimex.editor.xliff.copysource;

import java.util.Map;

import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.xliff.actions.CopySourceUntilModifiedParameter;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.iteration.SegmentProcessorException;
import org.brarimex.editor.xliff.services.CopySourceServiceType;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;

public class CopySourceUntilModifiedProcessor extends AbstractSegmentsProcessor {

  public CopySourceUntilModifiedProcessor(final SegmentUpdaterService segmentUpdaterService) {
    super(segmentUpdaterService);
  }

  /**
   * Returns true at the first TypedPlaceable. Null content, or content with only text holders,
   * gives false.
   */
  private boolean isXliffContentHasPlaceable(final AbstractXliffContent xliffContent) {
    if (xliffContent != null) {
      final AbstractXliffContent.TextHolderIterator it = xliffContent.getTextHolderIterator();
      while (it.hasNext()) {
        TextHolder th = it.next();
        if (th instanceof TypedPlaceable) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  protected SegmentProcessResult processSegment(final DocumentSegmentHolder segmentHolder,
          final Map<Class<? extends ConfigurationItem>, ConfigurationItem> items, final MlProject mlProject, final IterationResults iterationResults)
          throws SegmentProcessorException {
    boolean segmentChanged = false;
    boolean iterationContinue = true;
    XliffSegment xliffSegment = segmentHolder.getSegment();
    CopySourceUntilModifiedParameter param = (CopySourceUntilModifiedParameter) getParam();
    XliffTarget target = xliffSegment.getTarget();
    // valueOf throws IllegalArgumentException for an unknown name, and that happens before the try
    // block, so it is not wrapped.
    CopySourceUIActionType copySourceType = CopySourceUIActionType.valueOf(param.getTypeOfCopying());
    boolean updateAllowed;
    // COPY_PLACEABLES may write only while the target has no placeables. Every other action may
    // write only when there is no target or the target has no content.
    if (copySourceType == CopySourceUIActionType.COPY_PLACEABLES) {
      updateAllowed = !isXliffContentHasPlaceable(target);
    } else {
      updateAllowed = target == null || target.getXliffContent() == null;
    }
    // Overwrite forces an update only for COPY_ALL and COPY_PLACEABLES. For the other actions it
    // has no effect here.
    if ((copySourceType == CopySourceUIActionType.COPY_ALL || copySourceType == CopySourceUIActionType.COPY_PLACEABLES) && param.isOverwrite()) {
      updateAllowed = true;
    }
    // A locked segment goes to the update branch even when the update is not allowed. For example,
    // with COPY_SOURCE and an unlocked segment whose target has content, the segment is skipped
    // and the iteration goes on. With COPY_ALL and no overwrite, the same segment stops the
    // iteration.
    if (!updateAllowed && !xliffSegment.isLocked()) {
      // Not allowed to change segment
      if (copySourceType == CopySourceUIActionType.COPY_ALL || copySourceType == CopySourceUIActionType.COPY_PLACEABLES) {
        iterationContinue = false;
      }
      segmentChanged = false;
    } else {
      try {
        CopySourceServiceType copySourceOption = CopySourceUIActionTypeUtils.convertToServiceCopySource(copySourceType);
        segmentChanged = updateSegment(segmentHolder, copySourceOption, getXliffContainer());
      } catch (Exception e) {
        // Every failure, including a missing glossary configuration, is wrapped with the flag set
        // to false.
        throw new SegmentProcessorException(e, false);
      }
    }

    boolean finalEnd = false;
    boolean startFromBegining = false;
    // breakEnd and processDone are always opposites, and finalEnd and startFromBegining are always
    // false.
    boolean breakEnd = !iterationContinue;
    boolean processDone = iterationContinue;

    return new SegmentProcessResult(finalEnd, breakEnd, startFromBegining, segmentChanged, processDone);
  }

  protected boolean updateSegment(final DocumentSegmentHolder segmentHolder, final CopySourceServiceType copySourceOption, final XliffDocumentHolder xliffHolder)
          throws CopySourceException {
    // A placeables-only copy from a source without placeables returns false before the glossary
    // lookup, so no update is made.
    if (copySourceOption == CopySourceServiceType.PLAC && !isXliffContentHasPlaceable(segmentHolder.getSegment().getSource())) {
      return false;
    }

    GlossaryProjectConfigurationItem glossaryItem = xliffHolder.getBlProject().getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

    // The four term options need a glossary configuration item in the project, and without one
    // they throw.
    if ((CopySourceServiceType.TEXT_PLAC_TERM_REPL.equals(copySourceOption) || CopySourceServiceType.TEXT_PLAC_TERM_INCL.equals(copySourceOption)
            || CopySourceServiceType.TEXT_TERM_REPL.equals(copySourceOption) || CopySourceServiceType.TEXT_TERM_INCL.equals(copySourceOption))
            && glossaryItem == null) {
      throw new CopySourceException("GlossaryProjectConfigurationItem is null"); //$NON-NLS-1$
    }

    final TranslatableContentBuilder.TranslatableContent translatableContent = getSegmentUpdaterService().createTranslatableContent(xliffHolder,
                                                                                                                                    segmentHolder.getSegment(),
                                                                                                                                    copySourceOption);
    DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
    updateParameter.setContent(translatableContent);
    // The built content replaces the target, and the segment is marked MODIFIED.
    updateParameter.setContentScope(TranslatableContentScope.TARGET);
    updateParameter.setEditStatus(XliffSegmentEditStatus.MODIFIED);

    UpdateResult updateResult = getSegmentUpdaterService().updateDocumentSegment(updateParameter);

    // The result reflects what the updater service reports, not merely that an update was
    // requested.
    return updateResult.isSegmentModified();
  }

}
