/*
 * Holds the request for the local-blacklist dialog as a plain bean; lists are kept by reference,
 * and readOnly defaults to false. PcLoadModifyLocalBlacklistController requires blacklistId,
 * initDialogData and alreadyAddedBlacklistIds to be non-null and projectTargetLocales to be
 * non-empty.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadModifyLocalBlacklistParameter extends
		AbstractWuiControllerParameter {

	private List<String> _alreadyAddedBlacklistIds;
	/**
	 * Key used to look up the blacklist descriptor in the registry.
	 */
	private String _blacklistId;
	private InitDialogData _initDialogData;
	private List<String> _projectTargetLocales;
	/**
	 * Passed through to the model as the dialog's overall read-only state.
	 */
	private boolean _readOnly;

	public List<String> getAlreadyAddedBlacklistIds() {
		return _alreadyAddedBlacklistIds;
	}

	public String getBlacklistId() {
		return _blacklistId;
	}

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public List<String> getProjectTargetLocales() {
		return _projectTargetLocales;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public void setAlreadyAddedBlacklistIds(
			List<String> alreadyAddedBlacklistIds) {
		_alreadyAddedBlacklistIds = alreadyAddedBlacklistIds;
	}

	public void setBlacklistId(String blacklistId) {
		_blacklistId = blacklistId;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}

	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		_projectTargetLocales = projectTargetLocales;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}
}
