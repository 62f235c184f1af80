// Stand-in for the maker's foundation library (XLIFF placeables): content that cannot be built.
package org.brarimex.foundation3.xliff.placeables;

public class XliffTranslatableContentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XliffTranslatableContentException(String message) {
		super(message);
	}
}
