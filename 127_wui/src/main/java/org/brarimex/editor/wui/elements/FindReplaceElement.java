/*
 * Contract for the find/replace dialog element: it carries the dialog's FindReplaceDialogConfig,
 * the card shown, open or closed state, button enablement, the match count and whether to show it,
 * and flags for more options, highlights and searching opened files. Open and closed state is set
 * through two argument-free calls rather than one boolean.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiElement;

public interface FindReplaceElement extends WuiElement {

    public FindReplaceButtonsStatus getButtonsStatus();

    public FRDialogCardType getDialogCard();

    public FindReplaceDialogConfig getFindReplaceConfiguration();

    public int getMatchCount();

    public boolean isDialogOpened();

    public boolean isHideSearchOpenedFiles();

    public boolean isMoreOptionEnabled();

    public boolean isSearchOpenedFiles();

    public boolean isShowMatchCount();

    /**
     * Per-button setters exist only for find, highlight all, replace and replace all; there is no
     * setter here for close or clear highlights.
     */
    public void setButtonStatusForFind(boolean enabled);

    public void setButtonStatusForHighlightAll(boolean enabled);

    public void setButtonStatusForReplace(boolean enabled);

    public void setButtonStatusForReplaceAll(boolean enabled);

    public void setDialogCard(FRDialogCardType dialogCard);

    public void setDialogIsClosed();

    public void setDialogIsOpened();

    public void setFindReplaceConfiguration(
        FindReplaceDialogConfig findReplaceConfiguration);

    public void setHideSearchOpenedFiles(boolean hideSearchOpenedFiles);

    public void setHighlightsExist(boolean highlightsExist);

    public void setMoreOption(boolean moreOption);

    public void setRefreshNeeded();

    public void setSearchOpenedFiles(boolean searchOpenedFiles);

    public void setShowMatchCount(boolean showMatchCount);

    public void updateMatchCount(int matchCount);
}
