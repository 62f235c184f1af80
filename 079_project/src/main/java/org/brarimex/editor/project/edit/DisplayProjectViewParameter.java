/*
 * Adds an optional tab name to the project action parameter; DisplayProjectViewAction makes it the
 * active tab only when it is non-empty.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class DisplayProjectViewParameter extends AbstractProjectActionParameter {

	private String _projectTab;

	public String getProjectTab() {
		return _projectTab;
	}

	public void setProjectTab(String projectTab) {
		this._projectTab = projectTab;
	}

}
