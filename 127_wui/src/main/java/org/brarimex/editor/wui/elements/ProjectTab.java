/*
 * Project view tabs, each with a string value. A static map, built once from values(), lets parse
 * find a constant by that value.
 */
package org.brarimex.editor.wui.elements;

import java.util.HashMap;
import java.util.Map;

public enum ProjectTab {

	GLOSSARY_AND_BLACKLIST_GRID("glossaryAndBlacklistGrid"),
	REFERENCE_FILES_GRID("referenceFilesGrid"),
	REPORTS_GRID("reportsGrid"),
	TM_GRID("tmGrid"),
	TXLF_FILES_GRID("txlfFilesGrid");

	private static final Map<String, ProjectTab> map = new HashMap<>();

	static {
		for ( ProjectTab projectTab : ProjectTab.values() ) {
			map.put( projectTab.getValue(), projectTab );
		}
	}

	/**
	 * The lookup needs an exact, case-sensitive match: "tmGrid" gives TM_GRID, while an unknown or
	 * null string throws IllegalArgumentException.
	 */
	public static ProjectTab parse( String projectTabString )
		throws IllegalArgumentException {
		ProjectTab projectTab = map.get( projectTabString );
		if ( projectTab == null ) {
			throw new IllegalArgumentException( "ProjectTab is null for value: " + projectTabString );
		}
		return projectTab;
	}
	
	private final String _value;

	private ProjectTab( String value ) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}
}
