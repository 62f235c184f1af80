/*
 * Mutable bean of options for importing a project: the source project file, an optional new
 * project name and path, and flags for creating a new project, adding new XLIFF and opening the
 * project afterwards. Nothing is validated here, so any field may be null or empty. The boolean
 * flags default to false until set, and the string fields default to null.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class ImportProjectActionParameter extends AbstractProjectActionParameter {

	private boolean _addNewXliff;
	private boolean _createNewProject;
	private String _dialogId;
	/**
	 * Stored and returned exactly as given; this class does not constrain its values.
	 */
	private String _importLocationOption;
	private String _newProjectPath;
	/**
	 * Read through isOpenProjectEnabled; false unless setOpenProjectEnabled is called.
	 */
	private boolean _openProjectEnabled;
	private String _projectFilePath;
	private String _projectName;

	public String getDialogId() {
		return _dialogId;
	}

	public String getImportLocationOption() {
		return _importLocationOption;
	}

	public String getNewProjectPath() {
		return _newProjectPath;
	}

	public String getProjectFilePath() {
		return _projectFilePath;
	}

	public String getProjectName() {
		return _projectName;
	}

	public boolean isAddNewXliff() {
		return this._addNewXliff;
	}

	public boolean isCreateNewProject() {
		return _createNewProject;
	}

	public boolean isOpenProjectEnabled() {
		return _openProjectEnabled;
	}

	public void setAddNewXliff(boolean addNewXliff) {
		this._addNewXliff = addNewXliff;
	}

	public void setCreateNewProject(boolean createNewProject) {
		_createNewProject = createNewProject;
	}

	public void setDialogId(String dialogId) {
		this._dialogId = dialogId;
	}

	public void setImportLocationOption(String importLocationOption) {
		this._importLocationOption = importLocationOption;
	}

	public void setNewProjectPath(String newProjectPath) {
		this._newProjectPath = newProjectPath;
	}

	public void setOpenProjectEnabled(boolean openProjectEnabled) {
		this._openProjectEnabled = openProjectEnabled;
	}

	public void setProjectFilePath(String projectFilePath) {
		this._projectFilePath = projectFilePath;
	}

	public void setProjectName(String projectName) {
		this._projectName = projectName;
	}
}
