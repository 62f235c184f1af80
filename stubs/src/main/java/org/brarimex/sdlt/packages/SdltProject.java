// Stand-in for the maker's library for SDL project packages (sdlt): what a project package holds:
// its name, source language and the bilingual files.
package org.brarimex.sdlt.packages;

import org.brarimex.sdlt.packages.items.SdlXliffExchangeableItem;

public class SdltProject {

	private final String _projectName;

	private final SdlXliffExchangeableItem _sdlxliffItem;

	private final String _sourceLanguageCode;

	SdltProject(String projectName, String sourceLanguageCode, SdlXliffExchangeableItem sdlxliffItem) {
		_projectName = projectName;
		_sourceLanguageCode = sourceLanguageCode;
		_sdlxliffItem = sdlxliffItem;
	}

	public String getProjectName() {
		return _projectName;
	}

	public SdlXliffExchangeableItem getSdlxliffItem() {
		return _sdlxliffItem;
	}

	public String getSourceLanguageCode() {
		return _sourceLanguageCode;
	}
}
