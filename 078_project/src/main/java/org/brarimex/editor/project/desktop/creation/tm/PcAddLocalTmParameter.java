/*
 * Carries the inputs of the add-local-TM action. tmPaths is read only outside desktop mode, and
 * only its first entry. The already-added ids feed the duplicate check, and the source and target
 * locales arrive as codes that the action validates and converts to Locale. Setters store the
 * given list references as they are.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcAddLocalTmParameter extends AbstractProgressActionParameter {

	private List<String> _alreadyAddedTmIds;

	private String _projectSourceLocale;

	private List<String> _projectTargetLocales;

	private List<String> _tmPaths;

	public List<String> getAlreadyAddedTmIds() {
		return _alreadyAddedTmIds;
	}

	public String getProjectSourceLocale() {
		return _projectSourceLocale;
	}

	public List<String> getProjectTargetLocales() {
		return _projectTargetLocales;
	}

	public List<String> getTmPaths() {
		return _tmPaths;
	}

	public void setAlreadyAddedTmIds(List<String> alreadyAddedTmIds) {
		_alreadyAddedTmIds = alreadyAddedTmIds;
	}

	public void setProjectSourceLocale(String projectSourceLocale) {
		_projectSourceLocale = projectSourceLocale;
	}

	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		_projectTargetLocales = projectTargetLocales;
	}

	public void setTmPaths(List<String> tmPaths) {
		_tmPaths = tmPaths;
	}
}
