/*
 * Keeps two copies of a translation-memory lookup result for one table: a stored set (segments,
 * active segment, concordance flag, fonts) in plain fields, and a shown set held in UWuiElement
 * and UWuiGroup wrappers. showSegments and showSearchSegments always fill the shown set, and copy
 * into the stored set only when store is true. createState turns the shown set into a map of font
 * definition, busy flag, table rows and search options, adding each part only when its group
 * passes isValidState. postProcessReading then clears the modified marks and, unless a lookup is
 * still busy, the refresh flag. Table rows come from the parent's TM table view service.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.preferences.services.items.DifferenceHighlightOption;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmTableServiceConfiguration;
import org.brarimex.editor.wui.commons.elements.FontHolder;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.commons.services.impl.SimpleCacheableElement;
import org.brarimex.editor.wui.elements.SingleTmLookup;
import org.brarimex.editor.wui.elements.UWuiElement;
import org.brarimex.editor.wui.elements.UWuiGroup;
import org.brarimex.editor.wui.elements.UWuiSingleElementGroup;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.XliffTmSegment;

public class SingleTmLookupImpl extends SimpleCacheableElement
                                implements SingleTmLookup {

    /**
     * Key under which createState puts the busy flag.
     */
    private static final String GROUP_BUSY_INDICATOR = "waitForTmData";

    protected static final String GROUP_SEARCH_OPTIONS = "searchOptions";

    /**
     * Top-level key for the rows map; VIEW_TM_SEGMENTS and VIEW_TM_ACTIVE_SEGMENT are keys inside
     * that nested map, and VIEW_SEARCH_STRING is the key inside the GROUP_SEARCH_OPTIONS map.
     */
    protected static final String GROUP_SEGMENTS = "segments";

    protected static final String VIEW_SEARCH_STRING = "tmSearchString";

    protected static final String VIEW_TM_ACTIVE_SEGMENT = "activeSegment";

    protected static final String VIEW_TM_SEGMENTS = "tmSegments";

    private EditorLayoutConfigurationItem _editorItem;

    private String _id;

    /**
     * Set by setRefreshNeeded and cleared only in postProcessReading when the busy indicator is
     * off. While true, each group's isValidState override returns true (the segments group only
     * when not busy), so the next state carries every part.
     */
    private boolean _refreshNeeded;

    private final UWuiGroup _searchOptions;

    private final UWuiElement<String> _searchString;

    private final UWuiGroup _segments;

    private final UWuiSingleElementGroup<Boolean> _showBusyIndicator;

    /**
     * Shown fonts, indexed source, target, other columns; the override also reports valid while a
     * refresh is pending, so fonts are resent after setRefreshNeeded.
     */
    private final UWuiSingleElementGroup<FontHolder> _shownFontHolder = new UWuiSingleElementGroup<FontHolder>() {

        @Override
        public boolean isValidState() {
            return (super.isValidState() || isRefreshNeeded());
        }
    };

    /**
     * Shown segments and the shown active segment both join the _segments group, and
     * processSegments checks only that group, not the single elements.
     */
    private final UWuiElement<List<XliffTmSegment>> _shownSegments;

    private final UWuiElement<XliffSegment> _shownXliffSegment;

    private Locale _sourceLocale;

    /**
     * Stored fonts have no group, so they never enter the state directly; they reach the view only
     * when copied into the shown holder.
     */
    private FontHolder _storedFontHolder;

    /**
     * Last result passed with store=true; setStoredFonts compares it with the shown list to decide
     * whether the shown fonts follow.
     */
    private List<XliffTmSegment> _storedSegments;

    private XliffSegment _storedXliffSegment;

    private Locale _targetLocale;

    private TmProjectConfigurationItem _tmItem;

    private TmLookupTableImpl _parent;

    /**
     * Picks the table mode in processSegments: true builds concordance rows, false builds rows
     * compared with the shown active segment.
     */
    private boolean _shownConcordanceSearch;

    private boolean _storedConcordanceSearch;

    public SingleTmLookupImpl(String id, TmLookupTableImpl tmLookupTableImpl) {
        // Groups are built before the elements that join them, because each UWuiElement takes its
        // group in its constructor. The segments group is valid on its own check or a pending
        // refresh, but never while the busy indicator is on, so old rows are not resent during a
        // lookup.
        _segments = new UWuiGroup() {

            @Override
            public boolean isValidState() {
                return (super.isValidState() || isRefreshNeeded())
                        && !isShowBusyIndicator();
            }
        };
        _shownSegments = new UWuiElement<List<XliffTmSegment>>(_segments);
        _shownXliffSegment = new UWuiElement<XliffSegment>(_segments);

        _showBusyIndicator = new UWuiSingleElementGroup<Boolean>() {

            @Override
            public boolean isValidState() {
                return (super.isValidState() || isRefreshNeeded());
            }
        };

        _searchOptions = new UWuiGroup() {

            @Override
            public boolean isValidState() {
                return (super.isValidState() || isRefreshNeeded());
            }
        };
        _searchString = new UWuiElement<String>(_searchOptions);

        setId(id);
        setParent(tmLookupTableImpl);
        // Key order source, target, otherColumns fixes indices 0, 1 and 2, read by the font
        // getters and written by setShownFonts and setStoredFonts.
        setShownFontHolderValue(new FontHolder(new String[] { "source", "target",
                "otherColumns" }));
        setStoredFontHolder(new FontHolder(new String[] { "source", "target",
                "otherColumns" }));
        // Shown state starts as an empty row list, busy off and an empty search string.
        setShownSegmentsValue(new ArrayList<XliffTmSegment>());
        setShowBusyIndicatorValue(false);
        setSearchStringValue("");
    }

    @Override
    public EditorLayoutConfigurationItem getEditorItem() {
        return _editorItem;
    }

    @Override
    public String getElementName() {
        return null;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getSearchString() {
        return getSearchStringValue();
    }

    @Override
    public FontDescriptor getShownMetadataFont() {
        return getShownFontHolderValue().getFonts()[2];
    }

    @Override
    public List<XliffTmSegment> getShownSegments() {
        return getShownSegmentsValue();
    }

    @Override
    public FontDescriptor getShownSourceFont() {
        return getShownFontHolderValue().getFonts()[0];
    }

    @Override
    public FontDescriptor getShownTargetFont() {
        return getShownFontHolderValue().getFonts()[1];
    }

    @Override
    public XliffSegment getShownXliffSegment() {
        return getShownXliffSegmentValue();
    }

    @Override
    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    @Override
    public FontDescriptor getStoredMetadataFont() {
        return getStoredFontHolder().getFonts()[2];
    }

    @Override
    public List<XliffTmSegment> getStoredSegments() {
        return getStoredSegmentsInternal();
    }

    @Override
    public FontDescriptor getStoredSourceFont() {
        return getStoredFontHolder().getFonts()[0];
    }

    @Override
    public FontDescriptor getStoredTargetFont() {
        return getStoredFontHolder().getFonts()[1];
    }

    @Override
    public XliffSegment getStoredXliffSegment() {
        return getStoredXliffSegmentInternal();
    }

    @Override
    public Locale getTargetLocale() {
        return _targetLocale;
    }

    @Override
    public boolean isRefreshNeeded() {
        return _refreshNeeded;
    }

    @Override
    public boolean isShowBusyIndicator() {
        return isShowBusyIndicatorValue();
    }

    @Override
    public boolean isShownConcordanceSearch() {
        return _shownConcordanceSearch;
    }

    @Override
    public boolean isStoredConcordanceSearch() {
        return _storedConcordanceSearch;
    }

    @Override
    public void setEditorItem(EditorLayoutConfigurationItem editorItem) {
        _editorItem = editorItem;
    }

    @Override
    public void setRefreshNeeded() {
        // Nothing else is marked here; the flag acts through the isValidState overrides on the
        // next createState.
        _refreshNeeded = true;
    }

    @Override
    public void setSearchString(String searchString) {
        setSearchStringValue(searchString);
    }

    @Override
    public void setShowBusyIndicator(boolean show) {
        setShowBusyIndicatorValue(show);
    }

    @Override
    public void setShownFonts(FontDescriptor sourceFont,
            FontDescriptor targetFont, FontDescriptor metadataFont)
            throws WuiException {
        // updateFonts reports whether anything changed; only then is the shown font group marked
        // modified, so an identical font set leaves that mark as it was.
        if (getShownFontHolderValue().updateFonts(new FontDescriptor[] {
                sourceFont, targetFont, metadataFont })) {
            getShownFontHolder().setModified(true);
        }
    }

    @Override
    public void setSourceLocale(Locale locale) {
        _sourceLocale = locale;
    }

    @Override
    public void setStoredFonts(FontDescriptor sourceFont,
            FontDescriptor targetFont, FontDescriptor metadataFont)
            throws WuiException {
        // Stored fonts always take the new values. Shown fonts follow only while the shown list
        // equals the stored one by List.equals, that is while the table still shows the stored
        // result rather than a later unstored lookup; with no stored result (null) the shown fonts
        // stay unchanged.
        getStoredFontHolder().updateFonts(new FontDescriptor[] { sourceFont,
                targetFont, metadataFont });
        if ((getStoredSegments() != null)
                && getStoredSegments().equals(getShownSegments())) {
            setShownFonts(sourceFont, targetFont, metadataFont);
        }
    }

    @Override
    public void setTargetLocale(Locale locale) {
        _targetLocale = locale;
    }

    @Override
    public void setTmItem(TmProjectConfigurationItem tmItem) {
        // The TM item is read only in processSegments, where it goes into the table service
        // configuration.
        invalidateState();
        _tmItem = tmItem;
    }

    @Override
    public void showSearchSegments(List<XliffTmSegment> tmSegments,
            boolean store) {
        // With store=true the search result becomes the stored result in concordance mode and the
        // stored fonts are pushed into the shown fonts; the stored active segment keeps its
        // previous value.
        if (store) {
            setStoredSegmentsInternal(tmSegments);
            setStoredConcordanceSearch(true);
            setShownFonts(getStoredSourceFont(), getStoredTargetFont(),
                    getStoredMetadataFont());
        }
        showSearchSegmentsInternal(tmSegments);
    }

    @Override
    public void showSegments(List<XliffTmSegment> tmSegments,
            XliffSegment activeSegment, boolean store) {
        // With store=true the result, its active segment and non-concordance mode are stored and
        // the shown fonts reset to the stored ones; with store=false only the shown copy changes,
        // so a later setStoredFonts leaves shown fonts alone unless the lists happen to be equal.
        if (store) {
            setStoredSegmentsInternal(tmSegments);
            setStoredXliffSegmentInternal(activeSegment);
            setStoredConcordanceSearch(false);
            setShownFonts(getStoredSourceFont(), getStoredTargetFont(),
                    getStoredMetadataFont());
        }
        showSegmentsInternal(tmSegments, activeSegment);
    }

    private TmLookupTableImpl getParent() {
        return _parent;
    }

    private UWuiGroup getSearchOptions() {
        return _searchOptions;
    }

    private UWuiElement<String> getSearchStringInternal() {
        return _searchString;
    }

    private String getSearchStringValue() {
        return getSearchStringInternal().getValue();
    }

    private UWuiGroup getSegmentsInternal() {
        return _segments;
    }

    private UWuiSingleElementGroup<Boolean> getShowBusyIndicatorInternal() {
        return _showBusyIndicator;
    }

    private UWuiSingleElementGroup<FontHolder> getShownFontHolder() {
        return _shownFontHolder;
    }

    private FontHolder getShownFontHolderValue() {
        return getShownFontHolder().getValue();
    }

    private UWuiElement<List<XliffTmSegment>> getShownSegmentsInternal() {
        return _shownSegments;
    }

    private List<XliffTmSegment> getShownSegmentsValue() {
        return getShownSegmentsInternal().getValue();
    }

    private UWuiElement<XliffSegment> getShownXliffSegmentInternal() {
        return _shownXliffSegment;
    }

    private XliffSegment getShownXliffSegmentValue() {
        return getShownXliffSegmentInternal().getValue();
    }

    private FontHolder getStoredFontHolder() {
        return _storedFontHolder;
    }

    private List<XliffTmSegment> getStoredSegmentsInternal() {
        return _storedSegments;
    }

    private XliffSegment getStoredXliffSegmentInternal() {
        return _storedXliffSegment;
    }

    private TmProjectConfigurationItem getTmItem() {
        return _tmItem;
    }

    private boolean isShowBusyIndicatorValue() {
        return getShowBusyIndicatorInternal().getValue();
    }

    private void processBusyIndicator(Map<String, Object> stateView) {
        if (getShowBusyIndicatorInternal().isValidState()) {
            stateView.put(GROUP_BUSY_INDICATOR, isShowBusyIndicatorValue());
        }
    }

    /**
     * The font definition enters the state only when the shown font group passes its validity
     * check.
     */
    private void processFonts(Map<String, Object> stateView) {
        if (getShownFontHolder().isValidState()) {
            stateView.put("fontDefinition",
                    getShownFontHolderValue().getState());
        }
    }

    /**
     * Search options go in as a nested map that holds only the search string.
     */
    private void processSearchOptions(Map<String, Object> stateView) {
        if (getSearchOptions().isValidState()) {
            Map<String, Object> searchOptions = new HashMap<String, Object>();
            processSearchString(searchOptions);
            stateView.put(GROUP_SEARCH_OPTIONS, searchOptions);
        }
    }

    private void processSearchString(Map<String, Object> searchOptions) {
        searchOptions.put(VIEW_SEARCH_STRING, getSearchStringValue());
    }

    /**
     * While busy, an empty row list is sent so the table is emptied. That case is tested through
     * the busy indicator's group first because the segments group itself is invalid while busy.
     * Otherwise rows are built only when the segments group is valid.
     */
    private void processSegments(Map<String, Object> stateView) {
        if (getShowBusyIndicatorInternal().isValidState()
                && isShowBusyIndicatorValue()) {
            Map<String, Object> segments = new HashMap<String, Object>();
            segments.put(VIEW_TM_SEGMENTS, new ArrayList<Object>());
            stateView.put(GROUP_SEGMENTS, segments);
        } else if (getSegmentsInternal().isValidState()) {
            Map<String, Object> segments = new HashMap<String, Object>();

            List<XliffTmSegment> segmentList = getShownSegmentsValue();

            // A fresh configuration is built on each call; in concordance mode it carries only the
            // TM item, in the other mode also the shown active segment.
            TmTableServiceConfiguration config = new TmTableServiceConfiguration();
            config.setTmItem(getTmItem());

            String differenceHighlightOption = null;

            if (isShownConcordanceSearch()) {
                List<Object> tmSegment = getParent().getTmTableViewService()
                        .createTableListConcordanceMode(segmentList, config);

                segments.put(VIEW_TM_SEGMENTS, tmSegment);
            } else {
                // The active segment given to the table is the shown one, matching the shown
                // segment list.
                config.setActiveSegment(getShownXliffSegmentValue());

                // A far-east source locale always gets character-level highlighting, e.g.
                // "characters" even when the editor option is WORDS_BASED; for other or null
                // locales the editor item's option decides, so an editor item must be set on that
                // path.
                if (getSourceLocale() != null && getSourceLocale().isFarEast()) {
                    differenceHighlightOption = "characters";
                } else {
                    DifferenceHighlightOption option = getEditorItem().getDifferenceHighlightOption();
                    switch (option) {
                    case WORDS_BASED:
                        differenceHighlightOption = "words";
                        break;
                    case CHARACTERS_BASED:
                        differenceHighlightOption = "characters";
                        break;
                    default:
                        // Any option beyond the two handled values fails the whole state build
                        // with IllegalArgumentException.
                        throw new IllegalArgumentException(
                                String.format("Option: %s is not valid.",
                                        option));
                    }
                }

                List<Object> tmSegment = getParent().getTmTableViewService()
                        .createTableList(segmentList, config, differenceHighlightOption);
                segments.put(VIEW_TM_SEGMENTS, tmSegment);

                // The active segment's source text with whitespace is added only when an active
                // segment is shown; the concordance branch never sets this key.
                if (getShownXliffSegmentValue() != null) {
                    String activeSegment = getShownXliffSegmentValue()
                            .getSource().getTextWithWhite();
                    segments.put(VIEW_TM_ACTIVE_SEGMENT, activeSegment);
                }
            }
            stateView.put(GROUP_SEGMENTS, segments);
        }
    }

    private void setId(String id) {
        _id = id;
    }

    private void setParent(TmLookupTableImpl parent) {
        _parent = parent;
    }

    private void setSearchStringValue(String searchString) {
        getSearchStringInternal().setValue(searchString);
    }

    private void setShowBusyIndicatorValue(boolean show) {
        getShowBusyIndicatorInternal().setValue(show);
    }

    private void setShownConcordanceSearch(boolean concordance) {
        _shownConcordanceSearch = concordance;
    }

    private void setShownFontHolderValue(FontHolder fontHolder) {
        getShownFontHolder().setValue(fontHolder);
    }

    private void setShownSegmentsValue(List<XliffTmSegment> tmSegments) {
        getShownSegmentsInternal().setValue(tmSegments);
    }

    private void setShownXliffSegmentValue(XliffSegment activeSegment) {
        getShownXliffSegmentInternal().setValue(activeSegment);
    }

    private void setStoredConcordanceSearch(boolean concordance) {
        if (_storedConcordanceSearch != concordance) {
            _storedConcordanceSearch = concordance;
        }
    }

    private void setStoredFontHolder(FontHolder fontHolder) {
        _storedFontHolder = fontHolder;
    }

    private void setStoredSegmentsInternal(List<XliffTmSegment> tmSegments) {
        _storedSegments = tmSegments;
    }

    private void setStoredXliffSegmentInternal(XliffSegment activeSegment) {
        _storedXliffSegment = activeSegment;
    }

    /**
     * Switches the table to concordance mode and hides the busy indicator; the shown active
     * segment is kept but unused in that mode.
     */
    private void showSearchSegmentsInternal(List<XliffTmSegment> tmSegments) {
        setShownSegmentsValue(tmSegments);
        setShownConcordanceSearch(true);
        setShowBusyIndicatorValue(false);
    }

    private void showSegmentsInternal(List<XliffTmSegment> tmSegments,
            XliffSegment activeSegment) {
        setShownSegmentsValue(tmSegments);
        setShownXliffSegmentValue(activeSegment);
        setShownConcordanceSearch(false);
        setShowBusyIndicatorValue(false);
    }

    @Override
    protected WuiStateImpl createState() {
        // Each step adds its key only when its group passes validity, so a state may hold any
        // subset of fontDefinition, waitForTmData, segments and searchOptions.
        Map<String, Object> stateView = new HashMap<String, Object>();
        processFonts(stateView);
        processBusyIndicator(stateView);
        processSegments(stateView);
        processSearchOptions(stateView);

        return new WuiStateImpl(getElementName(), stateView);
    }

    /**
     * Modified marks are cleared only on groups whose validity check passes. The refresh flag
     * survives while busy: after setRefreshNeeded, a busy lookup sends waitForTmData with empty
     * rows and keeps the flag; once showSegments turns busy off, the next state resends every
     * group and only then is the flag cleared.
     */
    @Override
    protected boolean postProcessReading() {
        if (getShownFontHolder().isValidState()) {
            getShownFontHolder().setModified(false);
        }

        if (getShowBusyIndicatorInternal().isValidState()) {
            getShowBusyIndicatorInternal().setModified(false);
        }

        if (getSearchOptions().isValidState()) {
            getSearchOptions().setModified(false);
        }

        if (getSegmentsInternal().isValidState()) {
            getSegmentsInternal().setModified(false);
        }

        if (!isShowBusyIndicatorValue()) {
            _refreshNeeded = false;
        }

        return true;
    }
}
