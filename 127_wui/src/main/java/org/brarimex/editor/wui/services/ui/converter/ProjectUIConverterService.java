/*
 * Declares operations that take a project and a String-keyed map and return nothing, so any grid
 * data they produce reaches the caller only through that map.
 */
package org.brarimex.editor.wui.services.ui.converter;

import java.util.Map;

import org.brarimex.editor.project.services.MlProject;

public interface ProjectUIConverterService {

	void insertBlacklistGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject);

	void insertFileGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject);

	/**
	 * Nothing here says whether this combined method matches calling the glossary and blacklist
	 * methods separately.
	 */
	void insertGlossaryAndBlacklistGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject);

	void insertGlossaryGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject);

	void insertReferenceGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject);

	void insertReportGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject);

	void insertTmGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject);
}
