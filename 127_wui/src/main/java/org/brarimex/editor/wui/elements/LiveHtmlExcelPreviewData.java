/*
 * Adds an optional sheet ordinal and sheet name to the HTML preview data, for spreadsheet
 * previews; every field is final.
 */
package org.brarimex.editor.wui.elements;

public class LiveHtmlExcelPreviewData extends LiveHtmlPreviewData {

	private final Integer _sheetDocOrdinal;

	private final String _sheetName;

	/**
	 * Leaves the sheet ordinal and sheet name null, for previews not tied to one sheet.
	 */
	public LiveHtmlExcelPreviewData( String tickedId, Integer pageStartOrdinal, Integer pageEndOrdinal ) {
		this( tickedId, null, null, pageStartOrdinal, pageEndOrdinal );
	}

	public LiveHtmlExcelPreviewData( String tickedId, Integer sheetDocOrdinal, String sheetName,
			Integer pageStartOrdinal, Integer pageEndOrdinal ) {
		super( tickedId, pageStartOrdinal, pageEndOrdinal );
		_sheetDocOrdinal = sheetDocOrdinal;
		_sheetName = sheetName;
	}

	public Integer getSheetDocOrdinal() {
		return _sheetDocOrdinal;
	}

	public String getSheetName() {
		return _sheetName;
	}
}
