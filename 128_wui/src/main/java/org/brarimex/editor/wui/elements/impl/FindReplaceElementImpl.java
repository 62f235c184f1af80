/*
 * Keeps the find-and-replace dialog's UI state for each element context and turns it into a state
 * map for the web UI. Every public setter writes into the FindReplaceContext obtained through
 * provideContext, mostly into its FindReplaceDataHolder, and then calls invalidateState so the
 * cached state is rebuilt. The two opened-files setters and setMoreOption skip the invalidation
 * when the value is unchanged. createState copies the button flags, dialog configuration, match
 * count and card into nested maps keyed by the constants below. postProcessReading applies a
 * pending refresh once, which hides and zeroes the match count.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.FRDialogCardType;
import org.brarimex.editor.wui.elements.FindReplaceButtonType;
import org.brarimex.editor.wui.elements.FindReplaceButtonsStatus;
import org.brarimex.editor.wui.elements.FindReplaceDialogConfig;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.services.WuiException;

public class FindReplaceElementImpl extends ComplexCacheableElement implements FindReplaceElement {

    /**
     * Upper-case constants such as FIND or REPLACE_ALL are keys inside the nested button map
     * stored under BUTTONS_STATUS; the lower-case ones are keys of the top-level state map or of
     * the configuration map.
     */
    public static final String BUTTONS_STATUS = "buttonStatus";

    public static final String CLEAR_HIGHLIGHTS = "CLEAR_HIGHLIGHTS";

    public static final String CONFIGURATION = "configuration";

    public static final String DIALOG_CARD = "dialogCard";

    public static final String DIRECTION = "direction";

    public static final String ELEMENT_NAME = "findReplace";

    public static final String FIND = "FIND";

    public static final String FIND_WHAT = "findWhat";

    public static final String HIDE_SEARCH_OPENED_FILES = "hideSearchOpenedFiles";

    public static final String HIGHLIGHT_ALL = "HIGHLIGHT_ALL";

    public static final String IGNORE_CASE = "ignoreCase";

    public static final String IGNORE_NON_BREAKING_SPACES = "ignoreNonBreakingSpace";

    public static final String MATCH_COUNT = "matchCount";

    public static final String MORE_OPTION = "moreOption";

    public static final String REPLACE = "REPLACE";

    public static final String REPLACE_ALL = "REPLACE_ALL";

    public static final String REPLACE_WITH = "replaceWith";

    public static final String SEARCH_OPENED_FILES = "searchOpenedFiles";

    public static final String SEARCH_SOURCE = "searchSource";

    public static final String SEARCH_TARGET = "searchTarget";

    public static final String SHOW_MATCH_COUNT = "showMatchCount";

    public static final String USE_REGEX = "useRegex";

    public static final String WHOLE_WORDS_ONLY = "wholeWordsOnly";

    /**
     * Per-context storage: the data holder plus the two opened-files flags, which live here
     * instead of in the holder. Reads and writes of the holder reference are synchronized; the
     * flags are plain fields.
     */
    private class FindReplaceContext extends CacheableElementContext {

        private FindReplaceDataHolder _findReplaceData;

        private boolean _hideSearchOpenedFiles;

        private boolean _searchOpenedFiles;

        /**
         * Starts with a fresh holder, so getFindReplaceData returns a non-null holder from the
         * first read.
         */
        private FindReplaceContext() {
            setFindReplaceData(new FindReplaceDataHolder());
        }

        private synchronized FindReplaceDataHolder getFindReplaceData() {
            return _findReplaceData;
        }

        private boolean isHideSearchOpenedFiles() {
            return _hideSearchOpenedFiles;
        }

        private boolean isSearchOpenedFiles() {
            return _searchOpenedFiles;
        }

        private synchronized void setFindReplaceData(FindReplaceDataHolder findReplaceData) {
            _findReplaceData = findReplaceData;
        }

        private void setHideSearchOpenedFiles(boolean hideSearchOpenedFiles) {
            _hideSearchOpenedFiles = hideSearchOpenedFiles;
        }

        private void setSearchOpenedFiles(boolean searchOpenedFiles) {
            _searchOpenedFiles = searchOpenedFiles;
        }

    }

    /**
     * Mutable dialog data; the configuration and dialog card start as null, the match count at 0
     * and all flags false until a setter runs.
     */
    private class FindReplaceDataHolder {

        private FindReplaceButtonsStatus _buttonsStatus;

        private String _dialogCard;

        private boolean _dialogIsOpened;

        private FindReplaceDialogConfig _findReplaceConfiguration;

        private int _matchCount;

        private boolean _moreOption;

        private boolean _refreshNeeded;

        private boolean _showMatchCount;

        /**
         * Creates the button status object up front, so createState can query it without a null
         * check.
         */
        private FindReplaceDataHolder() {
            setButtonsStatus(new FindReplaceButtonsStatus());
        }

        public boolean isDialogIsOpened() {
            return _dialogIsOpened;
        }

        public boolean isMoreOption() {
            return _moreOption;
        }

        public boolean isRefreshNeeded() {
            return _refreshNeeded;
        }

        public void setDialogIsOpened(boolean dialogIsOpened) {
            _dialogIsOpened = dialogIsOpened;
        }

        public void setMoreOption(boolean moreOption) {
            _moreOption = moreOption;
        }

        private FindReplaceButtonsStatus getButtonsStatus() {
            return _buttonsStatus;
        }

        private String getDialogCard() {
            return _dialogCard;
        }

        private FindReplaceDialogConfig getFindReplaceConfiguration() {
            return _findReplaceConfiguration;
        }

        private int getMatchCount() {
            return _matchCount;
        }

        private boolean isShowMatchCount() {
            return _showMatchCount;
        }

        private void setButtonsStatus(FindReplaceButtonsStatus buttonsStatus) {
            _buttonsStatus = buttonsStatus;
        }

        /**
         * Looks the status object up through the outer element's current context rather than this
         * holder's own field; the two are the same object when this holder is the one stored in
         * that context.
         */
        private void setButtonStatus(FindReplaceButtonType buttonType, boolean enabled) {
            getButtonStatus().setButtonStatus(buttonType, enabled);
        }

        private void setButtonStatusForClearHighlights(boolean enabled) {
            setButtonStatus(FindReplaceButtonType.CLEAR_HIGHLIGHTS, enabled);
        }

        private void setButtonStatusForFind(boolean enabled) {
            setButtonStatus(FindReplaceButtonType.FIND, enabled);
        }

        private void setButtonStatusForHighlightAll(boolean enabled) {
            setButtonStatus(FindReplaceButtonType.HIGHLIGHT_ALL, enabled);
        }

        private void setButtonStatusForReplace(boolean enabled) {
            setButtonStatus(FindReplaceButtonType.REPLACE, enabled);
        }

        private void setButtonStatusForReplaceAll(boolean enabled) {
            setButtonStatus(FindReplaceButtonType.REPLACE_ALL, enabled);
        }

        private void setDialogCard(String dialogCard) {
            _dialogCard = dialogCard;
        }

        private void setFindReplaceConfiguration(FindReplaceDialogConfig findReplaceConfiguration) {
            _findReplaceConfiguration = findReplaceConfiguration;
        }

        private void setMatchCount(int matchCount) {
            _matchCount = matchCount;
        }

        /**
         * Clears the refresh flag; called by postProcessReading once the refresh has been applied.
         */
        private void setRefreshAlreadyDone() {
            _refreshNeeded = false;
        }

        private void setRefreshNeeded() {
            _refreshNeeded = true;
        }

        private void setShowMatchCount(boolean showMatchCount) {
            _showMatchCount = showMatchCount;
        }

        /**
         * Adds to the running count instead of replacing it: a count of 3 updated with 2 gives 5.
         * Only postProcessReading, through setMatchCount(0), resets it.
         */
        private void updateMatchCount(int matchCount) {
            _matchCount = _matchCount + matchCount;
        }

    }

    @Override
    public FindReplaceButtonsStatus getButtonsStatus() {
        // Returns the holder's live status object, so changes a caller makes to it directly do not
        // call invalidateState.
        return provideRealContext().getFindReplaceData().getButtonsStatus();
    }

    /**
     * The card is stored as its toString text and turned back with valueOf, which needs the
     * constant's name; with no card set the stored value is null and valueOf throws a
     * NullPointerException.
     */
    @Override
    public FRDialogCardType getDialogCard() {
        return FRDialogCardType.valueOf(provideRealContext().getFindReplaceData().getDialogCard());
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public FindReplaceDialogConfig getFindReplaceConfiguration() {
        return provideRealContext().getFindReplaceData().getFindReplaceConfiguration();
    }

    @Override
    public int getMatchCount() {
        return provideRealContext().getFindReplaceData().getMatchCount();
    }

    @Override
    public boolean isDialogOpened() {
        FindReplaceDataHolder findReplaceData = provideRealContext().getFindReplaceData();
        return findReplaceData.isDialogIsOpened();
    }

    @Override
    public boolean isHideSearchOpenedFiles() {
        return provideRealContext().isHideSearchOpenedFiles();
    }

    @Override
    public boolean isMoreOptionEnabled() {
        return provideRealContext().getFindReplaceData().isMoreOption();
    }

    @Override
    public boolean isSearchOpenedFiles() {
        return provideRealContext().isSearchOpenedFiles();
    }

    @Override
    public boolean isShowMatchCount() {
        return provideRealContext().getFindReplaceData().isShowMatchCount();
    }

    /**
     * Each button setter changes one flag and always invalidates the state, even when the flag
     * already has that value.
     */
    @Override
    public void setButtonStatusForFind(boolean enabled) {
        provideRealContext().getFindReplaceData().setButtonStatusForFind(enabled);
        invalidateState();
    }

    @Override
    public void setButtonStatusForHighlightAll(boolean enabled) {
        provideRealContext().getFindReplaceData().setButtonStatusForHighlightAll(enabled);
        invalidateState();
    }

    @Override
    public void setButtonStatusForReplace(boolean enabled) {
        provideRealContext().getFindReplaceData().setButtonStatusForReplace(enabled);
        invalidateState();
    }

    @Override
    public void setButtonStatusForReplaceAll(boolean enabled) {
        provideRealContext().getFindReplaceData().setButtonStatusForReplaceAll(enabled);
        invalidateState();
    }

    @Override
    public void setDialogCard(FRDialogCardType dialogCard) {
        // Stores the card as text, so createState can put it into the state map directly.
        provideRealContext().getFindReplaceData().setDialogCard(dialogCard.toString());
        invalidateState();
    }

    @Override
    public void setDialogIsClosed() {
        FindReplaceDataHolder findReplaceData = provideRealContext().getFindReplaceData();
        findReplaceData.setDialogIsOpened(false);
        invalidateState();
    }

    @Override
    public void setDialogIsOpened() {
        FindReplaceDataHolder findReplaceData = provideRealContext().getFindReplaceData();
        findReplaceData.setDialogIsOpened(true);
        invalidateState();
    }

    @Override
    public void setFindReplaceConfiguration(FindReplaceDialogConfig findReplaceConfiguration) {
        // Stores the reference as given; later changes to the same config object appear in the
        // next createState but do not themselves invalidate the state.
        provideRealContext().getFindReplaceData().setFindReplaceConfiguration(findReplaceConfiguration);
        invalidateState();
    }

    /**
     * Invalidates only on an actual change, so repeating the current value does not force a state
     * rebuild; setMoreOption and setSearchOpenedFiles follow the same pattern.
     */
    @Override
    public void setHideSearchOpenedFiles(boolean hideSearchOpenedFiles) {
        boolean oldHideSearchOpenedFiles = provideRealContext().isHideSearchOpenedFiles();
        if (oldHideSearchOpenedFiles != hideSearchOpenedFiles) {
            provideRealContext().setHideSearchOpenedFiles(hideSearchOpenedFiles);
            invalidateState();
        }
    }

    /**
     * The flag drives only the enabled status of the clear-highlights button.
     */
    @Override
    public void setHighlightsExist(boolean highlightsExist) {
        FindReplaceDataHolder findReplaceData = provideRealContext().getFindReplaceData();
        findReplaceData.setButtonStatusForClearHighlights(highlightsExist);
        invalidateState();
    }

    @Override
    public void setMoreOption(boolean moreOption) {
        FindReplaceDataHolder findReplaceDataHolder = provideRealContext().getFindReplaceData();
        if (findReplaceDataHolder.isMoreOption() != moreOption) {
            findReplaceDataHolder.setMoreOption(moreOption);
            invalidateState();
        }
    }

    /**
     * Only marks the refresh; the match count is hidden and zeroed by the next postProcessReading.
     */
    @Override
    public void setRefreshNeeded() {
        provideRealContext().getFindReplaceData().setRefreshNeeded();
        invalidateState();
    }

    @Override
    public void setSearchOpenedFiles(boolean searchOpenedFiles) {
        boolean oldSearchOpenedFiles = provideRealContext().isSearchOpenedFiles();
        if (oldSearchOpenedFiles != searchOpenedFiles) {
            provideRealContext().setSearchOpenedFiles(searchOpenedFiles);
            invalidateState();
        }
    }

    @Override
    public void setShowMatchCount(boolean showMatchCount) {
        provideRealContext().getFindReplaceData().setShowMatchCount(showMatchCount);
        invalidateState();
    }

    /**
     * The argument is a delta added to the stored count; a negative value lowers it.
     */
    @Override
    public void updateMatchCount(int matchCount) {
        provideRealContext().getFindReplaceData().updateMatchCount(matchCount);
        invalidateState();
    }

    /**
     * Used by the holder's setButtonStatus to reach the status object of the current context.
     */
    private FindReplaceButtonsStatus getButtonStatus() {
        return provideRealContext().getFindReplaceData().getButtonsStatus();
    }

    /**
     * Resolves the current context as FindReplaceContext; createNewElementContext supplies
     * instances of this class.
     */
    private FindReplaceContext provideRealContext() {
        return provideContext(FindReplaceContext.class);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new FindReplaceContext();
    }

    /**
     * Builds the state map from the holder. The buttonStatus entry always holds all five button
     * flags, while the configuration entry is added only once a configuration has been set. When
     * the holder is null, a WuiException is thrown instead of a state.
     */
    @Override
    protected WuiStateImpl createState() {
        Map<String, Object> stateMap = new HashMap<>();
        FindReplaceDataHolder dataHolder = provideRealContext().getFindReplaceData();
        if (dataHolder != null) {
            FindReplaceButtonsStatus findReplaceButtonsStatus = dataHolder.getButtonsStatus();
            Map<String, Boolean> buttonsStatus = new HashMap<>();
            buttonsStatus.put(FIND, findReplaceButtonsStatus.isButtonEnabled(FindReplaceButtonType.FIND));
            buttonsStatus.put(REPLACE, findReplaceButtonsStatus.isButtonEnabled(FindReplaceButtonType.REPLACE));
            buttonsStatus.put(REPLACE_ALL, findReplaceButtonsStatus.isButtonEnabled(FindReplaceButtonType.REPLACE_ALL));
            buttonsStatus.put(HIGHLIGHT_ALL, findReplaceButtonsStatus.isButtonEnabled(FindReplaceButtonType.HIGHLIGHT_ALL));
            buttonsStatus.put(CLEAR_HIGHLIGHTS, findReplaceButtonsStatus.isButtonEnabled(FindReplaceButtonType.CLEAR_HIGHLIGHTS));
            stateMap.put(BUTTONS_STATUS, buttonsStatus);
            FindReplaceDialogConfig findReplaceConfiguration = dataHolder.getFindReplaceConfiguration();
            if (findReplaceConfiguration != null) {
                Map<String, Object> configuration = new HashMap<>();
                configuration.put(IGNORE_CASE, findReplaceConfiguration.isIgnoreCase());
                configuration.put(SEARCH_SOURCE, findReplaceConfiguration.isSearchSource());
                configuration.put(SEARCH_TARGET, findReplaceConfiguration.isSearchTarget());
                configuration.put(WHOLE_WORDS_ONLY, findReplaceConfiguration.isWholeWordsOnly());
                configuration.put(USE_REGEX, findReplaceConfiguration.isUseRegex());
                configuration.put(FIND_WHAT, findReplaceConfiguration.getFindWhat());
                configuration.put(REPLACE_WITH, findReplaceConfiguration.getReplaceWith());

                // The boolean direction becomes the text "FORWARD" or "BACKWARD" in the state map.
                boolean directionForward = findReplaceConfiguration.isDirectionForward();
                String direction = null;
                if (directionForward) {
                    direction = "FORWARD";
                } else {
                    direction = "BACKWARD";
                }
                configuration.put(DIRECTION, direction);
                configuration.put(IGNORE_NON_BREAKING_SPACES, findReplaceConfiguration.isIgnoreNonBreakingSpace());
                configuration.put(SEARCH_OPENED_FILES, findReplaceConfiguration.isSearchOpenedFiles());
                // This flag comes from the context, not from the dialog configuration, unlike
                // searchOpenedFiles just above.
                configuration.put(HIDE_SEARCH_OPENED_FILES, isHideSearchOpenedFiles());
                stateMap.put(CONFIGURATION, configuration);
            }
            // showMatchCount is always present, while matchCount is added only when it is true, so
            // a hidden count is left out of the map entirely.
            stateMap.put(SHOW_MATCH_COUNT, dataHolder.isShowMatchCount());
            if (dataHolder.isShowMatchCount()) {
                stateMap.put(MATCH_COUNT, dataHolder.getMatchCount());
            }
            stateMap.put(MORE_OPTION, dataHolder.isMoreOption());
            // The card text is null when no card has been set; it goes into the map as is, since
            // HashMap accepts null values.
            stateMap.put(DIALOG_CARD, dataHolder.getDialogCard());
            return new WuiStateImpl(getElementName(), stateMap);
        }
        throw new WuiException("Not implemented yet");
    }

    /**
     * Applies a pending refresh once: with the flag set and a count of 7 shown, it clears the
     * flag, hides the count, sets it to 0 and returns true. Without a pending refresh it returns
     * false and changes nothing.
     */
    @Override
    protected boolean postProcessReading() {
        boolean modified = false;

        FindReplaceDataHolder findReplaceHolder = provideRealContext().getFindReplaceData();

        if (findReplaceHolder != null && findReplaceHolder.isRefreshNeeded()) {
            findReplaceHolder.setRefreshAlreadyDone();
            findReplaceHolder.setShowMatchCount(false);
            findReplaceHolder.setMatchCount(0);
            modified = true;
        }

        return modified;
    }

}
