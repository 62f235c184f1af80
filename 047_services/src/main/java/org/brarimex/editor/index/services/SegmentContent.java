/*
 * Holds one segment's record as it is added to, updated in and read back from the index: source
 * and target text, tag and note counts, score, state codes and a set of boolean flags. Each field
 * is a private value behind a getter and setter that store and return it unchanged, with no
 * validation and no derived state. Fields that are never set keep Java defaults: false for flags,
 * 0 for counts and codes, and null for the strings and the attribute array. Filters and sorters
 * read these values through the getters, and toString prints only source and target.
 */
package org.brarimex.editor.index.services;

/**
 * Content that goes into index.
 * 
 */
@SuppressWarnings({ "PMD.ExcessivePublicCount", "PMD.TooManyMethods" })
public class SegmentContent {
    // Plain int with no range check. The meaning of each code is defined by whoever sets it, not
    // by this class.
    private int _editStatus;
    private int _notesCount;
    private int _score;
    // Flags like this one start false and change only through their setter. No flag is linked to
    // any other, so setting duplicate, for example, leaves firstDuplicate unchanged.
    private boolean _transcheckError;
    private String _source;
    private int _sourceTagsCount;
    private String _target;
    // State and qualifier are two separate ints stored independently. Nothing here keeps them
    // consistent with each other.
    private int _targetState;
    private int _targetStateQualifier;
    private int _targetTagsCount;
    private boolean _editedSource;
    private boolean _extypeSheetname;
    private boolean _duplicate;
    private boolean _firstDuplicate;
    private boolean _locked;
    private boolean _commited;
    private boolean _unconfirmed;
    private boolean _reviewCommented;
    private boolean _reviewGraded;
    private boolean _segmentMerged;
    private boolean _segmentMergedAcrossParagraph;
    private boolean _segmentSplited;
    private boolean _segmentWithRevisions;

    // Also a plain flag. Nothing in this class clears it between processes, so it keeps whatever
    // value was last set.
    private boolean _revisionInCurrentProcess;
    private boolean _targetModifiedInCurrentProcess;

    // The array reference is kept as given. Neither the setter nor the getter copies it, so later
    // changes by a caller to that array show up in this object.
    private String[] _userAttributes;
    private boolean _mandatoryCommentsAndRatings;

    private boolean _findReplaceHighlighted;
    private boolean _replacement;
    private boolean _repetition;

    // Leaves every field at its default, so getSource and getTarget return null until they are
    // set.
    public SegmentContent() {
    }

    // Sets only source and target. All flags stay false, and all counts, codes and the score stay
    // 0.
    public SegmentContent(String source, String target) {
        setSource(source);
        setTarget(target);
    }

    // Returns 0 for a segment whose edit status was never set.
    public int getEditStatus() {
        return _editStatus;
    }

    public int getNotesCount() {
        return _notesCount;
    }

    /**
     * Segment score
     * 
     * @return Score
     */
    public int getScore() {
        return _score;
    }

    public String getSource() {
        return _source;
    }

    public int getSourceTagsCount() {
        return _sourceTagsCount;
    }

    public String getTarget() {
        return _target;
    }

    public int getTargetState() {
        return _targetState;
    }

    public int getTargetStateQualifier() {
        return _targetStateQualifier;
    }

    public int getTargetTagsCount() {
        return _targetTagsCount;
    }

