package org.brarimex.editor.tmadmin.services;

/**
 * Holds both ends as plain strings; nothing here parses, validates or orders them, and either end
 * may be left null.
 */
public class DateRange {

	private String _fromDate;

	private String _toDate;

	/**
	 * @return the fromDate
	 */
	public String getFromDate() {
		return _fromDate;
	}

	/**
	 * @return the toDate
	 */
	public String getToDate() {
		return _toDate;
	}

	/**
	 * @param fromDate the fromDate to set
	 */
	public void setFromDate(String fromDate) {
		_fromDate = fromDate;
	}

	/**
	 * @param toDate the toDate to set
	 */
	public void setToDate(String toDate) {
		_toDate = toDate;
	}
}
