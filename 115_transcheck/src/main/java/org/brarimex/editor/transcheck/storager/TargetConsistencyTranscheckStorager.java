/*
 * Keeps the target-consistency check's settings in a TargetConsistencyTranscheckProperties object:
 * the enabled flag, seven boolean options and a diff-highlight option. The diff-highlight option
 * is copied, defaulted, loaded and stored only while DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is
 * true. It moves between the enum and its stored string through one DifferenceHighlightEnumParser,
 * in both directions. A conversion failure is logged rather than thrown, and it yields null on
 * load or an empty string on store. When the stored option is missing or empty, loading marks the
 * whole item modified and leaves the option's current value in place.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.TargetConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetConsistencyTranscheckStorager implements TranscheckTestStorager {

    /**
     * Public check name returned by getCheckName.
     */
    public static final String CONSISTENCY = "targetConsistency";
    /**
     * Key of the diff-highlight option under the "properties" element. It is used only while the
     * DIFF_HIGHLIGHT2 switch is on.
     */
    private static final String DIFF_HIGHLIGHT_OPTION = "diffHighlightOption";
    private static final Logger LOG = LoggerFactory.getLogger(TargetConsistencyTranscheckStorager.class);
    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches"; //$NON-NLS-1$
	protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches"; //$NON-NLS-1$
	protected static final String IGNORE_CASE_SENSITIVE = "ignoreCaseSensitive"; //$NON-NLS-1$
	protected static final String IGNORE_NUMBERS = "ignoreNumbers"; //$NON-NLS-1$
	protected static final String IGNORE_TAGS = "ignoreTags"; //$NON-NLS-1$
	protected static final String IGNORE_PUNCTUATION = "ignorePunctuation"; //$NON-NLS-1$
	protected static final String IGNORE_WHITESPACE = "ignoreWhitespace"; //$NON-NLS-1$
    /**
     * A single parser instance is kept per storager. The converters below reach it through
     * getDiffHighlightEnumParser rather than through the field.
     */
    private DifferenceHighlightEnumParser _diffHighlightEnumParser = new DifferenceHighlightEnumParser();

    @Override
	public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {
		TargetConsistencyTranscheckProperties sourceProp = sourceItem
				.getTranscheckTestProperty(TargetConsistencyTranscheckProperties.class);
		TargetConsistencyTranscheckProperties targetProp = targetItem
				.getTranscheckTestProperty(TargetConsistencyTranscheckProperties.class);
		targetProp.setEnabled(sourceProp.isEnabled());
		targetProp.setIgnoreCaseSensitive(sourceProp.isIgnoreCaseSensitive());
		targetProp.setIgnoreNumbers(sourceProp.isIgnoreNumbers());
		targetProp.setIgnoreTags(sourceProp.isIgnoreTags());
		targetProp.setIgnoreWhitespace(sourceProp.isIgnoreWhitespace());
		targetProp.setIgnorePunctuation(sourceProp.isIgnorePunctuation());
		targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
		targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
        // With the switch off, the target keeps its own highlight option and only the eight other
        // values are copied.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            targetProp.setTargetConsistencyDiffHighlightOption(sourceProp.getTargetConsistencyDiffHighlightOption());
        }
    }

	@Override
	public void createFactoryProperties(TranscheckConfigurationItem item) {
		// Unlike the other options, excludeContextMatches and excludeExactMatches are not set
		// here, so they keep whatever value the properties object already held.
		TargetConsistencyTranscheckProperties prop = item
				.getTranscheckTestProperty(TargetConsistencyTranscheckProperties.class);
		prop.setIgnoreCaseSensitive(true);
		prop.setIgnoreNumbers(true);
		prop.setIgnoreTags(true);
		prop.setIgnoreWhitespace(true);
		prop.setIgnorePunctuation(true);
        // The WORDS_BASED default applies only with the switch on. The enabled and modified flags
        // are set after it, so the item ends up enabled and not modified.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            prop.setTargetConsistencyDiffHighlightOption(TranscheckPropertiesDiffHighlightOption.WORDS_BASED);
        }
        prop.setEnabled(true);
		prop.setModified(false);
	}

	@Override
	public String getCheckName() {
		return CONSISTENCY;
	}

    public DifferenceHighlightEnumParser getDiffHighlightEnumParser() {
        return _diffHighlightEnumParser;
    }

    @Override
	public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {
		TargetConsistencyTranscheckProperties prop = item
				.getTranscheckTestProperty(TargetConsistencyTranscheckProperties.class);
		// Each boolean read passes the current value as the fallback, so a key absent from the
		// store leaves that field unchanged.
		Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
		prop.setEnabled(enabled);
		ElementReference propertiesElement = store.getElement(tcElement, "properties");
		Boolean ignoreCaseSensitive = store.getBooleanProperty(propertiesElement, IGNORE_CASE_SENSITIVE,
				prop.isIgnoreCaseSensitive());
		prop.setIgnoreCaseSensitive(ignoreCaseSensitive);
		Boolean ignoreNumbers = store.getBooleanProperty(propertiesElement, IGNORE_NUMBERS, prop.isIgnoreNumbers());
		prop.setIgnoreNumbers(ignoreNumbers);
		Boolean ignoreTags = store.getBooleanProperty(propertiesElement, IGNORE_TAGS, prop.isIgnoreTags());
		prop.setIgnoreTags(ignoreTags);
		Boolean ignorePunctuation = store.getBooleanProperty(propertiesElement, IGNORE_PUNCTUATION,
				prop.isIgnorePunctuation());
		prop.setIgnorePunctuation(ignorePunctuation);
		Boolean ignoreWhitespace = store.getBooleanProperty(propertiesElement, IGNORE_WHITESPACE,
				prop.isIgnoreWhitespace());
		prop.setIgnoreWhitespace(ignoreWhitespace);
		Boolean excludeContextMatches = store.getBooleanProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
				prop.isExcludeContextMatches());
		prop.setExcludeContextMatches(excludeContextMatches);
		Boolean excludeExactMatches = store.getBooleanProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
				prop.isExcludeExactMatches());
		prop.setExcludeExactMatches(excludeExactMatches);
        // Reads the raw string rather than a boolean. A non-empty string is parsed into the enum.
        // A null or empty string skips parsing, and the default path keeps the current value, for
        // example WORDS_BASED after createFactoryProperties.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            String property = store.getProperty(propertiesElement, DIFF_HIGHLIGHT_OPTION);
            if (StringUtils.isNotEmpty(property)) {
                // A string the parser rejects comes back as null and is set on the property as is.
                // Only a missing or empty string goes through prepareUsingDefaultValue.
                TranscheckPropertiesDiffHighlightOption targetConsistencyDiffHighlightOption = parseDiffHighlightOption(property);
                prop.setTargetConsistencyDiffHighlightOption(targetConsistencyDiffHighlightOption);

            } else {
                prepareUsingDefaultValue(item, DIFF_HIGHLIGHT_OPTION);
            }
        }
    }

    @Override
	public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {
		TargetConsistencyTranscheckProperties prop = item
				.getTranscheckTestProperty(TargetConsistencyTranscheckProperties.class);
		store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));
		ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);
		store.addProperty(propertiesElement, IGNORE_CASE_SENSITIVE, Boolean.toString(prop.isIgnoreCaseSensitive()));
		store.addProperty(propertiesElement, IGNORE_NUMBERS, Boolean.toString(prop.isIgnoreNumbers()));
		store.addProperty(propertiesElement, IGNORE_TAGS, Boolean.toString(prop.isIgnoreTags()));
		store.addProperty(propertiesElement, IGNORE_WHITESPACE, Boolean.toString(prop.isIgnoreWhitespace()));
		store.addProperty(propertiesElement, IGNORE_PUNCTUATION, Boolean.toString(prop.isIgnorePunctuation()));
		store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
				Boolean.toString(prop.isExcludeContextMatches()));
		store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));
        // If the conversion fails, an empty string is written. On the next load that empty value
        // takes the default path and marks the item modified.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            store.addProperty(propertiesElement, DIFF_HIGHLIGHT_OPTION,
                    convertToStringDiffHighlightOption(prop.getTargetConsistencyDiffHighlightOption()));
        }
    }

    /**
     * Returns "" when the parser throws EnumParserException. The error is logged with its stack
     * trace.
     */
    private String convertToStringDiffHighlightOption(TranscheckPropertiesDiffHighlightOption targetConsistencyDiffHighlightOption) {
        String option = "";
        try {
            option = getDiffHighlightEnumParser().parse(targetConsistencyDiffHighlightOption);
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        return option;
    }

    /**
     * Returns null when the parser throws EnumParserException, after logging the error.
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

    /**
     * The property argument is used only in the warning text. The method does not change any
     * property value; it only marks the whole item modified.
     */
    private void prepareUsingDefaultValue(TranscheckConfigurationItem item, String property) {
        // The isWarnEnabled guard skips building the String.format message when warnings are not
        // logged.
        if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ",
                    property));
        }
        item.setModified(true);
    }
}
