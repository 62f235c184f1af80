/*
 * Gathers an Ml project's name, source locale and configuration items along with its Bl project
 * data, keyed by target locale. Bl entries are added, looked up and removed by locale, and the
 * list getters return fresh copies in HashMap iteration order rather than insertion order.
 */
package org.brarimex.editor.project.services.edit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;

public class TempMlProjectData extends ItemContainer {

	/**
	 * Keyed by each entry's target locale, so one locale maps to at most one Bl entry; a null
	 * locale is a valid HashMap key.
	 */
	private Map<Locale, TempBlProjectData> _blProjects = new HashMap<>();

	private String _projectName;

	private Locale _sourceLanguage;

	/**
	 * Starts with an empty project name, so getProjectName returns a non-null value until it is
	 * set to null.
	 */
	public TempMlProjectData() {
		setProjectName("");
	}

	public void addBlProject(TempBlProjectData project) {
		// A null project is ignored rather than reported.
		if (project == null) {
			return;
		}
		// A second project with the same target locale replaces the first.
		getBlProjects().put(project.getTargetLanguage(), project);
	}

	public void clearBlProjectList() {
		getBlProjects().clear();
	}

	/**
	 * Does the same as clearBlProjectList.
	 */
	public void clearBlProjects() {
		getBlProjects().clear();
	}

	public TempBlProjectData getBlProject(Locale targetLocale) {
		return getBlProjects().get(targetLocale);
	}

	public List<TempBlProjectData> getBlProjectList() {
		// A copy, so callers can change the returned list without touching the map.
		return new ArrayList<TempBlProjectData>(getBlProjects().values());
	}

	public String getProjectName() {
		return _projectName;
	}

	public Locale getSourceLanguage() {
		return _sourceLanguage;
	}

	/**
	 * Built from the copied list, so the locale order follows getBlProjectList.
	 */
	public List<Locale> getTargetLocales() {
		List<TempBlProjectData> blprojects = getBlProjectList();
		List<Locale> locales = new ArrayList<Locale>(blprojects.size());
		for (TempBlProjectData bl : blprojects) {
			locales.add(bl.getTargetLanguage());
		}
		return locales;
	}

	public void removeBlProject(Locale locale) {
		getBlProjects().remove(locale);
	}

	public void setProjectName(String projectName) {
		_projectName = projectName;
	}

	public void setSourceLanguage(Locale sourceLanguage) {
		_sourceLanguage = sourceLanguage;
	}

	private Map<Locale, TempBlProjectData> getBlProjects() {
		return _blProjects;
	}
}
