/*
 * Holds the inputs of a glossary connection test that can reuse a registered descriptor's url.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcTestModifiedTmgrServerConnectionParameter extends AbstractProgressActionParameter {

	private String _currentGlossaryId;

	private String _dialogId;

	/**
	 * This and the target code must pass Locale.checkLocale, or the test fails without connecting.
	 */
	private String _glossarySourceLocale;

	private String _glossaryTargetLocale;

	/**
	 * Must be non-empty even when the stored url is used instead.
	 */
	private String _url;

	public String getCurrentGlossaryId() {
		return _currentGlossaryId;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public String getGlossarySourceLocale() {
		return _glossarySourceLocale;
	}

	public String getGlossaryTargetLocale() {
		return _glossaryTargetLocale;
	}

	public String getUrl() {
		return _url;
	}

	public void setCurrentGlossaryId(String currentGlossaryId) {
		_currentGlossaryId = currentGlossaryId;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setGlossarySourceLocale(String glossarySourceLocale) {
		_glossarySourceLocale = glossarySourceLocale;
	}

	public void setGlossaryTargetLocale(String glossaryTargetLocale) {
		_glossaryTargetLocale = glossaryTargetLocale;
	}

	public void setUrl(String url) {
		_url = url;
	}
}
