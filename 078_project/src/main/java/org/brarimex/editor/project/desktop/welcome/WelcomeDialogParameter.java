/*
 * Carries two flags for WelcomeDialogController, both false by default. noProjects gates any
 * dialog, and openProjectCreationDialog, set after key 0, switches handling to project creation.
 */
package org.brarimex.editor.project.desktop.welcome;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class WelcomeDialogParameter extends AbstractWuiControllerParameter {

	private boolean _noProjects;

	private boolean _openProjectCreationDialog;

	public boolean isNoProjects() {
		return _noProjects;
	}

	public boolean isOpenProjectCreationDialog() {
		return _openProjectCreationDialog;
	}

	public void setNoProjects(boolean value) {
		_noProjects = value;
	}

	public void setOpenProjectCreationDialog(boolean openProjectCreationDialog) {
		_openProjectCreationDialog = openProjectCreationDialog;
	}
}
