// Stand-in for the maker's foundation library: XML text helpers.
package org.brarimex.foundation3.xml;

import org.apache.commons.lang3.StringEscapeUtils;

public final class XmlUtils {

	private XmlUtils() {
	}

	/** Replaces the predefined entities and numeric character references with their characters. */
	@SuppressWarnings("deprecation")
	public static String decodeXmlEntities(String text) {
		return text == null ? null : StringEscapeUtils.unescapeXml(text);
	}
}
