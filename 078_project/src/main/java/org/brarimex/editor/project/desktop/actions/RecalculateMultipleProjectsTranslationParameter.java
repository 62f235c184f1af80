package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * This is the parameter object for a
 * {@link RecalculateMultipleProjectsTranslationAction} instance.
 */
public class RecalculateMultipleProjectsTranslationParameter
		extends
			AbstractProgressActionParameter {

	/**
	 * Ids of the ML projects to recalculate; an empty array selects all valid projects.
	 */
	private String[] _mlProjectIds;

	public String[] getMlProjectIds() {
		return _mlProjectIds;
	}

	public void setMlProjectIds(String[] mlProjectIds) {
		_mlProjectIds = mlProjectIds;
	}

}
