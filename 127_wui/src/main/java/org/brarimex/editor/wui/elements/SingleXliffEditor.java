/*
 * Declares the state one XLIFF editor view exchanges with the web UI, as a WuiSubElement. It
 * carries document identity and file path, segment counts and the active, scrolled and closed
 * segment indexes, filter, sorter and search-scope lists, fonts, locales with right-to-left and
 * CJK flags, punctuation settings, spellcheck and formatting switches, and update collections for
 * segments and segment reviews. The active-segment, font and terminology-name setters declare
 * WuiException. Flag-style methods such as setRefreshNeeded and setDocumentTagModeChanged take no
 * argument.
 */
package org.brarimex.editor.wui.elements;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiSubElement;
import org.brarimex.editor.xliff.standalone.DocumentInfo;
import org.brarimex.foundation.locale.Locale;

public interface SingleXliffEditor extends WuiSubElement {

    void activateTab();

    /**
     * Takes a Collection, and getUpdatedSegmentReviews returns one, so reviews are handed over in
     * batches rather than one at a time.
     */
    void addUpdatedSegmentReviews(Collection<WuiSegmentReviewData> segmentReviews);

    void addUpdatedSegments(Collection<WuiSegmentData> segments);

    void clearFindReplaceData();

    /**
     * The active segment is an int index; setActiveSegment sets it together with its
     * ActiveSegmentData and may throw WuiException.
     */
    int getActiveSegment();

    ActiveSegmentData getActiveSegmentData();

    String getDocId();

    List<DocumentInfo> getDocumentsInfo();

    int getFilteredSegmentCount();

    List<XliffEditorFilterItem> getFilters();

    String getLayoutType();

    FontDescriptor getMetadataFont();

    int getNumberOfSegments();

    String getPlaceableRepresentation();

    String getProlongedOperationId();

    int getProlongedOperationPollingCounter();

    RatingsDataHolder getRatingsHolder();

    List<WuiSegmentsRange> getRefreshNeededSegmentsRanges();

    XliffEditorRenderingMode getRenderingMode();

    String getScoreColumnPosition();

    List<XliffEditorFilterItem> getSearchScopes();

    int getSegmentToClose();

    int getSegmentToScroll();

    /**
     * Returns a Boolean rather than a boolean, so unlike the other flags it can be null;
     * setSmallEditorInRenderingMode also takes a Boolean.
     */
    Boolean getSmallEditorInRenderingMode();

    List<XliffEditorFilterItem> getSorters();

    FontDescriptor getSourceFont();

    Locale getSourceLocale();

    WuiPunctuationConfiguration getSourcePunctuationConfiguration();

    /**
     * Uses a get prefix although it returns boolean; setSpellcheckEnabled below is its setter.
     */
    boolean getSpellcheckEnabled();

    TableFilterData getTableFilterData();

    FontDescriptor getTargetFont();

    Locale getTargetLocale();

    WuiPunctuationConfiguration getTargetPunctuationConfiguration();

    Collection<WuiSegmentReviewData> getUpdatedSegmentReviews();

    Collection<WuiSegmentData> getUpdatedSegments();
    
    String getXliffFilePath();

    /**
     * ignoreCursorPosition and ignoreFindReplaceMark take no argument; isIgnoreCursorPosition and
     * isIgnoreFindReplaceMark read the matching flags.
     */
    void ignoreCursorPosition();

    void ignoreFindReplaceMark();

    boolean isActivateTab();

    boolean isApplyWholeSegmentFormating();

    boolean isCapitalizeFirstLetter();

    boolean isColdStartRequested();

    boolean isDeletePlaceableViaBackspace();

    boolean isDocumentTagModeChanged();

    boolean isEnableFormattingActions();

    boolean isHideFormattingActions();

    boolean isIgnoreCursorPosition();

    boolean isIgnoreFindReplaceMark();

    boolean isMergedFilesDecoration();

    boolean isNewTab();

    boolean isRefreshNeeded();

    boolean isRequestAgain();

    boolean isRtlSourceLocale();

    boolean isRtlTargetLocale();

    boolean isShowWhitespace();

    boolean isSourceCJK();

    boolean isTableFiltered();

    boolean isTableHideIdColumn();

    boolean isTableHideScoreColumn();

    boolean isTableHideTableHeader();

    boolean isTargetCJK();

    boolean isTerminologyHighlightOnTyping();

    /**
     * Named request rather than set, and read back through isColdStartRequested.
     */
    void requestColdStart(boolean coldStart);

    void setActiveSegment(int activeSegment, ActiveSegmentData activeSegmentData) throws WuiException;

