/*
 * Holds a live PDF preview's document id, preview type, preview data keyed by Integer, error
 * message and open/close flags in a per-element LivePdfPreviewElementContext, and turns them into
 * a WuiStateImpl named "livePdfPreview". Getters and setters read and write the context's fields,
 * and every setter also calls invalidateState(). createState copies the current fields into a
 * key/value map. postProcessReading resets each field to its null or false value and reports
 * whether anything changed.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.LivePdfPreviewData;
import org.brarimex.editor.wui.elements.LivePdfPreviewElement;
import org.brarimex.editor.wui.services.WuiState;

public class LivePdfPreviewElementImpl extends ComplexCacheableElement implements LivePdfPreviewElement {

    protected static final String AUTOMATICALLY_OPEN_PREVIEW = "automaticallyOpenPreview";

    protected static final String CLOSE_PREVIEW = "closePreview";

    protected static final String DOC_ID = "docID";

    protected static final String ELEMENT_NAME = "livePdfPreview";

    protected static final String ERROR_MESSAGE = "errorMessage";

    protected static final String PREVIEW_DATA = "previewData";

    protected static final String PREVIEW_TYPE = "previewType";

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
    public Map<Integer, LivePdfPreviewData> getPreviewData() {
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

    @Override
    public void setPreviewData(Map<Integer, LivePdfPreviewData> pdfsInfo) {
        invalidateState();
        provideRealContext().previewData = pdfsInfo;
    }

    @Override
    public void setPreviewType(String previewType) {
        invalidateState();
        provideRealContext().previewType = previewType;
    }

    /**
     * The fields live on the context returned here, not on the element itself;
     * createNewElementContext supplies this context subclass.
     */
    private LivePdfPreviewElementContext provideRealContext() {
        return provideContext(LivePdfPreviewElementContext.class);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new LivePdfPreviewElementContext();
    }

    @Override
    protected WuiState createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();
        // When closePreview is set, the stored values are ignored. The map carries nulls,
        // automaticallyOpenPreview false and closePreview true, so a close state holds no preview
        // content.
        if (isClosePreview()) {
            stateMap.put(DOC_ID, null);
            stateMap.put(PREVIEW_TYPE, null);
            stateMap.put(PREVIEW_DATA, null);
            stateMap.put(ERROR_MESSAGE, null);
            stateMap.put(AUTOMATICALLY_OPEN_PREVIEW, false);
            stateMap.put(CLOSE_PREVIEW, true);
        } else {
            // Otherwise each stored value is copied as is. closePreview is written as false
            // because this branch only runs when the flag is false.
            stateMap.put(DOC_ID, getDocId());
            stateMap.put(PREVIEW_TYPE, getPreviewType());
            stateMap.put(PREVIEW_DATA, getPreviewData());
            stateMap.put(ERROR_MESSAGE, getErrorMessage());
            stateMap.put(AUTOMATICALLY_OPEN_PREVIEW, isAutomaticallyOpenPreview());
            stateMap.put(CLOSE_PREVIEW, false);
        }
        return new WuiStateImpl(getElementName(), stateMap);
    }

    @Override
    protected boolean postProcessReading() {
        // Returns true when at least one field held a non-default value and was reset. The checks
        // are independent, so one call clears every field; for example, docId "A" plus
        // closePreview true both get reset and the result is true. Each setter used here also
        // calls invalidateState().
        boolean result = false;
        // An empty docId or errorMessage counts as already cleared and is left unchanged.
        // previewType and previewData are reset whenever they are not null, even if they are
        // empty.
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

    /**
     * Per-element storage for every value. The defaults, false and null, match what
     * postProcessReading restores.
     */
    private class LivePdfPreviewElementContext extends CacheableElementContext {

        private boolean automaticallyOpenPreview;

        private boolean closePreview;

        private String docId;

        private String errorMessage;

        /**
         * The map reference given to setPreviewData is stored and placed into the state map as the
         * same reference.
         */
        private Map<Integer, LivePdfPreviewData> previewData;

        private String previewType;
    }
}
