/*
 * Copies a dialog's additional data, and its alternative data when present, from InitDialogData
 * into a dialog state map.
 */
package org.brarimex.editor.actions.commons;

import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;

/**
 * for setting additional data in dialog data holder
 */
public class DialogCommon {

	private static final String DIALOG_ADDITIONAL_DATA = "additionalData";

	private static final String DIALOG_ALTERNATIVE_ADDITIONAL_DATA = "alternativeAdditionalData";

	// update dialog data for this action
	public void updateDialogAdditionalData(Map<String, Object> dialogState, InitDialogData initDialogData) {
		// Written even when null; the alternative entry is put only when it is non-null, so an
		// earlier value under that key stays in dialogState.
		dialogState.put(DIALOG_ADDITIONAL_DATA, initDialogData.getAdditionalData());
		Map<String, Object> alternative = initDialogData.getAlternativeAdditionalData();
		if (alternative != null) {
			dialogState.put(DIALOG_ALTERNATIVE_ADDITIONAL_DATA, alternative);
		}
	}
}