    void setActiveTransformedSegment(Map<String, Object> activeTransformedSegment);

    void setApplyWholeSegmentFormating(boolean applyWholeSegmentFormating);

    void setCapitalizeFirstLetter(boolean capitalizeFirstLetter);

    void setDeletePlaceableViaBackspace(boolean deletePlaceableViaBackspace);

    void setDocumentsInfo(List<DocumentInfo> documentsInfo);

    void setDocumentTagModeChanged();

    void setEnableFormattingActions(boolean enableFormattingActions);

    void setHideFormattingActions(boolean hideFormattingActions);

    /**
     * One of five setters here that return boolean instead of void; the others are
     * setPlaceableRepresentation, setRenderingMode, setShowWhitespace and setTableHideTableHeader.
     */
    boolean setEnablePunctuation(boolean enablePunctuation);

    void setFilteredSegmentCount(int filteredSegmentCount);

    void setFilters(List<XliffEditorFilterItem> filters);

    void setFonts(FontDescriptor metadataFont, FontDescriptor sourceFont, FontDescriptor targetFont)
            throws WuiException;

    void setLayoutType(String layoutType);

    void setMergedFilesDecoration(boolean mergedFilesDecoration);

    void setNewTab(boolean newTab);

    void setNumberOfSegments(int numberOfSegments);

    boolean setPlaceableRepresentation(String placeableRepresentation);

    /**
     * Takes a boxed Long, so a null interval can be passed.
     */
    void setQueryManagerSyncInterval(Long queryManagerSyncInterval);

    void setQueryManagerUrl(String queryManagerUrl);

    void setRatingsHolder(RatingsDataHolder ratingsHolder);

    void setRefreshNeeded();

    /**
     * Ranges of segments are passed as a list of WuiSegmentsRange and read back with
     * getRefreshNeededSegmentsRanges.
     */
    void setRefreshNeededSegmentsRanges(List<WuiSegmentsRange> refreshNeededSegmentsRanges);

    boolean setRenderingMode(XliffEditorRenderingMode renderingMode);

    /**
     * Sets the request-again flag together with the prolonged operation id and polling counter,
     * which getProlongedOperationId and getProlongedOperationPollingCounter return separately.
     */
    void setRequestAgain(boolean requestAgain, String prolongedOperationId, int pollingCounter);

    void setRtlSourceLocale(boolean rtlSourceLocale);

    void setRtlTargetLocale(boolean rtlTargetLocale);

    void setScoreColumnPosition(String scoreColumnPosition);

    void setSearchScopes(List<XliffEditorFilterItem> searchScopes);

    void setSegmentStatusChanged();

    /**
     * Segment indexes to close and to scroll to are plain ints, like getActiveSegment.
     */
    void setSegmentToClose(int segmentToClose);

    void setSegmentToScroll(int segmentToScroll);

    boolean setShowWhitespace(boolean showWhitespace);

    void setSmallEditorInRenderingMode(Boolean smallEditorInRenderingMode);

    void setSorters(List<XliffEditorFilterItem> sorters);

    void setSourceCJK(boolean sourceCJK);

    void setSourceLocale(Locale sourceLocale);

    void setSourcePunctuationConfiguration(WuiPunctuationConfiguration punctuationConfiguration);

    void setSpellAsYouType(boolean spellAsYouType);

    void setSpellcheckEnabled(boolean spellcheckEnabled);

    void setTableFilterData(TableFilterData tableFilterData);

    void setTableFiltered(boolean tableFiltered);

    void setTableHideIdColumn(boolean tableHideIdColumn);

    void setTableHideScoreColumn(boolean tableHideScoreColumn);

    boolean setTableHideTableHeader(boolean tableHideTableHeader);

    void setTargetCJK(boolean targetCJK);

    void setTargetLocale(Locale targetLocale);

    void setTargetPunctuationConfiguration(WuiPunctuationConfiguration punctuationConfiguration);

    void setTerminologyHighlightOnTyping(boolean terminologyHighlightOnTyping);

    /**
     * Declares WuiException, like setFonts and setActiveSegment.
     */
    void setTerminologyNameMap(Map<String, String> terminologyNameMap) throws WuiException;

    void setXliffFilePath(String xliffFilePath);

    void showFindReplaceData();

    /**
     * This pair of setters is separate from setSpellcheckEnabled and setSpellAsYouType, with the
     * same boolean argument names.
     */
    void setMsOfficeSpellcheckEnabled(boolean spellcheckEnabled);

    void setMsOfficeSpellAsYouType(boolean spellAsYouType);
}
