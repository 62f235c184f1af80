// Stand-in for the maker's file filter library (filters3): the settings all filters share (those of
// the filter manager).
package org.brarimex.filters3.filterservice;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FilterServiceUtils {

	/** Encoding of translated files; empty keeps the encoding of the source file. */
	public static final String TARGET_ENCODING = "converter.extractor.targetencoding";

	private FilterServiceUtils() {
	}

	public static Map<String, ConfigurationValueHolder> getFiltersSharedConfiguration() {
		Map<String, ConfigurationValueHolder> settings = new LinkedHashMap<>();
		settings.put(TARGET_ENCODING, new ConfigurationValueHolder(ConfigurationTypesEnum.STRING,
				"Target file encoding", "", null, true));
		return settings;
	}
}
