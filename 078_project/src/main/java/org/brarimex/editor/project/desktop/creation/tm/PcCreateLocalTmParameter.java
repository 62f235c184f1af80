/*
 * Carries the create-local-TM request from the dialog into PcCreateLocalTmAction. The fields are
 * the parent folder, TM name, locale codes, priority string, read-only flag, dialog id, and ids of
 * TMs already in the project creation dialog.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcCreateLocalTmParameter extends AbstractProgressActionParameter {
	/**
	 * Ids of TMs already in the project creation dialog, used to reject a duplicate URL or
	 * symbolic name. Must not be null when the action runs.
	 */
	private List<String> _alreadyAddedTmIds;

	private String _dialogId;

	/**
	 * Kept as a string and converted to the primary flag by TmPriorityProvider.
	 */
	private String _priority;

	/**
	 * Starts false. It is set only by the warning preprocessor, and once true it lets longProcess
	 * skip the default-location warning.
	 */
	private boolean _proceed;

	private boolean _readOnly;

	private String _sourceLocale;

	private String _targetLocale;

	private String _tmName;

	private String _tmPath;

	public List<String> getAlreadyAddedTmIds() {
		return _alreadyAddedTmIds;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public String getPriority() {
		return _priority;
	}

	public String getSourceLocale() {
		return _sourceLocale;
	}

	public String getTargetLocale() {
		return _targetLocale;
	}

	public String getTmName() {
		return _tmName;
	}

	public String getTmPath() {
		return _tmPath;
	}

	public boolean isProceed() {
		return _proceed;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public void setAlreadyAddedTmIds(List<String> alreadyAddedTmIds) {
		_alreadyAddedTmIds = alreadyAddedTmIds;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setPriority(String priority) {
		_priority = priority;
	}

	public void setProceed(boolean proceed) {
		_proceed = proceed;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}

	public void setSourceLocale(String sourceLocale) {
		_sourceLocale = sourceLocale;
	}

	public void setTargetLocale(String targetLocale) {
		_targetLocale = targetLocale;
	}

	public void setTmName(String tmName) {
		_tmName = tmName;
	}

	public void setTmPath(String tmPath) {
		_tmPath = tmPath;
	}
}
