/*
 * Packs a segment's score, three small codes and twelve yes/no flags into one 32-bit int, and
 * unpacks them again. decodeInt reads each field by shifting the int right by the field's offset
 * and masking it to the field's width, then fills a fresh object through the setters. codeInt does
 * the reverse: it masks each getter value, shifts it left and sums the results. Both methods
 * depend on the same offset and mask table, so moving a field in one means making the same change
 * in the other. The fields never overlap, so the sum gives the same result as a bitwise OR.
 */
package org.brarimex.editor.index.impl;

public class CombinedInt1 {

  /**
   * Field widths are 7 bits for the score, 4 for edit status, 5 for the target state qualifier and
   * 4 for notes. Each flag below takes one bit, so the flags need no mask constant.
   */
  private static final int SCORE_MASK = 0x7F;
  private static final int EDIT_STATUS_MASK = 0xF;
  private static final int TARGET_STATE_QUALIFIER_MASK = 0x1F;
  private static final int NOTES_MASK = 0xF;

  /**
   * The offsets are packed end to end: score in bits 0-6, edit status in 7-10, qualifier in 11-15
   * and notes in 16-19. After that, each bit from 20 to 31 holds one flag, so every bit of the int
   * is in use.
   */
  private static final int SCORE_OFFSET = 0;
  private static final int EDIT_STATUS_OFFSET = 7;
  private static final int TARGET_STATE_QUALIFIER_OFFSET = 11;
  private static final int NOTES_OFFSET = 16;
  private static final int UNCONFIRMED_OFFSET = 20;
  private static final int TRANSCHECK_OFFSET = 21;
  private static final int EDITED_SOURCE_OFFSET = 22;
  private static final int SEGMENT_WITH_REVISIONS_OFFSET = 23;
  private static final int REPETITION_SEGMENT_OFFSET = 24;
  private static final int COMMITED_SEGMENT_OFFSET = 25;
  private static final int TARGET_CURRENT_PROCESS_OFFSET = 26;
  private static final int DUPLICATE_SEGMENT_OFFSET = 27;
  private static final int REVISION_CURRENT_PROCESS_OFFSET = 28;
  private static final int SEGMENT_WITH_REVIEW_COMMENT_OFFSET = 29;
  private static final int SEGMENT_WITH_REVIEW_GRADE_OFFSET = 30;
  /**
   * Bit 31 is the sign bit, so when this flag is set the encoded int is negative. decodeInt still
   * reads it correctly, because (i >> 31) & 1 is 1 for any negative int.
   */
  private static final int SEGMENT_WITH_MANDATORY_COMMENTS_AND_RAITINGS_OFFSET = 31;

  /**
   * Signed score. Only values from -22 to 105 survive a codeInt/decodeInt round trip, because
   * decodeInt reads any 7-bit value above 105 as negative.
   */
  int _score;

  /**
   * A 4-bit code, so it reads back as 0 to 15. codeInt cuts any larger value down to its low four
   * bits.
   */
  int _editStatus;

  int _targetStateQualifier;

  /**
   * Held in 4 bits, so counts up to 15 round-trip. A count of 17 is stored as 1.
   */
  int _notesCount;

  boolean _unconfirmed;

  boolean _transcheckError;

  boolean _editedSource;

  boolean _segmentWithRevisions;

  boolean _repetition;

  boolean _commited;

  boolean _gradeAndScored;

  boolean _duplicate;

  boolean _revisionInCurrentProcess;

  boolean _targetInCurrentProcess;

  boolean _mandatoryCommentsAndRatings;

  boolean _reviewCommented;

  boolean _reviewGraded;

