/*
 * Immutable pairing of an XliffDocumentHolder with a save flag, both set once in the constructor.
 */
package org.brarimex.editor.xliff.services;

public class ClosingFileDescriptor {

	private final boolean _save;

	private final XliffDocumentHolder _xliff;

	public ClosingFileDescriptor(XliffDocumentHolder xliff, boolean save) {
		_save = save;
		_xliff = xliff;
	}

	public XliffDocumentHolder getXliff() {
		return _xliff;
	}

	public boolean isSave() {
		return _save;
	}

}
