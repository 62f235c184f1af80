/*
 * Bean filled from the dialog request for ResizeFindReplaceDialogController, which validates it in
 * checkParam and then copies its values into the layout and find/replace configuration items.
 */
package org.brarimex.editor.xliff.mvc.findreplace;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class ResizeFindReplaceDialogParam extends AbstractXliffControllerParameters {

    /**
     * Expected to be "FIND" or "REPLACE"; it is upper-cased before the enum lookup, and other
     * values only log a warning during validation.
     */
    private String _dialogCard;
    /**
     * Must be exactly "forward" or "backward", or validation throws.
     */
    private String _direction;
    private boolean _ignoreCase;
    private boolean _ignoreNonBreakingSpace;
    /**
     * Stored as given in the layout item, but applied to the live dialog only when greater than
     * zero; the same holds for _minWidth.
     */
    private int _minHeight;
    private int _minWidth;
    /**
     * Passed straight to the element and the configuration item, not through the dialog config.
     */
    private boolean _moreOption;
    /**
     * Must not be null; an empty string is accepted, and the same holds for _searchText.
     */
    private String _replacementText;
    private boolean _searchOpenedFiles;
    /**
     * Must parse as SOURCE, TARGET or BOTH, and is turned into the item's separate source and
     * target flags.
     */
    private String _searchScope;
    private String _searchText;
    private boolean _useRegex;
    private boolean _wholeWordsOnly;

    public String getDialogCard() {
        return _dialogCard;
    }

    public String getDirection() {
        return _direction;
    }

    public int getMinHeight() {
        return _minHeight;
    }

    public int getMinWidth() {
        return _minWidth;
    }

    public String getReplacementText() {
        return _replacementText;
    }

    public String getSearchScope() {
        return _searchScope;
    }

    public String getSearchText() {
        return _searchText;
    }

    public boolean isIgnoreCase() {
        return _ignoreCase;
    }

    public boolean isIgnoreNonBreakingSpace() {
        return _ignoreNonBreakingSpace;
    }

    public boolean isMoreOption() {
        return _moreOption;
    }

    public boolean isSearchOpenedFiles() {
        return _searchOpenedFiles;
    }

    public boolean isUseRegex() {
        return _useRegex;
    }

    public boolean isWholeWordsOnly() {
        return _wholeWordsOnly;
    }

    public void setDialogCard(String dialogCard) {
        this._dialogCard = dialogCard;
    }

    public void setDirection(String direction) {
        this._direction = direction;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this._ignoreCase = ignoreCase;
    }

    public void setIgnoreNonBreakingSpace(boolean ignoreNonBreakingSpace) {
        this._ignoreNonBreakingSpace = ignoreNonBreakingSpace;
    }

    public void setMinHeight(int minHeight) {
        this._minHeight = minHeight;
    }

    public void setMinWidth(int minWidth) {
        this._minWidth = minWidth;
    }

    public void setMoreOption(boolean moreOption) {
        this._moreOption = moreOption;
    }

    public void setReplacementText(String replacementText) {
        this._replacementText = replacementText;
    }

    public void setSearchOpenedFiles(boolean searchOpenedFiles) {
        this._searchOpenedFiles = searchOpenedFiles;
    }

    public void setSearchScope(String searchScope) {
        this._searchScope = searchScope;
    }

    public void setSearchText(String searchText) {
        this._searchText = searchText;
    }

    public void setUseRegex(boolean useRegex) {
        this._useRegex = useRegex;
    }

    public void setWholeWordsOnly(boolean wholeWordsOnly) {
        this._wholeWordsOnly = wholeWordsOnly;
    }

}
