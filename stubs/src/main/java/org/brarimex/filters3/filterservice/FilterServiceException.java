// Stand-in for the maker's file filter library (filters3): a filter failed to read or write a file.
package org.brarimex.filters3.filterservice;

public class FilterServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public FilterServiceException(String message) {
		super(message);
	}

	public FilterServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
