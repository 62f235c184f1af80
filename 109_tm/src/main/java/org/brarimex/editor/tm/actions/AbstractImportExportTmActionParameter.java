package org.brarimex.editor.tm.actions;

/**
 * This {@link AbstractTmActionParameter} extension add possibility to identify
 * proper {@link BlProject} using its locale value.
 * 
 */
public class AbstractImportExportTmActionParameter extends AbstractTmActionParameter {

	/**
	 * Locale that identifie {@link BlProject}
	 */
	private String _blProjectId;

	/**
	 * The value is parsed with Locale.makeLocale in provideBlProject, so it must be a locale code,
	 * not an opaque project id.
	 */
	public String getBlProjectId() {
		return _blProjectId;
	}

	/**
	 * Set Locale that identifie {@link BlProject}
	 * 
	 * @param blProjectId
	 */
	public void setBlProjectId(String blProjectId) {
		_blProjectId = blProjectId;
	}
}
