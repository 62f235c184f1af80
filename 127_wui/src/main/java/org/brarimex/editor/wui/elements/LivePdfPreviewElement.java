/*
 * Contract for the live PDF preview element: it holds a document id, a preview type, an error
 * message, open and close flags, and PDF preview data keyed by integer.
 */
package org.brarimex.editor.wui.elements;

import java.util.Map;

import org.brarimex.editor.wui.services.WuiElement;

public interface LivePdfPreviewElement extends WuiElement {

	String getDocId();

	String getErrorMessage();

	Map<Integer, LivePdfPreviewData> getPreviewData();

	String getPreviewType();

	boolean isAutomaticallyOpenPreview();

	boolean isClosePreview();

	void setAutomaticallyOpenPreview( boolean automaticallyOpenPreview );

	void setClosePreview( boolean closePreview );

	void setDocId( String docId );

	void setErrorMessage( String errorMessage );

	void setPreviewData( Map<Integer, LivePdfPreviewData> previewData );

	void setPreviewType( String previewType );
}
