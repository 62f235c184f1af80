/*
 * Carries the import-dialog request data as a plain bean; fields stay null until their setters
 * run, and the lists are stored by reference, not copied. PcLoadImportBlacklistController rejects
 * a null dialog data, a null id list and a null or empty locale list.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.imports;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadImportBlacklistParameter extends
		AbstractWuiControllerParameter {

	private List<String> _alreadyAddedBlacklistIds;

	private InitDialogData _initDialogData;

	private List<String> _projectTargetLocales;

	public List<String> getAlreadyAddedBlacklistIds() {
		return _alreadyAddedBlacklistIds;
	}

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public List<String> getProjectTargetLocales() {
		return _projectTargetLocales;
	}

	public void setAlreadyAddedBlacklistIds(
			List<String> alreadyAddedBlacklistIds) {
		_alreadyAddedBlacklistIds = alreadyAddedBlacklistIds;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}

	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		_projectTargetLocales = projectTargetLocales;
	}

}
