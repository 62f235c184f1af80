/*
 * Immutable pair of start and end segment numbers; the constructor does not check that the start
 * is at most the end.
 */
package org.brarimex.editor.xliff.commons.services;

public class SegmentsRange {
   
   private final int _rangeStart;
   private final int _rangeEnd;
   
   public SegmentsRange(int rangeStart, int rangeEnd) {
      _rangeStart = rangeStart;
      _rangeEnd = rangeEnd;
   }

   public int getRangeEnd() {
      return _rangeEnd;
   }

   public int getRangeStart() {
      return _rangeStart;
   }   
   
}
