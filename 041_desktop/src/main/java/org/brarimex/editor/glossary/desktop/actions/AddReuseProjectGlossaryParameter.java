/*
 * Carries the reuse-glossary action's inputs: the dialog to close, the MlProject id to copy from,
 * and target locale strings, all checked by the action's checkParameter.
 */
package org.brarimex.editor.glossary.desktop.actions;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class AddReuseProjectGlossaryParameter extends AbstractProgressActionParameter {

	private String _dialogId;

	private String _mlProjectId;

	/**
	 * The list must be non-empty and hold valid locale strings, which the action converts with
	 * Locale.makeLocale.
	 */
	private List<String> _projectTargetLocales;

	public String getDialogId() {
		return _dialogId;
	}

	public String getMlProjectId() {
		return _mlProjectId;
	}

	public List<String> getProjectTargetLocales() {
		return _projectTargetLocales;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setMlProjectId(String mlProjectId) {
		_mlProjectId = mlProjectId;
	}

	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		_projectTargetLocales = projectTargetLocales;
	}
}
