/*
 * Contract for turning XLIFF source or target content into TranslatableContent and for writing
 * edited content back into segments. The creation methods either return plain content or a
 * TranslatableContentCreationResult that also reports tag problems. The two update methods return
 * an UpdateResult. Every method except the two getters can throw SegmentUpdaterException.
 */
package org.brarimex.editor.xliff.services.segment;

import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.services.CopySourceServiceType;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TranslatableContentItem;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateService;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSource;

public interface SegmentUpdaterService {

  TranslatableContent createTranslatableContent(AbstractXliffContent content)
    throws SegmentUpdaterException;

  /**
   * Builds content from items for the given XLIFF content. The fixTagErrors flag requests tag
   * repair, and the returned result records whether repair happened or which tag positions failed.
   */
  TranslatableContentCreationResult createTranslatableContent(
    TranslatableContentItem[] tcis, AbstractXliffContent content,
    boolean fixTagErrors)
    throws SegmentUpdaterException;

  /**
   * Produces target content from a source segment, in the way that copySourceServiceType selects.
   */
  TranslatableContent createTranslatableContent(XliffDocumentHolder document,
    XliffSegment sourceSegment, CopySourceServiceType copySourceServiceType)
    throws SegmentUpdaterException;

  /**
   * Rebuilds content for a source using its original items, reporting the outcome in a creation
   * result rather than as plain content.
   */
  TranslatableContentCreationResult createTranslatableContent(
    XliffSource content, TranslatableContentItem[] originalItems,
    XliffSegment sourceSegment)
    throws SegmentUpdaterException;

  String extractText(TranslatableContentItem[] tcis)
    throws SegmentUpdaterException;

  /**
   * Exposes the collaborating target-state and command-executor services that implementations work
   * with.
   */
  ChangeTargetStateService getChangeTargetStateService();

  CommandManagerExecutor getCommandManagerExecutor();

  TranslatableContent provideEmptyTargetContent()
    throws SegmentUpdaterException;

  /**
   * Gives target content for a source segment without its tags.
   */
  TranslatableContent provideTargetContentWithoutTags(
    XliffDocumentHolder xliffDocumentHolder, XliffSegment sourceSegment)
    throws SegmentUpdaterException;

  /**
   * Document-level update, distinct from the translation-memory update below, which takes a
   * SegmentUpdateParametar.
   */
  UpdateResult updateDocumentSegment(DocumentUpdateParameter documentUpdateInfo)
    throws SegmentUpdaterException;

  UpdateResult updateTmSegmentContent(
    SegmentUpdateParametar tmSegmentUpodateInfo)
      throws SegmentUpdaterException;
}
