// Stand-in for the maker's foundation library (XLIFF model): the source of a segment (an XLIFF source
// element, or a mrk of the seg-source in a segmented trans-unit).
package org.brarimex.foundation3.xliff.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;

public class XliffSource extends AbstractXliffContent {

	XliffSource(List<TextHolder> holders, Map<String, String> attributes, String index) {
		super(holders, attributes, index);
	}

	XliffSource(XliffSource other) {
		super(other);
	}

	static XliffSource empty(String index) {
		return new XliffSource(Collections.<TextHolder>emptyList(), Collections.<String, String>emptyMap(), index);
	}

	/** Replaces the content; the attributes stay. */
	public void update(TranslatableContent content) {
		setContent(content);
	}
}
