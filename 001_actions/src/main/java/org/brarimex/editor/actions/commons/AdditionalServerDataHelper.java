/*
 * Encodes properties into one string in which each key:value pair is wrapped in @ signs, and
 * parses such strings back into a map to read single properties. From outside, only the sequencer
 * id is written and read, through stringifySequencerId and getSequencerId, which build on create
 * and parse.
 */
package org.brarimex.editor.actions.commons;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.brarimex.editor.commons.utils.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Additional data like the sequencer id is put into a single String in form:
 * &#64;property1:value1&#64;&#64;property2:value2&#64;
 */
public class AdditionalServerDataHelper {

	public static final String SEQUENCER_ID = "sequencerId";
	public static final String VIEW_ADDITIONAL_SERVER_DATA = "additionalServerData";

	private static final String KEY_VALUE_DELIMITER = ":";

	private static final Logger LOG = LoggerFactory.getLogger(AdditionalServerDataHelper.class);

	private static Pattern keyValueSplitter = Pattern.compile(KEY_VALUE_DELIMITER);

	private static final String PROPERTY_DELIMITER = "@";
	private static Pattern propertySplitter = Pattern.compile("(" + PROPERTY_DELIMITER + ")+");

	/**
	 * Throws so that even reflective instantiation fails; all members are static.
	 */
	private AdditionalServerDataHelper() {
		throw new IllegalStateException("Utility class");
	}

	public static String stringifySequencerId(String sequencerId) {
		String sequencerProperty = null;
		if (StringUtils.isNotEmpty(sequencerId)) {
			sequencerProperty = putProperty(SEQUENCER_ID, sequencerId);
		}

		return sequencerProperty;
	}

	public static String getSequencerId(String additionalServerData) {
		return extractProperty(additionalServerData, SEQUENCER_ID);
	}

	private static String create(Map<String, String> map) {
		StringBuilder builder = new StringBuilder();

		for (Map.Entry<String, String> entry : map.entrySet()) {
			builder.append(PROPERTY_DELIMITER);
			builder.append(entry.getKey());
			builder.append(KEY_VALUE_DELIMITER);
			builder.append(entry.getValue());
			builder.append(PROPERTY_DELIMITER);
		}

		return builder.toString();
	}

	private static String extractProperty(String additionalServerData, String propertyName) {
		String sequencerId = null;
		if (additionalServerData != null) {
			Map<String, String> map = parse(additionalServerData);
			sequencerId = map.get(propertyName);
		}

		return sequencerId;
	}

	private static Map<String, String> parse(String additionalServerData) {
		Map<String, String> map = new HashMap<String, String>();

		if (StringUtils.isEmpty(additionalServerData)) {
			return new HashMap<String, String>(0);
		}

		// Removing the leading @ keeps split from yielding an empty first element, which would be
		// logged as a wrong format; Pattern.split drops trailing empty elements anyway.
		if (additionalServerData.startsWith(PROPERTY_DELIMITER)) {
			additionalServerData = additionalServerData.substring(PROPERTY_DELIMITER.length());
		}

		if (additionalServerData.endsWith(PROPERTY_DELIMITER)) {
			additionalServerData = additionalServerData.substring(0,
					additionalServerData.length() - PROPERTY_DELIMITER.length());
		}

		String[] properties = propertySplitter.split(additionalServerData);
		if (properties != null) {
			for (String p : properties) {
				// Pairs without a colon are logged and skipped. A value containing a colon is cut
				// there: "k:a:b" stores k with value a and logs a warning. A repeated key keeps
				// its last value.
				String[] keyValue = keyValueSplitter.split(p);
				if ((keyValue == null) || (keyValue.length < 2)) {
					LOG.error("Wrong format: {}", p);
					continue;
				}
				map.put(keyValue[0], keyValue[1]);
				if (keyValue.length > 2) {
					LOG.warn("Wrong data format, to many values: {}", p);
				}
			}
		} else {
			LOG.error("Wrong format: {}", additionalServerData);
		}

		return map;
	}

	private static String putProperty(String propertyName, String propertyValue) {
		return create(Collections.singletonMap(propertyName, propertyValue));
	}
}
