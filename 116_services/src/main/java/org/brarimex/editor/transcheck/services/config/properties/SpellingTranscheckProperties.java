/*
 * Holds the options of the spelling check and turns the word-ignoring ones into a
 * SpellcheckIgnoreConfiguration. Six ignore flags start true, while the two exclude flags and the
 * fuzzy-term and untranslatable-word flags start false. Each setter stores a value and marks the
 * inherited modified flag only when it differs from the current one, so repeating an identical set
 * does not count as a change.
 */
package org.brarimex.editor.transcheck.services.config.properties;

import org.brarimex.editor.spellcheck.services.SpellcheckIgnoreConfiguration;

public class SpellingTranscheckProperties extends TranscheckTestProperties {

	private boolean _excludeContextMatches;

	private boolean _excludeExactMatches;

	/**
	 * Field initialisers run during construction without going through the setters, so these true
	 * defaults do not set the modified flag.
	 */
	private boolean _ignoreExactTermMatches = true;

	private boolean _ignoreFuzzyTermMatches;

	private boolean _ignoreUntranslatableWords;

	private boolean _ignoreUppercaseWords = true;

	private boolean _ignoreNumberWords = true;

	private boolean _ignoreUrls = true;

	private boolean _ignoreEmails = true;

	private boolean _ignoreFilePaths = true;

	public SpellingTranscheckProperties() {
		super();
	}

	/**
	 * Builds a new configuration object on every call from the eight ignore getters. The two
	 * exclude flags are not copied, so code that needs them must read the getters below. Editing
	 * the returned object does not write back into this one and does not mark it modified.
	 */
	public SpellcheckIgnoreConfiguration getSpellcheckIgnoreConfiguration() {
		SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration = new SpellcheckIgnoreConfiguration();

		spellcheckIgnoreConfiguration.setIgnoreEmails(isIgnoreEmails());
		spellcheckIgnoreConfiguration.setIgnoreExactTermMatches(isIgnoreExactTermMatches());
		spellcheckIgnoreConfiguration.setIgnoreFilePaths(isIgnoreFilePaths());
		spellcheckIgnoreConfiguration.setIgnoreFuzzyTermMatches(isIgnoreFuzzyTermMatches());
		spellcheckIgnoreConfiguration.setIgnoreNumberWords(isIgnoreNumberWords());
		spellcheckIgnoreConfiguration.setIgnoreUntranslatableWords(isIgnoreUntranslatableWords());
		spellcheckIgnoreConfiguration.setIgnoreUppercaseWords(isIgnoreUppercaseWords());
		spellcheckIgnoreConfiguration.setIgnoreUrls(isIgnoreUrls());

		return spellcheckIgnoreConfiguration;
	}

	public boolean isExcludeContextMatches() {
		return _excludeContextMatches;
	}

	public boolean isExcludeExactMatches() {
		return _excludeExactMatches;
	}

	public boolean isIgnoreEmails() {
		return _ignoreEmails;
	}

	public boolean isIgnoreExactTermMatches() {
		return _ignoreExactTermMatches;
	}

	public boolean isIgnoreFilePaths() {
		return _ignoreFilePaths;
	}

	public boolean isIgnoreFuzzyTermMatches() {
		return _ignoreFuzzyTermMatches;
	}

	public boolean isIgnoreNumberWords() {
		return _ignoreNumberWords;
	}

	public boolean isIgnoreUntranslatableWords() {
		return _ignoreUntranslatableWords;
	}

	public boolean isIgnoreUppercaseWords() {
		return _ignoreUppercaseWords;
	}

	public boolean isIgnoreUrls() {
		return _ignoreUrls;
	}

	public final void setExcludeContextMatches(boolean exludeContextMatches) {
		if (exludeContextMatches != _excludeContextMatches) {
			_excludeContextMatches = exludeContextMatches;
			setModified(true);
		}
	}

	public final void setExcludeExactMatches(boolean exludeExactMatches) {
		if (exludeExactMatches != _excludeExactMatches) {
			_excludeExactMatches = exludeExactMatches;
			setModified(true);
		}
	}

	/**
	 * The default here is true. The first call with false is therefore a change and sets the
	 * modified flag, while a later call with true changes the value back and sets it again.
	 */
	public void setIgnoreEmails(boolean ignoreEmails) {
		if (ignoreEmails != _ignoreEmails) {
			_ignoreEmails = ignoreEmails;
			setModified(true);
		}
	}

	/**
	 * Defaults to true. The ignore-exact and ignore-fuzzy switches are independent, and both are
	 * copied into the ignore configuration.
	 */
	public void setIgnoreExactTermMatches(boolean ignoreExactTermMatches) {
		if (ignoreExactTermMatches != _ignoreExactTermMatches) {
			_ignoreExactTermMatches = ignoreExactTermMatches;
			setModified(true);
		}
	}

	public void setIgnoreFilePaths(boolean ignoreFilePaths) {
		if (ignoreFilePaths != _ignoreFilePaths) {
			_ignoreFilePaths = ignoreFilePaths;
			setModified(true);
		}
	}

	/**
	 * Starts false, so passing true is the first change that flags the object modified.
	 */
	public void setIgnoreFuzzyTermMatches(boolean ignoreFuzzyTermMatches) {
		if (ignoreFuzzyTermMatches != _ignoreFuzzyTermMatches) {
			_ignoreFuzzyTermMatches = ignoreFuzzyTermMatches;
			setModified(true);
		}
	}

	public void setIgnoreNumberWords(boolean ignoreNumberWords) {
		if (ignoreNumberWords != _ignoreNumberWords) {
			_ignoreNumberWords = ignoreNumberWords;
			setModified(true);
		}
	}

	public void setIgnoreUntranslatableWords(boolean ignoreUntranslatableWords) {
		if (ignoreUntranslatableWords != _ignoreUntranslatableWords) {
			_ignoreUntranslatableWords = ignoreUntranslatableWords;
			setModified(true);
		}
	}

	public void setIgnoreUppercaseWords(boolean ignoreUppercaseWords) {
		if (ignoreUppercaseWords != _ignoreUppercaseWords) {
			_ignoreUppercaseWords = ignoreUppercaseWords;
			setModified(true);
		}
	}

	public void setIgnoreUrls(boolean ignoreUrls) {
		if (ignoreUrls != _ignoreUrls) {
			_ignoreUrls = ignoreUrls;
			setModified(true);
		}
	}

}
