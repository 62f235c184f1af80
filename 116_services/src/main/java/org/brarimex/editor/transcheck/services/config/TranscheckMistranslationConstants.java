/*
 * Names the mistranslation-rules property by id, display name and type string; the type string is
 * the value of TranscheckPropertyType.MISTRANSLATED_CONFIG.
 */
package org.brarimex.editor.transcheck.services.config;

public class TranscheckMistranslationConstants {

	public static final String MISTRANSLATED_CONFIG_PROPERTY_ID = "transcheck.mistranslated.config";
	public static final String MISTRANSLATED_CONFIG_PROPERTY_PRETTY_NAME = "Mistranslation Rules";
	public static final String MISTRANSLATED_CONFIG_PROPERTY_TYPE = "MISTRANSLATED_CONFIG";

	private TranscheckMistranslationConstants() {
		throw new IllegalStateException("Utility class");
	}
}
