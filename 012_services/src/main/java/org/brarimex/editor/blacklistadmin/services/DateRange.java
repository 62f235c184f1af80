/*
 * Mutable pair of dates kept as plain strings. Both are null until set, and nothing checks their
 * format or order.
 */
package org.brarimex.editor.blacklistadmin.services;

public class DateRange {

	private String _fromDate;
	private String _toDate;

	public String getFromDate() {
		return _fromDate;
	}

	public String getToDate() {
		return _toDate;
	}

	public void setFromDate(String fromDate) {
		_fromDate = fromDate;
	}

	public void setToDate(String toDate) {
		_toDate = toDate;
	}
}
