/*
 * Collects the segment ranges loaded for a document; ranges are appended without merging or
 * deduplication, and the getter returns the live list itself.
 */
package org.brarimex.editor.xliff.commons.services;

import java.util.ArrayList;
import java.util.List;

public class InactiveDocumentData {
   
   private final List<SegmentsRange> _loadedSegmentsRanges = new ArrayList<SegmentsRange>();
   
   public void addLoadedSegmentsRanges(List<SegmentsRange> loadedSegmentsRanges) {
      _loadedSegmentsRanges.addAll(loadedSegmentsRanges);
   }

   public List<SegmentsRange> getLoadedSegmentsRanges() {
      return _loadedSegmentsRanges;
   }

}
