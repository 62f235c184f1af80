/*
 * Holds the editor layout preferences as a mutable settings object with a modified flag. Each
 * value setter compares the old and new value and raises the flag only on a real change, so code
 * that saves settings can test isModified and then reset it with clearModified. Beside the plain
 * switches it keeps two keyed stores: a LimitedSizeMap from a normalized file path to the ordinal
 * of the last edited segment, and a map from dialog id to that dialog's minimum height and width.
 * addLastEditedSegment reads through provideLastEditedSegment first, so storing an unchanged
 * ordinal leaves the flag alone.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.LimitedSizeMap;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class EditorLayoutConfigurationItem implements ApplicationConfigurationItem {

    /**
     * Size limit handed to the LimitedSizeMap built in the constructor for last edited segments.
     */
    public static final int MAX_COUNT_LAST_EDITED_FILES = 15;

    /**
     * Mutable pair of minimum height and width for one dialog. setMinDialogSize creates and fills
     * an instance on first use, and getMinHight and getMinWidth read it back.
     */
    private static class DialogData {
        private int _minHight;
        private int _minWidth;

        public int getMinHight() {
            return _minHight;
        }

        public int getMinWidth() {
            return _minWidth;
        }

        public void setMinHight(int minHight) {
            _minHight = minHight;
        }

        public void setMinWidth(int minWidth) {
            _minWidth = minWidth;
        }
    }

    /**
     * Starting value of the auto-complete decimal separator, so a new item uses a period for
     * decimals.
     */
    public static final DecimalSeparator DEFAULT_DECIMAL_SEPARATOR = DecimalSeparator.PERIOD;

    /**
     * Starting value of the auto-complete grouping separator, so a new item groups digits with a
     * comma.
     */
    public static final GroupingSeparator DEFAULT_GROUPING_SEPARATOR = GroupingSeparator.COMMA;

    private boolean _automaticallyLeverageFirstSegment;
    private boolean _automaticallyLeverageNextSegment;
    private boolean _automaticallyOpenLastEditedSegment;

    private DecimalSeparator _autoCompleteDecimalSeparator = DEFAULT_DECIMAL_SEPARATOR;

    private GroupingSeparator _autoCompleteGroupSeparator = DEFAULT_GROUPING_SEPARATOR;

    private boolean _autoCompleteGroupFourDigitNumbers = false;

    private boolean _customLocalizedSeparators;

    private boolean _copySourceNumberConversions = false;
    private boolean _cursorOnTheEnd;

    /**
     * Keyed by dialog id. The field is final, so every caller of getDialogSizeMap sees and changes
     * the same map.
     */
    private final Map<String, DialogData> _dialogSizeMap;

    /**
     * A new item starts with WORDS_BASED until setDifferenceHighlightOption changes it.
     */
    private DifferenceHighlightOption _differenceHighlightOption = DifferenceHighlightOption.WORDS_BASED;
    private boolean _hideIdCol;
    private boolean _hideScoreCol;
    private boolean _hideTableHeader;
    /**
     * Keys are paths after FilePathUtils.provideNormalizedAbsolutePath and values are document
     * ordinals. setLastEditedSegments can swap in a whole new map.
     */
    private LimitedSizeMap<String, Integer> _lastEditedSegments;
    /**
     * Raised by any setter that changes a value and lowered only through clearModified or
     * setModified(false).
     */
    private boolean _modified;
    private String _scoreColumnPosition;
    private boolean _skipContextMatchSegment;
    private boolean _skipExactMatchSegment;
    private boolean _skipLockedSegment;
    private boolean _smallEditorHideToolbar;

    /**
     * Builds the last-edited map through its setter with the limit of 15, and starts with an empty
     * dialog size map.
     */
    public EditorLayoutConfigurationItem() {
        super();
        setLastEditedSegments(new LimitedSizeMap<String, Integer>(MAX_COUNT_LAST_EDITED_FILES));
        _dialogSizeMap = new HashMap<>();
    }

    /**
     * Stores an ordinal only when it differs from the one already recorded or when none is
     * recorded, which shows as a negative value. For example, with 7 stored, a call with 7 does
     * nothing, while a call with 9 stores 9 and raises the flag.
     */
    public void addLastEditedSegment(String xliffLocationFromXliffDoc, int docOrdinal) {
        int oldDocOrdinal = provideLastEditedSegment(xliffLocationFromXliffDoc);
        if (oldDocOrdinal < 0 || oldDocOrdinal != docOrdinal) {
            // Normalizes the path the same way provideLastEditedSegment does, so the stored key
            // matches the key later lookups build.
            String xliffLocation = FilePathUtils.provideNormalizedAbsolutePath(xliffLocationFromXliffDoc);
            getLastEditedSegments().put(xliffLocation, docOrdinal);
            setModified(true);
        }
    }

    public void clearModified() {
        setModified(false);
    }

    public DecimalSeparator getAutoCompleteDecimalSeparator() {
        return _autoCompleteDecimalSeparator;
    }

    public GroupingSeparator getAutoCompleteGroupSeparator() {
        return _autoCompleteGroupSeparator;
    }

    /**
     * Returns the live map, so changes made through it bypass the modified flag.
     */
    public Map<String, DialogData> getDialogSizeMap() {
        return _dialogSizeMap;
    }

    public DifferenceHighlightOption getDifferenceHighlightOption() {
        return _differenceHighlightOption;
    }

    public LimitedSizeMap<String, Integer> getLastEditedSegments() {
        return _lastEditedSegments;
    }

    /**
     * Returns -1 when no size was ever stored for the dialog id; otherwise returns the stored
     * minimum height.
     */
    public int getMinHight(String dialogId) {
        final DialogData dialogData = getDialogSizeMap().get(dialogId);
        return dialogData == null ? -1 : dialogData.getMinHight();
    }

    /**
     * Returns -1 when the dialog id has no entry, the same as getMinHight.
     */
    public int getMinWidth(String dialogId) {
        final DialogData dialogData = getDialogSizeMap().get(dialogId);
        return dialogData == null ? -1 : dialogData.getMinWidth();
    }

    public String getScoreColumnPosition() {
        return _scoreColumnPosition;
    }

    public boolean isAutoCompleteGroupFourDigitNumbers() {
        return _autoCompleteGroupFourDigitNumbers;
    }

    public boolean isAutomaticallyLeverageFirstSegment() {
        return _automaticallyLeverageFirstSegment;
    }

    public boolean isAutomaticallyLeverageNextSegment() {
        return _automaticallyLeverageNextSegment;
    }

    public boolean isAutomaticallyOpenLastEditedSegment() {
        return _automaticallyOpenLastEditedSegment;
    }

    public boolean isCopySourceNumberConversions() {
        return _copySourceNumberConversions;
    }

    public boolean isCursorOnTheEnd() {
        return _cursorOnTheEnd;
    }

    public boolean isCustomLocalizedSeparators() {
        return _customLocalizedSeparators;
    }

    public boolean isHideIdCol() {
        return _hideIdCol;
    }

    public boolean isHideScoreCol() {
        return _hideScoreCol;
    }

    public boolean isHideTableHeader() {
        return _hideTableHeader;
    }

    public boolean isModified() {
        return _modified;
    }

    public boolean isSkipContextMatchSegment() {
        return _skipContextMatchSegment;
    }

    public boolean isSkipExactMatchSegment() {
        return _skipExactMatchSegment;
    }

    public boolean isSkipLockedSegment() {
        return _skipLockedSegment;
    }

    public boolean isSmallEditorHideToolbar() {
        return _smallEditorHideToolbar;
    }

    /**
     * Looks up the ordinal under the normalized path and returns -1 when the path has no entry.
     * addLastEditedSegment relies on that negative value to detect a first visit.
     */
    public int provideLastEditedSegment(String xliffLocationFromXliffDoc) {
        String xliffLocation = FilePathUtils.provideNormalizedAbsolutePath(xliffLocationFromXliffDoc);
        Integer lastEditedSegment = getLastEditedSegments().get(xliffLocation);
        if (lastEditedSegment == null) {
            lastEditedSegment = -1;
        }

        return lastEditedSegment;
    }

    /**
     * Enum values are compared by reference, which is enough because each constant exists once.
     * The flag rises only on a change, the pattern every setter here follows.
     */
    public void setAutoCompleteDecimalSeparator(DecimalSeparator autoCompleteDecimalSeparator) {
        if (_autoCompleteDecimalSeparator != autoCompleteDecimalSeparator) {
            _autoCompleteDecimalSeparator = autoCompleteDecimalSeparator;
            setModified(true);
        }
    }

    public void setAutoCompleteGroupFourDigitNumbers(boolean autoCompleteGroupFourDigitNumbers) {
        if (_autoCompleteGroupFourDigitNumbers != autoCompleteGroupFourDigitNumbers) {
            _autoCompleteGroupFourDigitNumbers = autoCompleteGroupFourDigitNumbers;
            setModified(true);
        }
    }

    public void setAutoCompleteGroupSeparator(GroupingSeparator autoCompleteGroupSeparator) {
        if (_autoCompleteGroupSeparator != autoCompleteGroupSeparator) {
            _autoCompleteGroupSeparator = autoCompleteGroupSeparator;
            setModified(true);
        }
    }

    public void setAutomaticallyLeverageFirstSegment(boolean automaticallyLeverageFirstSegment) {
        if (_automaticallyLeverageFirstSegment != automaticallyLeverageFirstSegment) {
            _automaticallyLeverageFirstSegment = automaticallyLeverageFirstSegment;
            setModified(true);
        }
    }

    public void setAutomaticallyLeverageNextSegment(boolean automaticallyLeverageNextSegment) {
        if (_automaticallyLeverageNextSegment != automaticallyLeverageNextSegment) {
            _automaticallyLeverageNextSegment = automaticallyLeverageNextSegment;
            setModified(true);
        }
    }

    public void setAutomaticallyOpenLastEditedSegment(boolean automaticallyOpenLastEditedSegment) {
        if (_automaticallyOpenLastEditedSegment != automaticallyOpenLastEditedSegment) {
            _automaticallyOpenLastEditedSegment = automaticallyOpenLastEditedSegment;
            setModified(true);
        }
    }

    public void setCopySourceNumberConversions(boolean copySourceNumberConversions) {
        if (_copySourceNumberConversions != copySourceNumberConversions) {
            _copySourceNumberConversions = copySourceNumberConversions;
            setModified(true);
        }
    }

    public void setCursorOnTheEnd(boolean cursorOnTheEnd) {
        if (_cursorOnTheEnd != cursorOnTheEnd) {
            _cursorOnTheEnd = cursorOnTheEnd;
            setModified(true);
        }
    }

    public void setCustomLocalizedSeparators(boolean customLocalizedSeparators) {
        if (_customLocalizedSeparators != customLocalizedSeparators) {
            _customLocalizedSeparators = customLocalizedSeparators;
            setModified(true);
        }
    }

    public void setDifferenceHighlightOption(DifferenceHighlightOption differenceHighlightOption) {
        if (_differenceHighlightOption != differenceHighlightOption) {
            _differenceHighlightOption = differenceHighlightOption;
            setModified(true);
        }
    }

    public void setHideIdCol(boolean hideIdCol) {
        if (_hideIdCol != hideIdCol) {
            _hideIdCol = hideIdCol;
            setModified(true);
        }
    }

    public void setHideScoreCol(boolean hideScoreCol) {
        if (_hideScoreCol != hideScoreCol) {
            _hideScoreCol = hideScoreCol;
            setModified(true);
        }
    }

    public void setHideTableHeader(boolean hideTableHeader) {
        if (_hideTableHeader != hideTableHeader) {
            _hideTableHeader = hideTableHeader;
            setModified(true);
        }
    }

    /**
     * Replaces the whole map without raising the modified flag.
     */
    public void setLastEditedSegments(LimitedSizeMap<String, Integer> lastEditedSegments) {
        _lastEditedSegments = lastEditedSegments;
    }

    /**
     * Creates the dialog's entry if it is absent and then overwrites both values; this path does
     * not raise the modified flag.
     */
    public void setMinDialogSize(String dialogId, int minHight, int minWidth) {
        DialogData dialogData = getDialogSizeMap().get(dialogId);
        if (dialogData == null) {
            dialogData = new DialogData();
            getDialogSizeMap().put(dialogId, dialogData);
        }
        dialogData.setMinHight(minHight);
        dialogData.setMinWidth(minWidth);
    }

    /**
     * Public so that outside code can mark the item dirty or clean directly, besides
     * clearModified.
     */
    public void setModified(boolean modified) {
        _modified = modified;
    }

    /**
     * Objects.equals lets either the old or the new position be null without an exception. A
     * change from null to a value counts as a modification.
     */
    public void setScoreColumnPosition(String scoreColumnPosition) {
        if (!Objects.equals(_scoreColumnPosition, scoreColumnPosition)) {
            _scoreColumnPosition = scoreColumnPosition;
            setModified(true);
        }
    }

    public void setSkipContextMatchSegment(boolean skipContextMatchSegment) {
        if (_skipContextMatchSegment != skipContextMatchSegment) {
            _skipContextMatchSegment = skipContextMatchSegment;
            setModified(true);
        }
    }

    public void setSkipExactMatchSegment(boolean skipExactMatchSegment) {
        if (_skipExactMatchSegment != skipExactMatchSegment) {
            _skipExactMatchSegment = skipExactMatchSegment;
            setModified(true);
        }
    }

    public void setSkipLockedSegment(boolean skipLockedSegment) {
        if (_skipLockedSegment != skipLockedSegment) {
            _skipLockedSegment = skipLockedSegment;
            setModified(true);
        }
    }

    public void setSmallEditorHideToolbar(boolean smallEditorHideToolbar) {
        if (_smallEditorHideToolbar != smallEditorHideToolbar) {
            _smallEditorHideToolbar = smallEditorHideToolbar;
            setModified(true);
        }
    }
}
