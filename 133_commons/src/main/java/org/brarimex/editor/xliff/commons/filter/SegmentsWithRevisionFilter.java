/*
 * Index filter that keeps a segment when its content reports revisions. It ignores both
 * configuration arguments, so project and filter settings never change the result.
 */
package org.brarimex.editor.xliff.commons.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class SegmentsWithRevisionFilter  extends AbstractIndexFilter {

  public boolean filter (SegmentContent segmentContent,
  		                   SegmentFiltersProjectConfigurationItem config,
		                     SegmentFiltersProjectConfig filterConfig) {
		return segmentContent.isSegmentWithRevisions();
  }
}
