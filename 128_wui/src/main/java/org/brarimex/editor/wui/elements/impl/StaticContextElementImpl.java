/*
 * Keeps window-level values for one element in a per-element context: a document id, an error
 * message, a URL to open, and flags for opening a preview and turning a window on. It exposes
 * these values as a WuiState named staticContext. Every setter invalidates the state
 * unconditionally before writing, with no change check. After a read, postProcessReading clears
 * all four emitted values, which makes them one-shot. docId is neither emitted nor cleared.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.StaticContextElement;
import org.brarimex.editor.wui.services.WuiState;

public class StaticContextElementImpl extends ComplexCacheableElement implements
                StaticContextElement {

    /**
     * Plain fields read and written directly by the outer element without locking; the booleans
     * start false and the strings null.
     */
    private class StaticContextElementContext extends CacheableElementContext {
        private boolean automaticallyOpenPreview;

        private String docId;

        private String errorMessage;

        private boolean turnWindowOn;

        private String urlToOpen;
    }

    protected static final String AUTOMATICALLY_OPEN_PREVIEW = "automaticallyOpenPreview";

    protected static final String ELEMENT_NAME = "staticContext";

    protected static final String ERROR_MESSAGE = "errorMessage";

    protected static final String TURN_WINDOW_ON = "turnWindowOn";

    protected static final String URL_TO_OPEN = "urlToOpen";

    @Override
    public String getDocId() {
        return provideRealContext().docId;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getErrorMessage() {
        return provideRealContext().errorMessage;
    }

    @Override
    public String getUrlToOpen() {
        return provideRealContext().urlToOpen;
    }

    @Override
    public boolean isAutomaticallyOpenPreview() {
        return provideRealContext().automaticallyOpenPreview;
    }

    @Override
    public boolean isTurnWindowOn() {
        return provideRealContext().turnWindowOn;
    }

    @Override
    public void setAutomaticallyOpenPreview(boolean automaticallyOpenPreview) {
        // Invalidation happens even when the new value equals the current one.
        invalidateState();
        provideRealContext().automaticallyOpenPreview = automaticallyOpenPreview;
    }

    @Override
    public void setDocId(String docId) {
        invalidateState();
        provideRealContext().docId = docId;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        invalidateState();
        provideRealContext().errorMessage = errorMessage;
    }

    @Override
    public void setTurnWindowOn(boolean turnWindowOn) {
        invalidateState();
        provideRealContext().turnWindowOn = turnWindowOn;
    }

    @Override
    public void setUrlToOpen(String urlToOpen) {
        invalidateState();
        provideRealContext().urlToOpen = urlToOpen;
    }

    private StaticContextElementContext provideRealContext() {
        return provideContext(StaticContextElementContext.class);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new StaticContextElementContext();
    }

    @Override
    protected WuiState createState() {
        // docId is left out of the map; the error message and URL may be mapped to null.
        Map<String, Object> stateMap = new HashMap<String, Object>();
        stateMap.put(AUTOMATICALLY_OPEN_PREVIEW, isAutomaticallyOpenPreview());
        stateMap.put(ERROR_MESSAGE, getErrorMessage());
        stateMap.put(TURN_WINDOW_ON, isTurnWindowOn());
        stateMap.put(URL_TO_OPEN, getUrlToOpen());

        return new WuiStateImpl(getElementName(), stateMap);
    }

    @Override
    protected boolean postProcessReading() {
        // Each clear goes through its setter, so every reset invalidates the state again; result
        // becomes true if at least one value was cleared. Example: with turnWindowOn true and the
        // rest unset, only that flag is cleared and true is returned.
        boolean result = false;

        if (isTurnWindowOn()) {
            setTurnWindowOn(false);
            result = true;
        }

        // A URL that StringUtils.isNotEmpty rejects stays as it is and does not count toward the
        // result; the error message below follows the same rule.
        if (StringUtils.isNotEmpty(getUrlToOpen())) {
            setUrlToOpen(null);
            result = true;
        }

        if (isAutomaticallyOpenPreview()) {
            setAutomaticallyOpenPreview(false);
            result = true;
        }

        if (StringUtils.isNotEmpty(getErrorMessage())) {
            setErrorMessage(null);
            result = true;
        }

        return result;
    }
}
