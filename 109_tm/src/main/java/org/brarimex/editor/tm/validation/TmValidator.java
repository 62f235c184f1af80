package org.brarimex.editor.tm.validation;

import org.brarimex.editor.tm.services.TmProjectConfigurationItem;

/**
 * Responsible for validation of TM configuration
 */
public class TmValidator {
	/**
	 * Format strings looked up from the message bundle; each gets one %s argument through
	 * String.format, so a bundle text with more placeholders would throw at validation time.
	 */
	protected static final String ALREADY_ADDED_TM_WITH_LOCATION_VIEWABLE = Messages
			.getString("TmValidator.0");
	protected static final String ALREADY_ADDED_TM_WITH_NAME_VIEWABLE = Messages
			.getString("TmValidator.1");

	/**
	 * Check if given parameters will be valid for adding of TM for TM
	 * configuration of given TM project
	 * 
	 * @param tmConfigurationItem
	 *            - TM configuration of TM project to check
	 * @param tmPath
	 *            - TM location
	 * @param symbolicName
	 *            - Symbolic name for TM
	 */
	public void checkAddingTm(TmProjectConfigurationItem tmConfigurationItem,
			String tmPath, String descriptiveLocation, String symbolicName) {
		String tmIdToExclude = null;
		// A null exclusion id means every TM already in the configuration counts when checking for
		// duplicates, as for a brand new TM.
		checkAddingTm(tmConfigurationItem, tmPath, descriptiveLocation,
				symbolicName, tmIdToExclude);
	}

	/**
	 * Check if given parameters will be valid for adding of TM for TM
	 * configuration of given TM project
	 * 
	 * @param item
	 *            - TM configuration of TM project to check
	 * @param tmUrl
	 *            - TM location
	 * @param symbolicName
	 *            - Symbolic name for TM
	 * @param tmIdToExclude
	 *            - TM id to exclude
	 */
	public void checkAddingTm(TmProjectConfigurationItem item, String tmUrl,
			String descriptiveLocation, String symbolicName,
			String tmIdToExclude) {
		// Location is checked before the symbolic name, so when both collide the caller only sees
		// the location message.
		checkTmLocation(item, tmUrl, descriptiveLocation, tmIdToExclude);
		checkTmSymbName(item, symbolicName, tmIdToExclude);
	}

	/**
	 * Check if given symbolic name will be valid for adding of TM for TM
	 * configuration of given TM project
	 * 
	 * @param item
	 *            - TM configuration of TM project to check
	 * @param symbolicTmName
	 *            - Symbolic name for TM
	 * @param tmIdToExclude
	 *            - TM id to exclude
	 */
	public void checkTmSymbName(TmProjectConfigurationItem item,
			String symbolicTmName, String tmIdToExclude) {
		// Passing the TM's own id as tmIdToExclude lets an existing TM keep its name when being
		// edited without clashing with itself.
		if (item.containsTmWithSimbolicName(symbolicTmName, tmIdToExclude)) {
			throw new TmValidatorException(String.format(
					ALREADY_ADDED_TM_WITH_NAME_VIEWABLE, symbolicTmName), true);
		}
	}

	/**
	 * Checks whether the given TM type is a remote one
	 */
	public boolean isValidRemote(String tmType) {
		// Comparison is exact and case-sensitive; a null type simply yields false.
		return "http".equals(tmType) || "wfa".equals(tmType)
				|| "gltm".equals(tmType);
	}

	private void checkTmLocation(TmProjectConfigurationItem item,
			String tmUrl, String descriptiveLocation, String tmIdToExclude) {

		if (item.containsTmWithUrl(tmUrl, tmIdToExclude)) {
			// The message shows descriptiveLocation rather than the raw URL that was compared; the
			// true flag marks it as viewable.
			throw new TmValidatorException(String.format(
					ALREADY_ADDED_TM_WITH_LOCATION_VIEWABLE,
					descriptiveLocation), true);
		}
	}
}
