package org.brarimex.editor.preview.services;

/**
 * A simple model of Excel sheet detail information, holding only the data relevant for the preview.
 */
public class SheetInfo {

    /**
     * Sets only index and name; both document ordinals and the sheet doc ordinal stay null.
     */
    public static SheetInfo createSheetInfoForHiddenAndEmptySheet(
            int sheetIndex, String sheetName) {
        return new SheetInfo(sheetIndex, null, null, null, null, sheetName);
    }

    /**
     * A hidden sheet keeps its row range but gets no tab-name ordinal and no name.
     */
    public static SheetInfo createSheetInfoForHiddenSheet(int sheetIndex,
            int firstDocOrdinalInSheet, int lastDocOrdinalInSheet) {
        return new SheetInfo(sheetIndex, null, firstDocOrdinalInSheet,
                lastDocOrdinalInSheet, null, null);
    }

    /**
     * A visible sheet uses the one ordinal for first, last and tab name, so for an ordinal of 7
     * all three are 7 until the setters widen the range.
     */
    public static SheetInfo createSheetInfoForVisibleSheet(int sheetIndex,
            int sheetDocOrdinal) {
        return new SheetInfo(sheetIndex, null, sheetDocOrdinal,
                sheetDocOrdinal, sheetDocOrdinal, null);
    }

    /**
     * Creates a SheetInfo with full info about the sheet, both the HTML part (sheetPath) and the part of the document
     * to which it corresponds.
     */
    private SheetInfo(int sheetIndex, String sheetPath,
            Integer firstDocOrdinalInSheet, Integer lastDocOrdinalInSheet,
            Integer sheetDocOrdinal, String sheetName) {
        _sheetPath = sheetPath;
        _firstDocOrdinalInSheet = firstDocOrdinalInSheet;
        _lastDocOrdinalInSheet = lastDocOrdinalInSheet;
        _sheetIndex = sheetIndex;
        _sheetDocOrdinal = sheetDocOrdinal;
        _sheetName = sheetName;
    }

    /**
     * the firstDocOrdinal points to the row denoting the beginning of the sheet; for a hidden and empty sheet it is
     * null
     */
    public Integer getFirstDocOrdinalInSheet() {
        return _firstDocOrdinalInSheet;
    }

    /**
     * the lastDocOrdinal points to the row denoting the end of the sheet; for a hidden and empty sheet it is null
     */
    public Integer getLastDocOrdinalInSheet() {
        return _lastDocOrdinalInSheet;
    }

    /**
     * if the sheet is not hidden, the sheetDocOrdinal will be valid and it will point to the row denoting the sheet tab
     * name if it is hidden, it will be null
     */
    public Integer getSheetDocOrdinal() {
        return _sheetDocOrdinal;
    }

    /**
     * sheet index, relates to the position that sheet has in the file.
     */
    public int getSheetIndex() {
        return _sheetIndex;
    }

    /**
     * sheet name,if exists
     */
    public String getSheetName() {
        return _sheetName;
    }

    /**
     * gets path to the sheet HTML script
     */
    public String getSheetPath() {
        return _sheetPath;
    }

    public void setFirstDocOrdinalInSheet(Integer firstDocOrdinalInSheet) {
        _firstDocOrdinalInSheet = firstDocOrdinalInSheet;
    }

    public void setLastDocOrdinalInSheet(Integer lastDocOrdinalInSheet) {
        _lastDocOrdinalInSheet = lastDocOrdinalInSheet;
    }

    public void setSheetDocOrdinal(Integer sheetDocOrdinal) {
        _sheetDocOrdinal = sheetDocOrdinal;
    }

    /**
     * A null argument throws NullPointerException here, because the field is a primitive int.
     */
    public void setSheetIndex(Integer sheetIndex) {
        _sheetIndex = sheetIndex;
    }

    public void setSheetName(String sheetName) {
        _sheetName = sheetName;
    }

    /**
     * sets path to the sheet HTML script
     */
    public void setSheetPath(String sheetPath) {
        _sheetPath = sheetPath;
    }

    /**
     * The ordinals are Integer so that null can mean a hidden or empty sheet; callers must check
     * for null before unboxing.
     */
    private Integer _firstDocOrdinalInSheet;

    private Integer _lastDocOrdinalInSheet;

    /*
     * row denoting the tab name of a visible sheet; null for hidden sheets
     */
    private Integer _sheetDocOrdinal;

    /**
     * Only the index is always set, since every factory takes it.
     */
    private int _sheetIndex;

    private String _sheetName;

    private String _sheetPath;

}
