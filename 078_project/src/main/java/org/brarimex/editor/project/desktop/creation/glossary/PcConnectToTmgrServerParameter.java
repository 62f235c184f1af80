/*
 * Plain bean carrying one connect request's inputs as strings, lists and a flag. It has no checks
 * of its own; the action's checkParameter validates it and longProcess converts the locale codes.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcConnectToTmgrServerParameter extends AbstractProgressActionParameter {
	/**
	 * Registry ids of glossaries already chosen; must be non-null, and may be empty when none are
	 * chosen.
	 */
	private List<String> _alreadyAddedGlossaryIds;

	private String _dialogId;

	/**
	 * Raw locale codes, validated with Locale.checkLocale and turned into Locale values with
	 * Locale.makeLocale.
	 */
	private String _glossarySourceLocale;

	private String _glossaryTargetLocale;

	private String _name;

	private String _projectSourceLocale;

	/**
	 * Must hold at least one valid code.
	 */
	private List<String> _projectTargetLocales;

	/**
	 * Passed unchanged into the created HTTP descriptor.
	 */
	private boolean _readOnly;

	private String _url;

	public List<String> getAlreadyAddedGlossaryIds() {
		return _alreadyAddedGlossaryIds;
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

	public String getName() {
		return _name;
	}

	public String getProjectSourceLocale() {
		return _projectSourceLocale;
	}

	public List<String> getProjectTargetLocales() {
		return _projectTargetLocales;
	}

	public String getUrl() {
		return _url;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public void setAlreadyAddedGlossaryIds(List<String> alreadyAddedGlossaryIds) {
		_alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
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

	public void setName(String name) {
		_name = name;
	}

	public void setProjectSourceLocale(String projectSourceLocale) {
		_projectSourceLocale = projectSourceLocale;
	}

	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		_projectTargetLocales = projectTargetLocales;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}

	public void setUrl(String url) {
		_url = url;
	}
}
