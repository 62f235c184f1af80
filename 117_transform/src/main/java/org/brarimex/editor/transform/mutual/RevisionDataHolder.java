package org.brarimex.editor.transform.mutual;

import java.util.Date;

import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffAltTransTypeEnum;
import org.brarimex.foundation3.xliff.model.XliffReview;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

/**
 * The RevisionDataHolder is an extracted information of the XLIFF structure.
 * The type of the XLIFF is ALT_TRANS.
 *
 */
public class RevisionDataHolder {
    /**
     * Localized fallback user name, used whenever a revision is built without a user name.
     */
    private static final String DEFAULT_USERNAME = org.brarimex.editor.transform.commons.Messages
            .getString("RevisionDataHolder.0");

    private final String _additionalScoreAttribute;
    private final XliffAltTransTypeEnum _altTransType;
    private final String _editStatus;
    private final AbstractXliffContent _newContent;
    private final AbstractXliffContent _oldContent;
    private final String _phasename;
    private final SegmentHistoryRevisionTypeEnum _revisionType;
    private final String _score;
    private final XliffTargetStateEnum _targetState;
    private final Date _timestamp;
    private final String _username;
    private final XliffReview _xliffReview;

    /**
     * Creates an instance.
     * <p>
     * @param altTransType
     *            An enum that specifies the type of the XLIFF revision.
     * @param newContent
     *            An extracted information of the new XLIFF content.
     * @param oldContent
     *            An extracted information of the old XLIFF content.
     * @param xliffReview
     *            Indicates {@link XliffReview} attribute of the revision
     *            element.
     * @param phasename
     *            The name of the phase.
     * @param username
     *            The username that modifies the revision.
     * @param timestamp
     *            Date when the revision was created.
     * @param editStatus
     *            Indicates {@link HistoryTransformUIConstants#REVISION_EDIT_STATUS}
     *            attribute of the revision element.
     * @param score
     *            Indicates {@link HistoryTransformUIConstants#REVISION_SCORE} attribute
     *            of the matchInfo element.
     * @param revisionType
     *            Indicates the type of the revision.
     * @param targetState
     *            Indicates {@link XliffTargetStateEnum} attribute of the
     *            target element.
     */
    public RevisionDataHolder(XliffAltTransTypeEnum altTransType, AbstractXliffContent newContent,
            AbstractXliffContent oldContent, XliffReview xliffReview, String phasename, String username,
            Date timestamp, String editStatus, String additionalScoreAttribute, String score,
            SegmentHistoryRevisionTypeEnum revisionType, XliffTargetStateEnum targetState) {
        _altTransType = altTransType;
        _newContent = newContent;
        _oldContent = oldContent;
        _xliffReview = xliffReview;
        // A null user name is replaced, so getUsername never returns null.
        _username = username == null ? DEFAULT_USERNAME : username;
        // The date is stored as given; only the getter hands out a copy.
        _timestamp = timestamp;
        _phasename = phasename;
        _editStatus = editStatus;
        _additionalScoreAttribute = additionalScoreAttribute;
        _score = score;
        _revisionType = revisionType;
        _targetState = targetState;
    }

    /**
     * Creates an instance.
     * <p>
     * @param altTransType
     *            An enum that specifies the type of the XLIFF revision.
     * @param newContent
     *            An extracted information of the new XLIFF content.
     * @param oldContent
     *            An extracted information of the old XLIFF content.
     * @param xliffReview
     *            Indicates {@link XliffReview} attribute of the revision
     *            element.
     * @param phasename
     *            The name of the phase.
     * @param username
     *            The username that modifies the revision.
     * @param timestamp
     *            Date when the revision was created.
     * @param revisionType
     *            Indicates the type of the revision.
     * @param targetState
     *            Indicates {@link XliffTargetStateEnum} attribute of the
     *            target element.
     */
    public RevisionDataHolder(XliffAltTransTypeEnum altTransType, AbstractXliffContent newContent,
            AbstractXliffContent oldContent, XliffReview xliffReview, String phasename, String username,
            Date timestamp, SegmentHistoryRevisionTypeEnum revisionType, XliffTargetStateEnum targetState) {
        // Edit status, additional score and score are all left null, so their map entries are
        // skipped by the string helpers in the transformers.
        this(altTransType, newContent, oldContent, xliffReview, phasename, username, timestamp, null, null, null,
                revisionType, targetState);
    }

    /**
     * Creates an instance.
     * <p>
     * @param altTransType
     *            An enum that specifies the type of the XLIFF revision.
     * @param xliffReview
     *            Indicates {@link XliffReview} attribute of the revision
     *            element.
     * @param phasename
     *            The name of the phase.
     * @param username
     *            The username that modifies the revision.
     * @param timestamp
     *            Date when the revision was created.
     * @param revisionType
     *            Indicates the type of the revision.
     * @param targetState
     *            Indicates {@link XliffTargetStateEnum} attribute of the
     *            target element.
     */
    public RevisionDataHolder(XliffAltTransTypeEnum altTransType, XliffReview xliffReview, String phasename,
            String username, Date timestamp, SegmentHistoryRevisionTypeEnum revisionType, XliffTargetStateEnum targetState) {
        // Without old and new content there is nothing to diff; review revisions skip content
        // comparison.
        this(altTransType, null, null, xliffReview, phasename, username, timestamp, revisionType, targetState);
    }

    /**
     * @return Indicates {@link HistoryTransformUIConstants#REVISION_ADDITIONAL_SCORE}
     * attribute of the revision element.
     */
    public String getAdditionalScoreAttribute() {
        return _additionalScoreAttribute;
    }

    /**
     * @return Indicates the type of the XLIFF revision.
     */
    public XliffAltTransTypeEnum getAltTransType() {
        return _altTransType;
    }

    /**
     * @return Indicates {@link HistoryTransformUIConstants#REVISION_EDIT_STATUS}
     * attribute of the revision element.
     */
    public String getEditStatus() {
        return _editStatus;
    }

    /**
     * @return An extracted information of the new version of the revision.
     */
    public AbstractXliffContent getNewContent() {
        return _newContent;
    }

    /**
     * @return An extracted information of the old version of the revision.
     */
    public AbstractXliffContent getOldContent() {
        return _oldContent;
    }

    /**
     * @return The name of the phase.
     */
    public String getPhasename() {
        return _phasename;
    }

    /**
     * @return Indicates the revision type.
     */
    public SegmentHistoryRevisionTypeEnum getRevisionType() {
        return _revisionType;
    }

    /**
     * @return Indicates {@link HistoryTransformUIConstants#REVISION_SCORE} attribute of
     * the matchInfo element.
     */
    public String getScore() {
        return _score;
    }

    /**
     * @return Indicates the target state.
     */
    public XliffTargetStateEnum getTargetState() {
        return _targetState;
    }

    /**
     * @return The date when the revision was created.
     */
    public Date getTimestamp() {
        // Returns a copy so callers cannot change the stored date; a null timestamp stays null.
        return _timestamp != null ? new Date(_timestamp.getTime()) : null;
    }

    /**
     * @return The user name that modifies the revision.
     */
    public String getUsername() {
        return _username;
    }

    /**
     * @return Indicates {@link XliffReview} attribute of the revision element.
     */
    public XliffReview getXliffReview() {
        return _xliffReview;
    }
}
