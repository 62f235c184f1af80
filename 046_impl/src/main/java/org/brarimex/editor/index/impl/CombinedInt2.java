/*
 * Packs a second set of segment attributes into the low 27 bits of an int and unpacks them again:
 * two tag counts, a 3-bit target state and eight flags. decodeInt shifts and masks each field into
 * a fresh instance through the setters. codeInt masks, shifts and sums the getter values. Both
 * methods must agree on the offset and mask table below.
 */
package org.brarimex.editor.index.impl;

public class CombinedInt2 {

  /**
   * Layout: target tags in bits 0-7, split at 8, merged at 9, merged across paragraph at 10,
   * target state in 11-13, locked at 14 and source tags in 15-22. The remaining flags take bits 23
   * to 26, one each. decodeInt ignores bits 27 to 31 and codeInt leaves them zero, so an encoded
   * value is never negative.
   */
  private static final int TARGET_TAGS_OFFSET = 0;
  private static final int SPLITED_SEGMENT_OFFSET = 8;
  private static final int MERGED_SEGMENT_OFFSET = 9;
  private static final int MERGED_ACROSS_PARAGRAPH_OFFSET = 10;
  private static final int TARGET_STATE_OFFSET = 11;
  private static final int LOCKED_SEGMENT_OFFSET = 14;
  private static final int SOURCE_TAGS_OFFSET = 15;
  private static final int TARGET_REPLACEMENT_OFFSET = 23;
  private static final int FIRST_DUPLICATE_OFFSET = 24;
  private static final int EXTYPE_OFFSET = 25;
  private static final int FR_HIGHLIGHT_OFFSET = 26;

  /**
   * Both tag counts use the 8-bit mask, so each holds 0 to 255. The target state holds 0 to 7.
   */
  private static final int TAGS_MASK = 0xFF;
  private static final int TARGET_STATE_MASK = 0x7;

  /**
   * Decodes to a value from 0 to 255. A larger value set through the setter is cut by codeInt; for
   * example, 300 & 0xFF = 44.
   */
  private int _targetTagsCount;

  private boolean _segmentSplited;

  private boolean _segmentMerged;

  private boolean _segmentMergedAcrossParagraph;

  private int _targetState;

  private boolean _locked;

  private int _sourceTagsCount;

  private boolean _targetReplacement;

  private boolean _firstDuplicate;

  private boolean _extypeSheetname;

  private boolean _findReplaceHighlight;

  /**
   * Creates a new instance from a packed int. Any int value decodes without error.
   */
  public static CombinedInt2 decodeInt(int i) {
    CombinedInt2 result = new CombinedInt2();
    result.setTargetTagsCount((i >> TARGET_TAGS_OFFSET) & TAGS_MASK);
    result.setSegmentSplited(((i >> SPLITED_SEGMENT_OFFSET) & 1) == 1);
    result.setSegmentMerged(((i >> MERGED_SEGMENT_OFFSET) & 1) == 1);
    result.setSegmentMergedAcrossParagraph(((i >> MERGED_ACROSS_PARAGRAPH_OFFSET) & 1) == 1);
    result.setTargetState((i >> TARGET_STATE_OFFSET) & TARGET_STATE_MASK);
    result.setLocked(((i >> LOCKED_SEGMENT_OFFSET) & 1) == 1);
    result.setSourceTagsCount((i >> SOURCE_TAGS_OFFSET) & TAGS_MASK);
    result.setTargetReplacement(((i >> TARGET_REPLACEMENT_OFFSET) & 1) == 1);
    result.setFirstDuplicate(((i >> FIRST_DUPLICATE_OFFSET) & 1) == 1);
    result.setExtypeSheetname(((i >> EXTYPE_OFFSET) & 1) == 1);
    result.setFindReplaceHighlight(((i >> FR_HIGHLIGHT_OFFSET) & 1) == 1);
    return result;
  }

  /**
   * Masking keeps an out-of-range count or state from overwriting the field above it. Example: 3
   * target tags, target state 2 and locked set give 3 + (2 << 11) + (1 << 14) = 3 + 4096 + 16384 =
   * 20483.
   */
  public int codeInt() {
    return ((getTargetTagsCount() & TAGS_MASK) << TARGET_TAGS_OFFSET) +
           ((isSegmentSplited() ? 1 : 0) << SPLITED_SEGMENT_OFFSET) +
           ((isSegmentMerged() ? 1 : 0) << MERGED_SEGMENT_OFFSET) +
           ((isSegmentMergetAcrossParagraph() ? 1 : 0) << MERGED_ACROSS_PARAGRAPH_OFFSET) +
           ((getTargetState() & TARGET_STATE_MASK) << TARGET_STATE_OFFSET) +
           ((isLocked() ? 1 : 0) << LOCKED_SEGMENT_OFFSET) +
           ((getSourceTagsCount() & TAGS_MASK) << SOURCE_TAGS_OFFSET) +
           ((isTargetReplacement() ? 1 : 0) << TARGET_REPLACEMENT_OFFSET) +
           ((isFirstDuplicate() ? 1 : 0) << FIRST_DUPLICATE_OFFSET) +
           ((isExtypeSheetname() ? 1 : 0) << EXTYPE_OFFSET) +
           ((isFindReplaceHighlight() ? 1 : 0) << FR_HIGHLIGHT_OFFSET);
  }

  public int getSourceTagsCount() {
    return _sourceTagsCount;
  }

  public int getTargetState() {
    return _targetState;
  }

  public int getTargetTagsCount() {
    return _targetTagsCount;
  }

  public boolean isExtypeSheetname() {
    return _extypeSheetname;
  }

  public boolean isFindReplaceHighlight() {
    return _findReplaceHighlight;
  }

  public boolean isFirstDuplicate() {
    return _firstDuplicate;
  }

  public boolean isLocked() {
    return _locked;
  }

  public boolean isSegmentMerged() {
    return _segmentMerged;
  }

  public boolean isSegmentMergetAcrossParagraph() {
    return _segmentMergedAcrossParagraph;
  }

  public boolean isSegmentSplited() {
    return _segmentSplited;
  }

  public boolean isTargetReplacement() {
    return _targetReplacement;
  }

  public void setExtypeSheetname(boolean extype) {
    this._extypeSheetname = extype;
  }

  public void setFindReplaceHighlight(boolean findReplaceHighlight) {
    this._findReplaceHighlight = findReplaceHighlight;
  }

  public void setFirstDuplicate(boolean firstDuplicate) {
    this._firstDuplicate = firstDuplicate;
  }

  public void setLocked(boolean locked) {
    this._locked = locked;
  }

  public void setSegmentMerged(boolean mergedSegment) {
    this._segmentMerged = mergedSegment;
  }

  public void setSegmentMergedAcrossParagraph(boolean mergedAcrossParagraph) {
    this._segmentMergedAcrossParagraph = mergedAcrossParagraph;
  }

  public void setSegmentSplited(boolean splitedSegment) {
    this._segmentSplited = splitedSegment;
  }

  public void setSourceTagsCount(int sourceTagsCount) {
    this._sourceTagsCount = sourceTagsCount;
  }

  public void setTargetReplacement(boolean targetReplacement) {
    this._targetReplacement = targetReplacement;
  }

  /**
   * Stored without a check. Only codeInt cuts it to 3 bits, so a value of 9 would be encoded as 1.
   */
  public void setTargetState(int targetState) {
    this._targetState = targetState;
  }

  public void setTargetTagsCount(int targetTagsCount) {
    this._targetTagsCount = targetTagsCount;
  }

}
