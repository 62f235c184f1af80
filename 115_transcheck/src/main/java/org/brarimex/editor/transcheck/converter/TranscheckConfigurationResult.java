/*
 * Holds a rule file path that is fixed once built, or null after the no-argument constructor, for
 * TranscheckConfigConverter.updateItem.
 */
package org.brarimex.editor.transcheck.converter;

public class TranscheckConfigurationResult {
	private final String _ruleFilePath;

	public TranscheckConfigurationResult() {
		this(null);
	}

	public TranscheckConfigurationResult(String ruleFilePath) {
		_ruleFilePath = ruleFilePath;
	}

	public String getRuleFilePath() {
		return _ruleFilePath;
	}
}
