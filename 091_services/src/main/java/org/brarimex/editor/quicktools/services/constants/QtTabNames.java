package org.brarimex.editor.quicktools.services.constants;

/**
 * Tab names are compared as plain strings, so each value must stay unique and lower case as
 * written; the two populate-uniques tabs differ only by suffix.
 */
public class QtTabNames {

	/**
	 * Constant for Advanced action tab name
	 */
	public static final String ADVANCED = "advanced";

	/**
	 * Constant for Analyze action tab name
	 */
	public static final String ANALYSIS = "analysis";

	/**
	 * Constant for Bilingual Export action tab name
	 */
	public static final String BILINGUAL_EXPORT = "bilingualexport";

	/**
	 * Constant for Bilingual Import action tab name
	 */
	public static final String BILINGUAL_IMPORT = "bilingualimportdoc";

	/**
	 * Constant for Cleanup action tab name
	 */
	public static final String CLEANUP = "cleanup";

	/**
	 * Constant for Extract Uniques action tab name
	 */
	public static final String EXTRACT_UNIQUES = "extractuniques";

	/**
	 * Constant for Populate Uniques action tab name
	 */
	public static final String POPULATE_UNIQUES_TXLF = "populateuniquestxlf";

	/**
	 * Constant for Populate Uniques action tab name
	 */
	public static final String POPULATE_UNIQUES_UNIQUES = "populateuniquesuniques";

	/**
	 * Constant for PseudoTranslation action tab name
	 */
	public static final String PSEUDOTRANSLATION = "pseudotranslation";

	/**
	 * Constant for Segment Changes action tab name
	 */
	public static final String SEGMENT_CHANGES = "segmentchanges";

	/**
	 * Constant for TransChecks action tab name
	 */
	public static final String TRANSCHECK = "transcheck";

	/**
	 * This class should not be initiated
	 */
	private QtTabNames() {
		// Reflection or subclass calls also fail here, so the class is never instantiated; it only
		// holds the tab-name constants.
		throw new IllegalStateException("Utility class");
	}
}
