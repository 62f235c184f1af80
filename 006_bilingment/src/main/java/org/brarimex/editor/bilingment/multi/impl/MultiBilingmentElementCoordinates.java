/*
 * Immutable triple that locates one element: its ordinal across all merged documents, the index of
 * the document holding it, and its ordinal within that document, as built by
 * MultiBilingmentElementMapper.
 */
package org.brarimex.editor.bilingment.multi.impl;

public class MultiBilingmentElementCoordinates {

	private int _documentElementOrdinal;
	private int _documentIndex;
	private int _multiBilingmentOrdinal;

	public MultiBilingmentElementCoordinates(int multiBilingmentOrdinal, int documentIndex,
											 int documentElementOrdinal) {
		_multiBilingmentOrdinal = multiBilingmentOrdinal;
		_documentIndex = documentIndex;
		_documentElementOrdinal = documentElementOrdinal;
	}

	public int getDocumentElementOrdinal() {
		return _documentElementOrdinal;
	}

	public int getDocumentIndex() {
		return _documentIndex;
	}

	public int getMultiBilingmentOrdinal() {
		return _multiBilingmentOrdinal;
	}
}
