/*
 * Pairs the outcome of one step of a continuous find or replace run with the number of matches
 * counted for it.
 */
package org.brarimex.editor.xliff.services.findreplace;

public class FindReplaceContiniousResult {
	private IteratableProcessorResult _findReplaceResult;
	private int _matchCount;

	/**
	 * Leaves the result null and the count at zero until the setters are called.
	 */
	public FindReplaceContiniousResult() {
	}

	public FindReplaceContiniousResult(IteratableProcessorResult result, int matchCount) {
		setFindReplaceResult(result);
		setMatchCount(matchCount);
	}

	public IteratableProcessorResult getFindReplaceResult() {
		return _findReplaceResult;
	}

	public int getMatchCount() {
		return _matchCount;
	}

	public void setFindReplaceResult(IteratableProcessorResult findReplaceResult) {
		_findReplaceResult = findReplaceResult;
	}

	public void setMatchCount(int matchCount) {
		_matchCount = matchCount;
	}

}
