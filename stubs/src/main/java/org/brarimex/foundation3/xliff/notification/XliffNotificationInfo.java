// Stand-in for the maker's foundation library (XLIFF notification): a progress notification.
package org.brarimex.foundation3.xliff.notification;

public class XliffNotificationInfo {

	private final XliffNotificationTypeEnum _type;

	private final long _time;

	private final Float _percentage;

	private final String _message;

	public XliffNotificationInfo(XliffNotificationTypeEnum type, long time, Float percentage, String message) {
		_type = type;
		_time = time;
		_percentage = percentage;
		_message = message;
	}

	/** How far the work is, 0 to 100; null when unknown. */
	public Float getPercentage() {
		return _percentage;
	}

	@Override
	public String toString() {
		return _type + " " + _percentage + "% at " + _time + (_message == null ? "" : ": " + _message);
	}
}
