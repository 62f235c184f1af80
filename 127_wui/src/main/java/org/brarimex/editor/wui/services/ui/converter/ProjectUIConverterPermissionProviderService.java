/*
 * Declares yes-or-no checks that decide which optional project paths, locations, URLs and
 * translation status may be added.
 */
package org.brarimex.editor.wui.services.ui.converter;

public interface ProjectUIConverterPermissionProviderService {

	boolean canAddAbsoluteXliffPath();

	boolean canAddBlacklistLocationAndUrl();

	boolean canAddGlossaryLocation();

	boolean canAddMlProjectLocation();

	boolean canAddReportPath();

	boolean canAddTmLocationAndUrl();
	
	boolean canAddTranslationStatus();

}
