/*
 * Keeps one-shot data for the live HTML preview in each element context and serves it as a state
 * map. Setters store values in the context and invalidate the cached state. createState sends
 * either the stored values or, when closePreview is set, an all-empty close message. After the
 * state has been read, postProcessReading clears every field that still holds a value, so each
 * preview, error or close request is delivered once.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.LiveHtmlPreviewData;
import org.brarimex.editor.wui.elements.LiveHtmlPreviewElement;
import org.brarimex.editor.wui.services.WuiState;

public class LiveHtmlPreviewElementImpl extends ComplexCacheableElement implements LiveHtmlPreviewElement {

    protected static final String AUTOMATICALLY_OPEN_PREVIEW = "automaticallyOpenPreview";

    protected static final String CLOSE_PREVIEW = "closePreview";

    protected static final String DOC_ID = "docID";

    protected static final String ELEMENT_NAME = "liveHtmlPreview";

    protected static final String ERROR_MESSAGE = "errorMessage";

    protected static final String PREVIEW_DATA = "previewData";

    protected static final String PREVIEW_TYPE = "previewType";

    /**
     * Plain fields with no synchronization, read and written directly by the outer element.
     */
    private class LiveHtmlPreviewElementContext extends CacheableElementContext {

        private boolean automaticallyOpenPreview;

        private boolean closePreview;

        private String docId;

        private String errorMessage;

        private Map<Integer, LiveHtmlPreviewData> previewData;

        private String previewType;
    }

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
    public Map<Integer, LiveHtmlPreviewData> getPreviewData() {
        return provideRealContext().previewData;
    }

    @Override
    public String getPreviewType() {
        return provideRealContext().previewType;
    }

    @Override
    public boolean isAutomaticallyOpenPreview() {
        return provideRealContext().automaticallyOpenPreview;
    }

    @Override
    public boolean isClosePreview() {
        return provideRealContext().closePreview;
    }

    @Override
    public void setAutomaticallyOpenPreview(boolean automaticallyOpenPreview) {
        invalidateState();
        provideRealContext().automaticallyOpenPreview = automaticallyOpenPreview;
    }

    @Override
    public void setClosePreview(boolean closePreview) {
        invalidateState();
        provideRealContext().closePreview = closePreview;
    }

    @Override
    public void setDocId(String docId) {
        invalidateState();
        provideRealContext().docId = docId;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        provideRealContext().errorMessage = errorMessage;
        invalidateState();
    }

    /**
     * Stores the caller's map itself, keyed by Integer; createState puts this same map into the
     * state.
     */
    @Override
    public void setPreviewData(Map<Integer, LiveHtmlPreviewData> htmlsInfo) {
        invalidateState();
        provideRealContext().previewData = htmlsInfo;
    }

    @Override
    public void setPreviewType(String previewType) {
        invalidateState();
        provideRealContext().previewType = previewType;
    }

    private LiveHtmlPreviewElementContext provideRealContext() {
        return provideContext(LiveHtmlPreviewElementContext.class);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new LiveHtmlPreviewElementContext();
    }

    /**
     * A close request takes priority: every data field is sent as null and
     * automaticallyOpenPreview as false, even when values are stored, so the client gets only the
     * close signal.
     */
    @Override
    protected WuiState createState() {
        Map<String, Object> stateMap = new HashMap<>();
        if (isClosePreview()) {
            stateMap.put(DOC_ID, null);
            stateMap.put(PREVIEW_TYPE, null);
            stateMap.put(PREVIEW_DATA, null);
            stateMap.put(ERROR_MESSAGE, null);
            stateMap.put(AUTOMATICALLY_OPEN_PREVIEW, false);
            stateMap.put(CLOSE_PREVIEW, true);
        } else {
            stateMap.put(DOC_ID, getDocId());
            stateMap.put(PREVIEW_TYPE, getPreviewType());
            stateMap.put(PREVIEW_DATA, getPreviewData());
            stateMap.put(ERROR_MESSAGE, getErrorMessage());
            stateMap.put(AUTOMATICALLY_OPEN_PREVIEW, isAutomaticallyOpenPreview());
            stateMap.put(CLOSE_PREVIEW, false);
        }
        return new WuiStateImpl(getElementName(), stateMap);
    }

    /**
     * Resets each field that still carries a value and reports whether any did; every reset goes
     * through a setter and so invalidates the state again. Example: after a state with docId "d1"
     * and a preview type has been read, both are cleared and true is returned, and a second call
     * finds nothing and returns false.
     */
    @Override
    protected boolean postProcessReading() {
        boolean result = false;

        // isNotEmpty means an empty docId is left as it is and does not count as a change; the
        // same holds for the error message below.
        if (StringUtils.isNotEmpty(getDocId())) {
            setDocId(null);
            result = true;
        }

        if (getPreviewType() != null) {
            setPreviewType(null);
            result = true;
        }

        if (StringUtils.isNotEmpty(getErrorMessage())) {
            setErrorMessage(null);
            result = true;
        }

        if (getPreviewData() != null) {
            setPreviewData(null);
            result = true;
        }

        if (isAutomaticallyOpenPreview()) {
            setAutomaticallyOpenPreview(false);
            result = true;
        }

        if (isClosePreview()) {
            setClosePreview(false);
            result = true;
        }

        return result;
    }
}
