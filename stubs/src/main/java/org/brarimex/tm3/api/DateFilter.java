// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): DateFilter.
package org.brarimex.tm3.api;

import java.util.Date;

/**
 * A date range; an open end is null.
 */
public class DateFilter {

    private Date _startDate;

    private Date _endDate;

    public Date getStartDate() {
        return _startDate;
    }

    public void setStartDate(Date startDate) {
        _startDate = startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(Date endDate) {
        _endDate = endDate;
    }

    /** True when the time lies in the range; a null time passes only an unbounded range. */
    public boolean accepts(Date date) {
        if (date == null) {
            return _startDate == null && _endDate == null;
        }
        return (_startDate == null || !date.before(_startDate)) && (_endDate == null || !date.after(_endDate));
    }
}
