/*
 * Gives the word offsets of the fixed 20-word header at the start of the position index file,
 * followed by the start of the segment position section. It also holds in-memory values for the
 * version, the segment count and the next writable content and position. The class does no file
 * I/O itself.
 */
package org.brarimex.editor.index.impl;

public class PositionIndexHeader {

  // header field offsets, counted in integers
  public static final int HEADER_START = 0;
  // index version used for content
  public static final int INDEX_VERSION_OFFSET = HEADER_START + 1;
  /**
   * Offsets count ints, so word 4 starts at byte 16 of the file.
   */
  public static final int SEGMENT_COUNT_OFFSET = HEADER_START + 4;
  /**
   * In the file, the next-writable-content word (9) comes after the next-writable-position word
   * (8).
   */
  public static final int NEXT_WRITABLE_CONTENT_OFFSET = HEADER_START + 9;
  public static final int NEXT_WRITABLE_POSITION_OFFSET = HEADER_START + 8;
  // checksum words
  public static final int CHECK_SUM_0_OFFSET = HEADER_START + 12;
  /**
   * Words 12 to 15 in a row form the checksum area.
   */
  public static final int CHECK_SUM_1_OFFSET = HEADER_START + 13;
  public static final int CHECK_SUM_2_OFFSET = HEADER_START + 14;
  public static final int CHECK_SUM_3_OFFSET = HEADER_START + 15;

  // reserved header words
  public static final int RESERVED_1 = HEADER_START;
  /**
   * The number in a reserved name is not its offset; RESERVED_13 is word 16. The reserved words
   * and the named fields together cover each of words 0 to 19 exactly once.
   */
  public static final int RESERVED_13 = HEADER_START + 16;
  public static final int RESERVED_14 = HEADER_START + 17;
  public static final int RESERVED_15 = HEADER_START + 18;
  public static final int RESERVED_16 = HEADER_START + 19;
  public static final int RESERVED_2 = HEADER_START + 2;
  public static final int RESERVED_3 = HEADER_START + 3;
  public static final int RESERVED_4 = HEADER_START + 5;
  public static final int RESERVED_5 = HEADER_START + 6;
  public static final int RESERVED_6 = HEADER_START + 7;
  public static final int RESERVED_7 = HEADER_START + 10;
  public static final int RESERVED_8 = HEADER_START + 11;
  // segment position section start
  public static final int POSITION_SECTION_START = HEADER_START + 20;

  // working fields
  private int _indexVersion;
  /**
   * These values are not tied to the file. They change only through the setters below.
   */
  private int _nextWritableContent;
  private int _nextWritablePosition;
  private int _segmentCount;

  public int getIndexVersion() {
    return _indexVersion;
  }

  public int getNextWritableContent() {
    return _nextWritableContent;
  }

  public int getNextWritablePosition() {
    return _nextWritablePosition;
  }

  public int getSegmentCount() {
    return _segmentCount;
  }

  public void setIndexVersion(int indexVersion) {
    this._indexVersion = indexVersion;
  }

  public void setNextWritableContent(int nextWritableContent) {
    this._nextWritableContent = nextWritableContent;
  }

  public void setNextWritablePosition(int nextWritablePosition) {
    this._nextWritablePosition = nextWritablePosition;
  }

  public void setSegmentCount(int segmentCount) {
    this._segmentCount = segmentCount;
  }

}
