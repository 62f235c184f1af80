// Stand-in for the maker's foundation library (XLIFF model): an element the model needs is not in the file.
package org.brarimex.foundation3.xliff.model;

public class XliffMissingElementException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XliffMissingElementException(String message) {
		super(message);
	}
}
