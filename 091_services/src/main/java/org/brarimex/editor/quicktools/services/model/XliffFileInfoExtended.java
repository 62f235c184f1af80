/*
 * Adds a review id to XliffFileInfo. Unlike the inherited final fields, it can be replaced after
 * construction through setReviewId.
 */
package org.brarimex.editor.quicktools.services.model;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.string.FileNameString;

public class XliffFileInfoExtended extends XliffFileInfo {

  private String _reviewId;

  /**
   * reviewId comes before path here, unlike in the base constructor's order.
   */
  public XliffFileInfoExtended(String name, String size, Bilingment bilingment,
      String reviewId, FileNameString path) {
    super(name, size, bilingment, path);
    _reviewId = reviewId;
  }

  public String getReviewId() {
    return _reviewId;
  }

  public void setReviewId(String reviewId) {
    _reviewId = reviewId;
  }
}
