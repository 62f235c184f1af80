/*
 * Status bar element that keeps a shown TU count and a total TU count in its context and sends
 * them as a single text value. Setters call invalidateState() before writing, createState() joins
 * the two counts with a slash, and postProcessReading() always returns true.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.TmAdminStatusBar;

public class TmAdminStatusBarImpl extends ComplexCacheableElement implements TmAdminStatusBar {

    /**
     * Inner context that holds the two counts. Both start at 0, so a bar that has never been set
     * renders 0/0.
     */
    private class TmAdminStatusBarContext extends CacheableElementContext {

        private long _shownTuCount;
        private long _totalTuCount;

        public long getShownTuCount() {
            return _shownTuCount;
        }

        public void setShownTuCount(long shownTuCount) {
            _shownTuCount = shownTuCount;
        }

        private long getTotalTuCount() {
            return _totalTuCount;
        }

        private void setTotalTuCount(long totalTuCount) {
            _totalTuCount = totalTuCount;
        }
    }

    private static final String ELEMENT_NAME = "tmAdminStatusBar";
    private static final String SEPARATOR = "/";

    private static final String VIEW_TOTAL_SEGMENTS = "totalSegments";

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public long getShownTuCount() {
        TmAdminStatusBarContext realContext = provideRealContext();
        return realContext.getShownTuCount();
    }

    @Override
    public long getTotalTuCount() {
        TmAdminStatusBarContext realContext = provideRealContext();
        return realContext.getTotalTuCount();
    }

    @Override
    public void setShownTuCount(long shownTuCount) {
        invalidateState();
        TmAdminStatusBarContext realContext = provideRealContext();
        realContext.setShownTuCount(shownTuCount);
    }

    @Override
    public void setTotalTuCount(long totalTuCount) {
        invalidateState();
        TmAdminStatusBarContext realContext = provideRealContext();
        realContext.setTotalTuCount(totalTuCount);
    }

    private TmAdminStatusBarContext provideRealContext() {
        return provideContext(TmAdminStatusBarContext.class);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new TmAdminStatusBarContext();
    }

    @Override
    protected WuiStateImpl createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();
        // Example: a shown count of 25 and a total of 1200 give 25/1200. The counts are not
        // validated, so a shown count above the total is sent as it is.
        StringBuilder builder = new StringBuilder();
        builder.append(getShownTuCount());
        builder.append(SEPARATOR);
        builder.append(getTotalTuCount());

        // The StringBuilder itself is stored as the value, not a String built from it.
        stateMap.put(VIEW_TOTAL_SEGMENTS, builder);

        return new WuiStateImpl(getElementName(), stateMap);
    }

    /**
     * Always reports true, although this element has no one-shot values to clear.
     */
    @Override
    protected boolean postProcessReading() {
        return true;
    }
}
