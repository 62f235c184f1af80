// Stand-in for the maker's foundation library (XLIFF notification): the work was stopped by a listener.
package org.brarimex.foundation3.xliff.notification;

public class XliffNotificationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XliffNotificationException(String message) {
		super(message);
	}
}