  /**
   * Builds a new instance from a packed int. This cannot fail, because every 32-bit value maps to
   * some set of field values.
   */
  public static CombinedInt1 decodeInt(int i) {
    CombinedInt1 result = new CombinedInt1();
    // The shift binds tighter than the mask, so this takes the low seven bits. For example, 0x7F
    // gives 127, which is above 105, so the next line turns it into 127 - 128 = -1. Likewise 106
    // becomes -22.
    int tmpScore = i >> SCORE_OFFSET & SCORE_MASK;
    // 7-bit score: values above 105 encode negative scores
    tmpScore = tmpScore > 105 ? tmpScore - 128 : tmpScore;
    result.setScore(tmpScore);
    result.setEditStatus((i >> EDIT_STATUS_OFFSET) & EDIT_STATUS_MASK);
    result.setTargetStateQualifier((i >> TARGET_STATE_QUALIFIER_OFFSET) & TARGET_STATE_QUALIFIER_MASK);
    result.setNotesCount((i >> NOTES_OFFSET) & NOTES_MASK);
    result.setUnconfirmed(((i >> UNCONFIRMED_OFFSET) & 1) == 1);
    result.setTranscheckError(((i >> TRANSCHECK_OFFSET) & 1) == 1);
    result.setEditedSource(((i >> EDITED_SOURCE_OFFSET) & 1) == 1);
    result.setSegmentWithRevisions(((i >> SEGMENT_WITH_REVISIONS_OFFSET) & 1) == 1);
    result.setRepetition(((i >> REPETITION_SEGMENT_OFFSET) & 1) == 1);
    result.setCommited(((i >> COMMITED_SEGMENT_OFFSET) & 1) == 1);
    result.setReviewCommented(((i >> SEGMENT_WITH_REVIEW_COMMENT_OFFSET) & 1) == 1);
    result.setReviewGraded(((i >> SEGMENT_WITH_REVIEW_GRADE_OFFSET) & 1) == 1);
    result.setDuplicate(((i >> DUPLICATE_SEGMENT_OFFSET) & 1) == 1);
    result.setRevisionInCurrentProcess(((i >> REVISION_CURRENT_PROCESS_OFFSET) & 1) == 1);
    result.setTargetInCurrentProcess(((i >> TARGET_CURRENT_PROCESS_OFFSET) & 1) == 1);
    result.setMandatoryCommentsAndRatings(((i >> SEGMENT_WITH_MANDATORY_COMMENTS_AND_RAITINGS_OFFSET) & 1) == 1);
    return result;
  }

  /**
   * Each value is masked to its width before the shift, so a value out of range loses its high
   * bits instead of spilling into the next field. A score of -1 masks to 127, which decodeInt maps
   * back to -1. Example: score 5, edit status 2 and unconfirmed set give 5 + (2 << 7) + (1 << 20)
   * = 5 + 256 + 1048576 = 1048837.
   */
  public int codeInt() {
    return ((getScore() & SCORE_MASK) << SCORE_OFFSET) +
           ((getEditStatus() & EDIT_STATUS_MASK) << EDIT_STATUS_OFFSET) +
           ((getTargetStateQualifier() & TARGET_STATE_QUALIFIER_MASK) << TARGET_STATE_QUALIFIER_OFFSET) +
           ((getNotesCount() & NOTES_MASK) << NOTES_OFFSET) +
           ((isUnconfirmed() ? 1 : 0) << UNCONFIRMED_OFFSET) +
           ((isTranscheckError() ? 1 : 0) << TRANSCHECK_OFFSET) +
           ((isEditedSource() ? 1 : 0) << EDITED_SOURCE_OFFSET) +
           ((isSegmentWithRevisions() ? 1 : 0) << SEGMENT_WITH_REVISIONS_OFFSET) +
           ((isReviewCommented() ? 1 : 0) << SEGMENT_WITH_REVIEW_COMMENT_OFFSET) +
           ((isReviewGraded() ? 1 : 0) << SEGMENT_WITH_REVIEW_GRADE_OFFSET) +
           ((isRepetition() ? 1 : 0) << REPETITION_SEGMENT_OFFSET) +
           ((isCommited() ? 1 : 0) << COMMITED_SEGMENT_OFFSET) +
           ((isDuplicate() ? 1 : 0) << DUPLICATE_SEGMENT_OFFSET) +
           ((isRevisionInCurrentProcess() ? 1 : 0) << REVISION_CURRENT_PROCESS_OFFSET) +
           ((isTargetInCurrentProcess() ? 1 : 0) << TARGET_CURRENT_PROCESS_OFFSET) +
           ((isMandatoryCommentsAndRatings() ? 1 : 0) << SEGMENT_WITH_MANDATORY_COMMENTS_AND_RAITINGS_OFFSET);
  }

