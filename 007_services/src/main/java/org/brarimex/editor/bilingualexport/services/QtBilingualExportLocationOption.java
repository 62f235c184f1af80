/*
 * Choice between placing export output beside the original file or elsewhere.
 */
package org.brarimex.editor.bilingualexport.services;

public enum QtBilingualExportLocationOption {

	PLACE_IN_ORIGINAL_FILE_LOCATION, CHOOSE_DIFFERENT_LOCATION;
}
