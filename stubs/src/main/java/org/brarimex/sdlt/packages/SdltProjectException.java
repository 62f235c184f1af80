// Stand-in for the maker's library for SDL project packages (sdlt): a package is not a readable
// project package.
package org.brarimex.sdlt.packages;

public class SdltProjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public SdltProjectException(String message) {
		super(message);
	}

	public SdltProjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