  public int getEditStatus() {
    return _editStatus;
  }

  public int getNotesCount() {
    return _notesCount;
  }

  public int getScore() {
    return _score;
  }

  public int getTargetStateQualifier() {
    return _targetStateQualifier;
  }

  public boolean isCommited() {
    return _commited;
  }

  public boolean isDuplicate() {
    return _duplicate;
  }

  public boolean isEditedSource() {
    return _editedSource;
  }

  public boolean isGradeAndScored() {
    return _gradeAndScored;
  }

  public boolean isMandatoryCommentsAndRatings() {
    return _mandatoryCommentsAndRatings;
  }

  public boolean isRepetition() {
    return _repetition;
  }

  public boolean isReviewCommented() {
    return _reviewCommented;
  }

  public boolean isReviewGraded() {
    return _reviewGraded;
  }

  public boolean isRevisionInCurrentProcess() {
    return _revisionInCurrentProcess;
  }

  public boolean isSegmentWithRevisions() {
    return _segmentWithRevisions;
  }

  public boolean isTargetInCurrentProcess() {
    return _targetInCurrentProcess;
  }

  public boolean isTranscheckError() {
    return _transcheckError;
  }

  public boolean isUnconfirmed() {
    return _unconfirmed;
  }

  public void setCommited(boolean commited) {
    this._commited = commited;
  }

  public void setDuplicate(boolean duplicate) {
    this._duplicate = duplicate;
  }

  public void setEditedSource(boolean editedSource) {
    this._editedSource = editedSource;
  }

  public void setEditStatus(int editStatus) {
    this._editStatus = editStatus;
  }

  public void setGradeAndScored(boolean gradeAndScored) {
    this._gradeAndScored = gradeAndScored;
  }

  public void setMandatoryCommentsAndRatings(boolean mandatoryCommentsAndRatings) {
    this._mandatoryCommentsAndRatings = mandatoryCommentsAndRatings;
  }

  public void setNotesCount(int notesCount) {
    this._notesCount = notesCount;
  }

  public void setRepetition(boolean repetition) {
    this._repetition = repetition;
  }

  public void setReviewCommented(boolean reviewCommented) {
    this._reviewCommented = reviewCommented;
  }

  public void setReviewGraded(boolean reviewGraded) {
    this._reviewGraded = reviewGraded;
  }

  public void setRevisionInCurrentProcess(boolean revisionInCurrentProcess) {
    this._revisionInCurrentProcess = revisionInCurrentProcess;
  }

  /**
   * Stores the value exactly as given. The range limit applies only later, when codeInt masks the
   * value.
   */
  public void setScore(int score) {
    this._score = score;
  }

  public void setSegmentWithRevisions(boolean segmentWithRevisions) {
    this._segmentWithRevisions = segmentWithRevisions;
  }

  public void setTargetInCurrentProcess(boolean targetInCurrentProcess) {
    this._targetInCurrentProcess = targetInCurrentProcess;
  }

  public void setTargetStateQualifier(int targetStateQualifier) {
    this._targetStateQualifier = targetStateQualifier;
  }

  public void setTranscheckError(boolean transcheckError) {
    this._transcheckError = transcheckError;
  }

  public void setUnconfirmed(boolean unconfirmed) {
    this._unconfirmed = unconfirmed;
  }

}
