// Stand-in for the maker's foundation library: the abbreviations of one language, after which a
// full stop does not end a sentence.
package org.brarimex.foundation3.abbreviations;

public class Abbreviations {

	private final String[] _abbreviations;

	public Abbreviations(String[] abbreviations) {
		_abbreviations = abbreviations;
	}

	public String[] getAbbreviations() {
		return _abbreviations;
	}
}
