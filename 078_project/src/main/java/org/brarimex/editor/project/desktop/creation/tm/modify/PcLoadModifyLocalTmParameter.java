/*
 * Carries the request data for PcLoadModifyLocalTmController: the id of the TM to show, the dialog
 * init data, the already-added and primary TM ids, the project locale codes and a read-only flag.
 * Values are stored and returned as given, with no checks. The controller's checkParameters
 * validates every field except readOnly.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadModifyLocalTmParameter extends AbstractWuiControllerParameter {

	private List<String> _alreadyAddedTmIds;

	private InitDialogData _initDialogData;

	/**
	 * May include tmId itself; the controller ignores that entry when marking locales read-only.
	 */
	private List<String> _primaryTmIds;

	private String _projectSourceLocale;

	/**
	 * Each code becomes a priority entry in the model, after passing Locale.checkLocale.
	 */
	private List<String> _projectTargetLocales;

	/**
	 * Primitive, so it is false when never set; copied to the model's top-level "readOnly" key.
	 */
	private boolean _readOnly;

	/**
	 * Must resolve in the registry to a local TM descriptor, or the controller throws.
	 */
	private String _tmId;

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

	public String getTmId() {
		return _tmId;
	}

	public boolean isReadOnly() {
		return _readOnly;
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
		this._projectSourceLocale = projectSourceLocale;
	}

	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		_projectTargetLocales = projectTargetLocales;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}

	public void setTmId(String tmId) {
		_tmId = tmId;
	}

}
