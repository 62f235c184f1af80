// Stand-in for the maker's foundation library (XLIFF model): dates as XLIFF 1.2 writes them (xsd:dateTime, UTC).
package org.brarimex.foundation3.xliff.model;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

final class XliffDates {

	private XliffDates() {
	}

	static String format(Date date) {
		return date == null ? null : date.toInstant().toString();
	}

	static Date parse(String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		try {
			return Date.from(Instant.parse(value));
		} catch (DateTimeParseException e) {
			try {
				return Date.from(OffsetDateTime.parse(value).toInstant());
			} catch (DateTimeParseException e2) {
				return null;
			}
		}
	}
}
