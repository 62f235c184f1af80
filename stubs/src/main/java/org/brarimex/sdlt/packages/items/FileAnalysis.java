// Stand-in for the maker's library for SDL project packages (sdlt): the counts reported for a
// returned file.
package org.brarimex.sdlt.packages.items;

public class FileAnalysis {

	private int _totalSegmentsCount;

	private int _translatedSegmentsCount;

	private int _wordsCount;

	public int getTotalSegmentsCount() {
		return _totalSegmentsCount;
	}

	public int getTranslatedSegmentsCount() {
		return _translatedSegmentsCount;
	}

	public int getWordsCount() {
		return _wordsCount;
	}

	public void setTotalSegmentsCount(int totalSegmentsCount) {
		_totalSegmentsCount = totalSegmentsCount;
	}

	public void setTranslatedSegmentsCount(int translatedSegmentsCount) {
		_translatedSegmentsCount = translatedSegmentsCount;
	}

	public void setWordsCount(int wordsCount) {
		_wordsCount = wordsCount;
	}
}
