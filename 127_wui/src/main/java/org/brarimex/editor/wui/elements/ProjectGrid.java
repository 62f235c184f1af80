/*
 * Contract for the project grid element. It holds the displayed MlProject, the active ProjectTab
 * and a flag that allows actions on the project structure. It also keeps one refresh-needed flag
 * for each area: project files, glossary, TM, reference files and reports.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.wui.services.WuiElement;

public interface ProjectGrid extends WuiElement {
	
	String DEFAULT_NAME = "projectGrid";
	
	ProjectTab getActiveProjectTab();
	
	MlProject getMlProject();
	
	boolean isAllowedActionsRelatedToProjectStructure();
	
	boolean isProjectFilesRefreshNeeded();
	
	boolean isProjectGlossaryRefreshNeeded();
	
	boolean isProjectTmRefreshNeeded();
	
	boolean isReferencesFilesRefreshNeeded();
	
	boolean isReportsRefreshNeeded();

	/**
	 * ProjectTab.parse turns a tab's string value into the constant passed here.
	 */
	void setActiveProjectTab( ProjectTab activeProjectTab );

	void setAllowedActionsRelatedToProjectStructure( boolean allowedActionsRelatedToProjectStructure );
	
	void setMlProject( MlProject mlProject );

	void setProjectFilesRefreshNeeded( boolean projectFilesRefreshNeeded );
	
	void setProjectGlossaryRefreshNeeded( boolean projectGlossaryRefreshNeeded );
	
	void setProjectTmRefreshNeeded( boolean projectTmRefreshNeeded );
	
	void setReferencesFilesRefreshNeeded( boolean referencesFilesRefreshNeeded );

	void setReportsRefreshNeeded( boolean reportsRefreshNeeded );
}
