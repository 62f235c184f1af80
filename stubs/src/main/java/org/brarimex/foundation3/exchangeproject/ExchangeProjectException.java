// Stand-in for the maker's foundation library (project packages): a package cannot be read or written.
package org.brarimex.foundation3.exchangeproject;

public class ExchangeProjectException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExchangeProjectException(String message) {
		super(message);
	}

	public ExchangeProjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
