/*
 * Extends the iteration step result with the text that was found, the replacement applied to it,
 * and the position of the match.
 */
package org.brarimex.editor.xliff.services.findreplace;

public class FindReplaceResult extends IteratableProcessorResult {

	private String _appliedReplacement;

	private String _foundMatch;

	private IndexCursorPosition _position;

	/**
	 * Protected, so only this package and subclasses create results. Every field starts null until
	 * its setter is called.
	 */
	protected FindReplaceResult() {
	}

	public String getAppliedReplacement() {
		return _appliedReplacement;
	}

	public String getFoundMatch() {
		return _foundMatch;
	}

	public IndexCursorPosition getPosition() {
		return _position;
	}

	public void setAppliedReplacement(String appliedReplacement) {
		_appliedReplacement = appliedReplacement;
	}

	public void setFoundMatch(String foundMatch) {
		_foundMatch = foundMatch;
	}

	public void setPosition(IndexCursorPosition position) {
		_position = position;
	}

}
