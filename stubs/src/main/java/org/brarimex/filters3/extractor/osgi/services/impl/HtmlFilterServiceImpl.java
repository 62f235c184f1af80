// Stand-in for the maker's file filter library (filters3): the HTML filter, here only its name and
// file extensions (the stand-in converts no HTML files).
package org.brarimex.filters3.extractor.osgi.services.impl;

import java.util.List;

public class HtmlFilterServiceImpl {

	/** One name per extension, at the same index. */
	public List<String> getPrettyNames() {
		return List.of("HTML", "HTML");
	}

	public List<String> getSupportedExtensions() {
		return List.of("html", "htm");
	}
}
