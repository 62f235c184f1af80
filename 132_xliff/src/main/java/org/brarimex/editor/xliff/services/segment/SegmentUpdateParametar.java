/*
 * Carries the inputs for one segment update: the segment, the new content, its scope and three
 * flags. Callers build it around a segment, set the other values, and then pass it to
 * SegmentUpdaterService.updateTmSegmentContent. The segment cannot be replaced after construction
 * because its setter is private. The other values stay changeable throughout.
 */
package org.brarimex.editor.xliff.services.segment;

import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SegmentUpdateParametar {
  private TranslatableContent _content;
  private TranslatableContentScope _contentScope;
  private boolean _persistingContentPremodified;
  private XliffSegment _segment;
  private boolean _tempContentPremodified;
  private boolean _updateSegmentDiff;

  /**
   * The update-diff flag starts as true, while the two premodified flags keep their default of
   * false. Content and scope stay null until their setters are called, so any reader of an
   * unfilled parameter must handle null.
   */
  public SegmentUpdateParametar(XliffSegment segment) {
    setSegment(segment);
    setUpdateSegmentDiff(true);
  }

  public TranslatableContent getContent() {
    return _content;
  }

  public TranslatableContentScope getContentScope() {
    return _contentScope;
  }

  public XliffSegment getSegment() {
    return _segment;
  }

  public boolean isPersistingContentPremodified() {
    return _persistingContentPremodified;
  }

  public boolean isTempContentPremodified() {
    return _tempContentPremodified;
  }

  public boolean isUpdateSegmentDiff() {
    return _updateSegmentDiff;
  }

  public void setContent(TranslatableContent content) {
    this._content = content;
  }

  public void setContentScope(TranslatableContentScope contentScope) {
    this._contentScope = contentScope;
  }

  public void setPersistingContentPremodified(
    boolean persistingContentPremodified) {
    this._persistingContentPremodified = persistingContentPremodified;
  }

  public void setTempContentPremodified(boolean tempContentPremodified) {
    this._tempContentPremodified = tempContentPremodified;
  }

  /**
   * Passing false turns off the segment diff update that the constructor enabled by default.
   */
  public void setUpdateSegmentDiff(boolean upadateSegmentDiff) {
    this._updateSegmentDiff = upadateSegmentDiff;
  }

  /**
   * Private, so the constructor is the only place the segment is set.
   */
  private void setSegment(XliffSegment segment) {
    this._segment = segment;
  }
}
