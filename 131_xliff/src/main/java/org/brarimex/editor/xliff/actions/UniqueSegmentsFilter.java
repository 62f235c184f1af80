/*
 * Index filter that accepts a segment exactly when its content is not flagged as a repetition. It
 * reads no configuration and, unlike TranslatedFilter, declares no required fields.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class UniqueSegmentsFilter extends AbstractIndexFilter {

  public boolean filter(SegmentContent segmentContent, SegmentFiltersProjectConfigurationItem configItem, SegmentFiltersProjectConfig filterConfig) {
    return !segmentContent.isRepetition();
  }
}
