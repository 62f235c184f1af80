/*
 * Holds the request for the connection-modify dialog as a plain bean, with lists kept by reference
 * and readOnly defaulting to false. PcLoadModifyRemoteBlacklistConnectionDialogController rejects
 * a null dialog data, empty locale or id lists and an empty currentBlacklistId.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadModifyRemoteBlacklistConnectionDialogParameter
		extends
			AbstractWuiControllerParameter {

	private List<String> _alreadyAddedBlacklistIds;
	/**
	 * Selects which registry descriptor the dialog shows; it is not checked against
	 * alreadyAddedBlacklistIds.
	 */
	private String _currentBlacklistId;
	private InitDialogData _initDialogData;
	private List<String> _projectTargetLocales;
	/**
	 * Copied into the nested descriptor map rather than the top level of the model.
	 */
	private boolean _readOnly;

	public List<String> getAlreadyAddedBlacklistIds() {
		return _alreadyAddedBlacklistIds;
	}

	public String getCurrentBlacklistId() {
		return _currentBlacklistId;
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

	public void setCurrentBlacklistId(String currentBlacklistId) {
		_currentBlacklistId = currentBlacklistId;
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
