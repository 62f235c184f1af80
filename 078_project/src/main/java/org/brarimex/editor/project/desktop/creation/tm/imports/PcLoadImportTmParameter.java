/*
 * Carries the request data for PcLoadImportTmController: the dialog init data, the already-added
 * and primary TM ids, and the project source and target locale codes. Getters and setters store
 * and return the values as given, with no checks; the controller's checkParams does all
 * validation.
 */
package org.brarimex.editor.project.desktop.creation.tm.imports;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadImportTmParameter extends AbstractWuiControllerParameter {

	/**
	 * Resolved through the registry; only ids with valid local descriptors reach the model's "tms"
	 * list, though the full list is also echoed back.
	 */
	private List<String> _alreadyAddedTmIds;

	private InitDialogData _initDialogData;

	/**
	 * Only checked for null, then passed to the model unchanged.
	 */
	private List<String> _primaryTmIds;

	/**
	 * Locale code string, checked with Locale.checkLocale but never converted to a Locale object.
	 */
	private String _projectSourceLocale;

	/**
	 * Must be non-empty, and every entry must pass Locale.checkLocale.
	 */
	private List<String> _projectTargetLocales;

	public List<String> getAlreadyAddedTmIds() {
		return _alreadyAddedTmIds;
	}

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public List<String> getPrimaryTmIds() {
		return _primaryTmIds;
	}

	public String getProjectSourceLocale() {
		return _projectSourceLocale;
	}

	public List<String> getProjectTargetLocales() {
		return _projectTargetLocales;
	}

	public void setAlreadyAddedTmIds(List<String> alreadyAddedTmIds) {
		_alreadyAddedTmIds = alreadyAddedTmIds;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}

	public void setPrimaryTmIds(List<String> primaryTmIds) {
		_primaryTmIds = primaryTmIds;
	}

	public void setProjectSourceLocale(String projectSourceLocale) {
		_projectSourceLocale = projectSourceLocale;
	}

	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		_projectTargetLocales = projectTargetLocales;
	}

}
