/*
 * Mutable pair of date strings, kept unparsed and unchecked, which createSearchFilter takes as the
 * creation or modification date bounds.
 */
package org.brarimex.editor.terminologyadmin.services;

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
