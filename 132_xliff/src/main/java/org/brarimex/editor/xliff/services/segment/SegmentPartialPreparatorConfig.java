/*
 * Flags that choose what to refresh, taken by SegmentPreparatorService.refreshActiveSegments. All
 * four flags start false, so each refresh must be turned on explicitly with its setter.
 */
package org.brarimex.editor.xliff.services.segment;

public class SegmentPartialPreparatorConfig {

    /**
     * Independent of the three specific flags; setting it here does not change any of them.
     */
    private boolean _fullRefresh;

    private boolean _refreshGlossary;

    private boolean _refreshTm;

    private boolean _refreshTranscheck;

    public boolean isFullRefresh() {
        return _fullRefresh;
    }

    public boolean isRefreshGlossary() {
        return _refreshGlossary;
    }

    public boolean isRefreshTm() {
        return _refreshTm;
    }

    public boolean isRefreshTranscheck() {
        return _refreshTranscheck;
    }

    public void setFullRefresh(boolean fullRefresh) {
        _fullRefresh = fullRefresh;
    }

    public void setRefreshGlossary(boolean refreshGlossary) {
        _refreshGlossary = refreshGlossary;
    }

    public void setRefreshTm(boolean refreshTm) {
        _refreshTm = refreshTm;
    }

    public void setRefreshTranscheck(boolean refreshTranscheck) {
        _refreshTranscheck = refreshTranscheck;
    }
}
