package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * Input to the add-local-glossary action. Every field is checked by checkParameter before use.
 */
public class PcAddLocalGlossaryParameter extends AbstractProgressActionParameter {

	/**
	 * Must not be null, though an empty list is accepted. It is used to reject a glossary whose
	 * URL or symbolic name is already present.
	 */
	private List<String> _alreadyAddedGlossaryIds;
	/**
	 * Used only outside the desktop context, and only its first element is read. It must name an
	 * existing directory.
	 */
	private List<String> _glossaryPaths;
	/**
	 * Must be a code accepted by Locale.checkLocale.
	 */
	private String _projectSourceLocale;
	/**
	 * Must be non-empty, and every code in it must pass Locale.checkLocale.
	 */
	private List<String> _projectTargetLocales;

	/**
	 * Gets list of ids of glossaries which connected with project
	 * 
	 * @return list of ids of glossaries which connected with project
	 */
	public List<String> getAlreadyAddedGlossaryIds() {
		return _alreadyAddedGlossaryIds;
	}

	/**
	 * Gets paths to glossaries which will be added in project
	 * 
	 * @return paths to glossaries which will be added in project
	 */
	public List<String> getGlossaryPaths() {
		return _glossaryPaths;
	}

	/**
	 * Gets project source locale code
	 * 
	 * @return project source locale code
	 */
	public String getProjectSourceLocale() {
		return _projectSourceLocale;
	}

	/**
	 * Gets project target locales code list
	 * 
	 * @return project target locales code list
	 */
	public List<String> getProjectTargetLocales() {
		return _projectTargetLocales;
	}

	/**
	 * Sets list of ids of glossaries which connected with project
	 * 
	 * @param alreadyAddedGlossaryIds
	 */
	public void setAlreadyAddedGlossaryIds(List<String> alreadyAddedGlossaryIds) {
		_alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
	}

	/**
	 * Sets paths to glossaries
	 * 
	 * @param glossaryPaths
	 */
	public void setGlossaryPaths(List<String> glossaryPaths) {
		_glossaryPaths = glossaryPaths;
	}

	/**
	 * Sets project source locale code
	 * 
	 * @param projectSourceLocale
	 */
	public void setProjectSourceLocale(String projectSourceLocale) {
		_projectSourceLocale = projectSourceLocale;
	}

	/**
	 * Sets project target locales code list
	 * 
	 * @param projectTargetLocales
	 */
	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		_projectTargetLocales = projectTargetLocales;
	}
}
