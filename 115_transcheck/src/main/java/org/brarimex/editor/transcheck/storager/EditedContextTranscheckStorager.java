/*
 * Handles the edited-context check's settings: an enabled flag and, only while the DIFF_HIGHLIGHT2
 * development switch is on, a difference-highlight option. Each method looks up the check's
 * properties object on a configuration item by class, then copies it, resets it, loads it from a
 * store element or writes it to one. The option is saved as "words" or "characters" through
 * DifferenceHighlightEnumParser under a nested "properties" child. Conversion failures are logged,
 * not thrown. On load, an option that is missing or empty leaves the in-memory value unchanged and
 * marks the whole item as modified.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.EditedContextTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditedContextTranscheckStorager implements TranscheckTestStorager {

	public static final String EDITED_CONTEXT = "editedContext";
	private static final String DIFF_HIGHLIGHT_OPTION = "diffHighlightOption";
	private static final Logger LOG = LoggerFactory.getLogger(EditedContextTranscheckStorager.class);

	/**
	 * One parser instance is kept for all conversions in this storager.
	 */
	private DifferenceHighlightEnumParser _diffHighlightEnumParser = new DifferenceHighlightEnumParser();

	@Override
	public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {

		EditedContextTranscheckProperties sourceprop = sourceItem
				.getTranscheckTestProperty(EditedContextTranscheckProperties.class);

		EditedContextTranscheckProperties targetProp = targetItem
				.getTranscheckTestProperty(EditedContextTranscheckProperties.class);

		targetProp.setEnabled(sourceprop.isEnabled());

		// With the switch off, only the enabled flag is copied.
		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
			targetProp.setEditedContextDiffHighlightOption(sourceprop.getEditedContextDiffHighlightOption());
		}
	}

	@Override
	public void createFactoryProperties(TranscheckConfigurationItem item) {

		EditedContextTranscheckProperties prop = item
				.getTranscheckTestProperty(EditedContextTranscheckProperties.class);

		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
			// Words-based highlighting is the factory default when the switch is on.
			prop.setEditedContextDiffHighlightOption(TranscheckPropertiesDiffHighlightOption.WORDS_BASED);
		}

		prop.setEnabled(false);

		prop.setModified(false);
	}

	@Override
	public String getCheckName() {
		return EDITED_CONTEXT;
	}

	public DifferenceHighlightEnumParser getDiffHighlightEnumParser() {
		return _diffHighlightEnumParser;
	}

	@Override
	public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {

		EditedContextTranscheckProperties prop = item
				.getTranscheckTestProperty(EditedContextTranscheckProperties.class);

		Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
		prop.setEnabled(enabled);

		ElementReference propertiesElement = store.getElement(tcElement, "properties");

		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {

			// The option is read as raw text and turned into an enum here, not through
			// getBooleanProperty.
			String property = store.getProperty(propertiesElement, DIFF_HIGHLIGHT_OPTION);

			if (StringUtils.isNotEmpty(property)) {
				// If the text is not "words" or "characters", the parser's error is logged and
				// null is stored as the option.
				TranscheckPropertiesDiffHighlightOption editedContextDiffHighlightOption = parseDiffHighlightOption(
						property);
				prop.setEditedContextDiffHighlightOption(editedContextDiffHighlightOption);
			} else {
				// No value is set here, so the option keeps whatever the item already held, for
				// example the factory WORDS_BASED default.
				prepareUsingDefaultValue(item, DIFF_HIGHLIGHT_OPTION);
			}
		}
	}

	@Override
	public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {

		EditedContextTranscheckProperties prop = item
				.getTranscheckTestProperty(EditedContextTranscheckProperties.class);

		store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));

		ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
			store.addProperty(propertiesElement, DIFF_HIGHLIGHT_OPTION,
					convertToStringDiffHighlightOption(prop.getEditedContextDiffHighlightOption()));
		}
	}

	/**
	 * A null or unknown option is logged and written as an empty string. On the next load, that
	 * empty value takes the default path in loadProperties.
	 */
	private String convertToStringDiffHighlightOption(
			TranscheckPropertiesDiffHighlightOption diffHighlightOption) {
		String option = "";

		try {
			option = getDiffHighlightEnumParser().parse(diffHighlightOption);
		} catch (EnumParserException e) {
			LOG.error(e.getMessage(), e);
		}

		return option;
	}

	/**
	 * Returns null after logging when the text cannot be parsed.
	 */
	private TranscheckPropertiesDiffHighlightOption parseDiffHighlightOption(String property) {
		TranscheckPropertiesDiffHighlightOption option = null;

		try {
			option = getDiffHighlightEnumParser().parse(property);
		} catch (EnumParserException e) {
			LOG.error(e.getMessage(), e);
		}

		return option;
	}

	private void prepareUsingDefaultValue(TranscheckConfigurationItem item, String property) {
		if (LOG.isWarnEnabled()) {
			LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ",
					property));
		}

		// The whole item is flagged as modified, not just this property, so the default that was
		// used is noted as differing from what was stored.
		item.setModified(true);
	}
}