    // Returns the stored array itself, or null if none was set, so callers share it with this
    // object.
    public String[] getUserAttributes() {
        return _userAttributes;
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

    public boolean isExtypeSheetname() {
        return _extypeSheetname;
    }

    public boolean isFindReplaceHighlighted() {
        return _findReplaceHighlighted;
    }

    public boolean isFirstDuplicate() {
        return _firstDuplicate;
    }

    public boolean isLocked() {
        return _locked;
    }

    public boolean isMandatoryCommentsAndRatings() {
        return _mandatoryCommentsAndRatings;
    }

    public boolean isRepetition() {
        return _repetition;
    }

    public boolean isReplacement() {
        return _replacement;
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

    public boolean isSegmentMerged() {
        return _segmentMerged;
    }

    public boolean isSegmentMergedAcrossParagraph() {
        return _segmentMergedAcrossParagraph;
    }

    public boolean isSegmentSplited() {
        return _segmentSplited;
    }

    public boolean isSegmentWithRevisions() {
        return _segmentWithRevisions;
    }

    public boolean isTargetModifiedInCurrentProcess() {
        return _targetModifiedInCurrentProcess;
    }

    public boolean isTranscheckError() {
        return _transcheckError;
    }

    public boolean isUnconfirmed() {
        return _unconfirmed;
    }

    // Stores the value with no side effects. Unlike the configuration item classes, this class
    // keeps no modified flag.
    public void setCommited(boolean commited) {
        _commited = commited;
    }

    public void setDuplicate(boolean dupliacate) {
        _duplicate = dupliacate;
    }

    public void setEditedSource(boolean editedSource) {
        _editedSource = editedSource;
    }

    // Accepts any int, including negative values.
    public void setEditStatus(int status) {
        _editStatus = status;
    }

    public void setExtypeSheetname(boolean extypeSheetname) {
        _extypeSheetname = extypeSheetname;
    }

    public void setFindReplaceHighlighted(boolean findReplaceHighlighted) {
        _findReplaceHighlighted = findReplaceHighlighted;
    }

    public void setFirstDuplicate(boolean firstDuplicate) {
        _firstDuplicate = firstDuplicate;
    }

    public void setLocked(boolean locked) {
        _locked = locked;
    }

    public void setMandatoryCommentsAndRatings(boolean mandatoryCommentsAndRatings) {
        _mandatoryCommentsAndRatings = mandatoryCommentsAndRatings;
    }

    public void setNotesCount(int notesCount) {
        _notesCount = notesCount;
    }

    public void setRepetition(boolean repetition) {
        _repetition = repetition;
    }

    public void setReplacement(boolean replacement) {
        _replacement = replacement;
    }

    public void setReviewCommented(boolean reviewCommented) {
        _reviewCommented = reviewCommented;
    }

    public void setReviewGraded(boolean reviewGraded) {
        _reviewGraded = reviewGraded;
    }

    public void setRevisionInCurrentProcess(boolean revisionInSameProcess) {
        _revisionInCurrentProcess = revisionInSameProcess;
    }

    // Any int is kept as given. No range is enforced here.
    public void setScore(int score) {
        _score = score;
    }

    public void setSegmentMerged(boolean segmentMerged) {
        _segmentMerged = segmentMerged;
    }

    public void setSegmentMergedAcrossParagraph(boolean segmentMergedAcrossParagraph) {
        _segmentMergedAcrossParagraph = segmentMergedAcrossParagraph;
    }

    public void setSegmentSplited(boolean segmentSplited) {
        _segmentSplited = segmentSplited;
    }

    public void setSegmentWithRevisions(boolean segmentWithRevisions) {
        _segmentWithRevisions = segmentWithRevisions;
    }

    // Null is accepted and kept. A later toString then prints the word null inside the quotes.
    public void setSource(String source) {
        _source = source;
    }

    public void setSourceTagsCount(int sourceTagsCount) {
        _sourceTagsCount = sourceTagsCount;
    }

    // Same handling as setSource. Null is stored as given.
    public void setTarget(String target) {
        _target = target;
    }

    public void setTargetModifiedInCurrentProcess(boolean targetModifiedInCurrentProcess) {
        _targetModifiedInCurrentProcess = targetModifiedInCurrentProcess;
    }

    public void setTargetState(int targetState) {
        _targetState = targetState;
    }

    public void setTargetStateQualifier(int targetStateQualifier) {
        _targetStateQualifier = targetStateQualifier;
    }

    public void setTargetTagsCount(int targetTagsCount) {
        _targetTagsCount = targetTagsCount;
    }

    public void setTranscheckError(boolean transcheckError) {
        _transcheckError = transcheckError;
    }

    public void setUnconfirmed(boolean unconfirmed) {
        _unconfirmed = unconfirmed;
    }

    // Keeps the caller's array reference rather than a copy.
    public void setUserAttributes(String[] userAttributes) {
        _userAttributes = userAttributes;
    }

    @Override
    public String toString() {
        // Builds the source and the target, each in double quotes, joined by a tab. For example,
        // source Hello and target Hallo give "Hello", a tab, then "Hallo". Quote marks inside the
        // text are not escaped.
        return "\"" + _source + "\"\t\"" + _target + "\"";
    }
}
