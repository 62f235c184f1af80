/*
 * Answers the project UI converter's permission checks for the desktop build with fixed values.
 * Every location, URL and path field may be added, and translation status is the only one refused.
 */
package org.brarimex.editor.wui.desktop.services.impl;

import org.brarimex.editor.wui.services.ui.converter.ProjectUIConverterPermissionProviderService;

public class DesktopProjectUIConverterPermissionProviderService implements ProjectUIConverterPermissionProviderService {

	/**
	 * Always false, whatever the project state.
	 */
	@Override
	public boolean canAddTranslationStatus() {
		return false;
	}

	@Override
	public boolean canAddGlossaryLocation() {
		return true;
	}

	@Override
	public boolean canAddTmLocationAndUrl() {
		return true;
	}

	@Override
	public boolean canAddBlacklistLocationAndUrl() {
		return true;
	}

	@Override
	public boolean canAddAbsoluteXliffPath() {
		return true;
	}

	@Override
	public boolean canAddMlProjectLocation() {
		return true;
	}

	@Override
	public boolean canAddReportPath() {
		return true;
	}

}
