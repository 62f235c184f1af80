// Stand-in for the maker's library for SDL project packages (sdlt): one bilingual (SDLXLIFF) file
// of a package and its target language.
package org.brarimex.sdlt.packages.items;

public class SdlXliffDescription {

	private final StorableFile _sdlXliffFile;

	private final String _targetLanguageCode;

	public SdlXliffDescription(StorableFile sdlXliffFile, String targetLanguageCode) {
		_sdlXliffFile = sdlXliffFile;
		_targetLanguageCode = targetLanguageCode;
	}

	public StorableFile getSdlXliffFile() {
		return _sdlXliffFile;
	}

	public String getTargetLanguageCode() {
		return _targetLanguageCode;
	}
}
