/*
 * Element contract that only stores and returns one PDF file preview id.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiElement;

public interface PdfPreviewElement extends WuiElement {

	String getPdfFilePreviewId();

	void setPdfFilePreviewId( String pdfFilePreviewId );
}
