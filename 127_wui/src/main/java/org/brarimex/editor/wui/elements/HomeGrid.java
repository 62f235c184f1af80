/*
 * Contract for a WUI element that lists ML projects: updateGrid supplies the projects, and the
 * element tracks the id of the project that is open.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.wui.services.WuiElement;

public interface HomeGrid extends WuiElement {
	
	String DEFAULT_NAME = "homeGrid";
	
	String getOpenedMlProjectId();
	
	Map<String, MlProject> getProjectMap();
	
	void setOpenedMlProjectId( String openedMlProjectId );

	void updateGrid( List<MlProject> mlProjects );
}
