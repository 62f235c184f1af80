/*
 * Holds the state of background progress bars, keyed by process id, in a
 * BackgroundProgressBarContext fetched through provideContext. setBackgroundProgressBarData
 * records each change twice: once in a queue of pending changes and, for bars still shown, once in
 * a map of current data. createState turns only the queued changes into the map sent to the
 * client. postProcessReading empties the queue after a read, so the next read sends an empty bar
 * map unless new changes have arrived.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.BackgroundProgressBar;
import org.brarimex.editor.wui.elements.BackgroundProgressBarData;
import org.brarimex.editor.wui.services.WuiState;

/**
 * Background progress bars, one per process key. Each change is sent once: after the state is read
 * the pending changes are cleared, while the last data of each bar stays readable through
 * getBackgroundProgressBarData until the bar is hidden.
 */
public class BackgroundProgressBarImpl extends ComplexCacheableElement implements BackgroundProgressBar {

    private static class BackgroundProgressBarContext extends CacheableElementContext {
        /**
         * Latest data of each bar that is currently shown; an entry leaves when a hiding change
         * for its id arrives.
         */
        private final Map<String, BackgroundProgressBarData> _bars = new HashMap<>();
        /**
         * Changes not yet sent, in insertion order. A second change for the same id before a read
         * replaces the first but keeps its position, so only the newest data per bar is sent.
         */
        private final Map<String, BackgroundProgressBarData> _pending = new LinkedHashMap<>();
    }

    private static final String BACKGROUND_PROGRESS_BARS = "backgroundProgressBars";
    private static final String CANCEL_DISABLED = "cancelDisabled";
    private static final String DISPLAY_TEXT = "displayText";
    private static final String ELEMENT_NAME = "backgroundProgressBar";
    private static final String INFINITE = "infinite";
    private static final String PERCENTAGE = "percentage";
    private static final String SHOW_BACKGROUND_PROGRESS_BAR = "showBackgroundProgressBar";

    @Override
    public BackgroundProgressBarData getBackgroundProgressBarData(String id) {
        return provideRealContext()._bars.get(id);
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * A hidden bar is forgotten once its hiding has been queued for the client.
     */
    @Override
    public void setBackgroundProgressBarData(String id, BackgroundProgressBarData data) {
        // Invalidated before the change so that the next read builds a fresh state holding it.
        invalidateState();
        BackgroundProgressBarContext context = provideRealContext();
        // Queued whether the bar is shown or hidden, so a hiding also reaches the client once.
        context._pending.put(id, data);
        if (data.isShowBackgroundProgressBar()) {
            context._bars.put(id, data);
        } else {
            context._bars.remove(id);
        }
    }

    private BackgroundProgressBarContext provideRealContext() {
        return provideContext(BackgroundProgressBarContext.class);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new BackgroundProgressBarContext();
    }

    @Override
    protected WuiState createState() {
        // The insertion order of the pending map carries over: changes to p1 then p2 are sent as
        // p1, p2.
        Map<String, Object> bars = new LinkedHashMap<>();
        for (Map.Entry<String, BackgroundProgressBarData> entry : provideRealContext()._pending.entrySet()) {
            BackgroundProgressBarData data = entry.getValue();
            Map<String, Object> bar = new HashMap<>();
            bar.put(SHOW_BACKGROUND_PROGRESS_BAR, data.isShowBackgroundProgressBar());
            bar.put(DISPLAY_TEXT, data.getDisplayText());
            bar.put(PERCENTAGE, data.getPercentage());
            bar.put(CANCEL_DISABLED, data.isCancelDisabled());
            bar.put(INFINITE, data.isInfinite());
            bars.put(entry.getKey(), bar);
        }
        Map<String, Object> stateMap = new HashMap<>();
        stateMap.put(BACKGROUND_PROGRESS_BARS, bars);
        return new WuiStateImpl(getElementName(), stateMap);
    }

    @Override
    protected boolean postProcessReading() {
        BackgroundProgressBarContext context = provideRealContext();
        // Reports whether the read carried any change; an empty queue means nothing was consumed.
        boolean result = !context._pending.isEmpty();
        context._pending.clear();
        return result;
    }
}
