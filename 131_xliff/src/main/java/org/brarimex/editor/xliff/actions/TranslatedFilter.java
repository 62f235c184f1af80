/*
 * Index filter that keeps only the segments whose target state equals the int code for the XLIFF
 * translated state.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

public class TranslatedFilter extends AbstractIndexFilter {

  /**
   * Computed once when the class loads, by mapping the TRANSLATED enum value through the
   * IndexContentCreator singleton. filter compares each segment's int target state against it, so
   * a segment in any other state is rejected.
   */
  protected static final int TRANSLATED = IndexContentCreator.getInstance()
      .xliffTargetState2Int(XliffTargetStateEnum.TRANSLATED);

  @Override
  public SegmentField[] getRequiredFields() {
    return new SegmentField[] { SegmentField.COMBINED_INT_2 };
  }

  public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem configItem, SegmentFiltersProjectConfig filterConfig) {
    return segmentContent.getTargetState() == TRANSLATED;
  }
}
