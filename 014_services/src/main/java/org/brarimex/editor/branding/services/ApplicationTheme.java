/*
 * Lists the UI themes, each holding a UI theme name and a help key suffix, and finds a theme by
 * name through a static map filled once when the enum class is initialized. parse throws
 * IllegalArgumentException for any name that is not in the map, null included.
 */
package org.brarimex.editor.branding.services;

import java.util.HashMap;
import java.util.Map;

public enum ApplicationTheme {

	AQUA_THEME("aqua", "aqua"),
	
	SAPPHIRE_THEME("sapphire", "sapphire");
	
	/**
	 * Keyed by getUITheme(). If two constants shared a name, the one declared later would replace
	 * the earlier.
	 */
	private static Map<String, ApplicationTheme> _map = new HashMap<>();
	
	static {
		for (ApplicationTheme t : values()) {
			_map.put(t.getUITheme(), t);
		}
	}
	
	/**
	 * Matching is exact and case-sensitive: parse("aqua") returns AQUA_THEME, while parse("Aqua")
	 * throws.
	 */
	public static ApplicationTheme parse(String theme) {
		ApplicationTheme t = _map.get(theme);
		
		if (t == null) {
			throw new IllegalArgumentException("ApplicationTheme is null for " + theme);
		}
		
		return t;
	}

	private String _uiTheme;
	
	private String _helpKeySufix;
	
	ApplicationTheme(String uiTheme, String helpKeySufix) {
		setUITheme(uiTheme);
		setHelpKeySufix(helpKeySufix);
	}
	
	public String getHelpKeySufix() {
		return _helpKeySufix;
	}
	
	public String getUITheme() {
		return _uiTheme;
	}
	
	private void setHelpKeySufix(String helpKeySufix) {
		this._helpKeySufix = helpKeySufix;
	}
	
	private void setUITheme(String theme) {
		this._uiTheme = theme;
	}
	
}
