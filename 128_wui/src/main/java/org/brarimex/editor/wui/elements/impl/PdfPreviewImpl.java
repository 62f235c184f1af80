/*
 * Holds a single PDF preview id in a per-element context and exposes it as a state named
 * "pdfPreview" with one key. Setting the id calls invalidateState() first. postProcessReading
 * clears nothing and returns false, so the id stays in the context until it is set again.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.PdfPreviewElement;
import org.brarimex.editor.wui.services.WuiState;

public class PdfPreviewImpl extends ComplexCacheableElement implements PdfPreviewElement {
    
    private static final String ELEMENT_NAME = "pdfPreview";
    
    protected static final String PDF_PREVIEW_ID = "pdfPreviewId";
    
    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getPdfFilePreviewId() {
        return provideRealContext().pdfPreviewId;
    }

    @Override
    public void setPdfFilePreviewId(String id) {
        invalidateState();
        provideRealContext().pdfPreviewId = id;
    }

    private PdfPreviewContext provideRealContext() {
        return provideContext(PdfPreviewContext.class);
    }
    
    @Override
    protected CacheableElementContext createNewElementContext() {
        return new PdfPreviewContext();
    }

    @Override
    protected WuiState createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();
        // Reads the context field directly, so a null id is put into the map as null.
        stateMap.put(PDF_PREVIEW_ID, provideRealContext().pdfPreviewId);
        return new WuiStateImpl(getElementName(), stateMap);
    }

    @Override
    protected boolean postProcessReading() {
        // No value is reset here, so the same id appears in every state built afterwards.
        return false;
    }

    private class PdfPreviewContext extends CacheableElementContext {

        private String pdfPreviewId;

    }
}
