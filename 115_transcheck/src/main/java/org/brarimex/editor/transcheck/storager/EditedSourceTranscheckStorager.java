/*
 * Saves, loads, copies and resets the edited-source check's settings: whether the check is enabled
 * and, only while DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is set, which difference-highlight
 * option it uses. Each operation works on the EditedSourceTranscheckProperties object that it
 * takes from the configuration item. storeProperties writes enabled on the check element and the
 * option under a fresh properties child, and loadProperties reads from the same two places. The
 * enum is converted to and from its stored text by a DifferenceHighlightEnumParser that the
 * constructor creates once per storager.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.EditedSourceTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditedSourceTranscheckStorager implements TranscheckTestStorager {

    public static final String EDITED_SOURCE = "editedSource";

    /**
     * Shared by load and store as the option's key under the properties element.
     */
    private static final String DIFF_HIGHLIGHT_OPTION = "diffHighlightOption";

    private static final Logger LOG = LoggerFactory.getLogger(EditedSourceTranscheckStorager.class);

    /**
     * Built in the constructor; both conversion helpers reach it through the getter.
     */
    private DifferenceHighlightEnumParser _diffHighlightEnumParser;

    public EditedSourceTranscheckStorager() {
        _diffHighlightEnumParser = new DifferenceHighlightEnumParser();
    }

    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {

        EditedSourceTranscheckProperties sourceprop = sourceItem
                .getTranscheckTestProperty(EditedSourceTranscheckProperties.class);
        EditedSourceTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(EditedSourceTranscheckProperties.class);

        targetProp.setEnabled(sourceprop.isEnabled());
        // The highlight option is transferred only when the feature switch is on; otherwise the
        // target's current option stays.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            targetProp.setEditedSourceDiffHighlightOption(sourceprop.getEditedSourceDiffHighlightOption());
        }
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        EditedSourceTranscheckProperties prop = item
                .getTranscheckTestProperty(EditedSourceTranscheckProperties.class);

        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            // WORDS_BASED is the default option, applied only when the switch is on.
            prop.setEditedSourceDiffHighlightOption(TranscheckPropertiesDiffHighlightOption.WORDS_BASED);
        }

        prop.setEnabled(true);
        // The flag is reset after the setters run, leaving factory properties in an unmodified
        // state.
        prop.setModified(false);

    }

    @Override
    public String getCheckName() {
        return EDITED_SOURCE;
    }

    public DifferenceHighlightEnumParser getDiffHighlightEnumParser() {
        return _diffHighlightEnumParser;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {
        EditedSourceTranscheckProperties prop = item
                .getTranscheckTestProperty(EditedSourceTranscheckProperties.class);

        // The value already in the properties, such as the factory default, is passed as the
        // fallback for an absent entry.
        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
        prop.setEnabled(enabled);

        ElementReference propertiesElement = store.getElement(tcElement, "properties");

        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            String property = store.getProperty(propertiesElement, DIFF_HIGHLIGHT_OPTION);
            // Parsing happens only for non-empty text. An empty string, which storeProperties
            // writes when a conversion fails, skips parsing, keeps the existing option and goes to
            // the default handling.
            if (StringUtils.isNotEmpty(property)) {
                TranscheckPropertiesDiffHighlightOption editedSourceDiffHighlightOption = parseDiffHighlightOption(
                        property);
                prop.setEditedSourceDiffHighlightOption(editedSourceDiffHighlightOption);
            } else {
                // The item is marked modified, not the properties object.
                prepareUsingDefaultValue(item, DIFF_HIGHLIGHT_OPTION);
            }
        }

    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {
        EditedSourceTranscheckProperties prop = item
                .getTranscheckTestProperty(EditedSourceTranscheckProperties.class);

        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));

        // The properties child is added without a value, and the option is then written beneath
        // it, mirroring the lookup in loadProperties.
        ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            store.addProperty(propertiesElement, DIFF_HIGHLIGHT_OPTION,
                    convertToStringDiffHighlightOption(prop.getEditedSourceDiffHighlightOption()));
        }

    }

    /**
     * Enum to stored text. On a parser exception the error is logged and the empty string set at
     * the start is returned, so the store receives an empty value.
     */
    private String convertToStringDiffHighlightOption(TranscheckPropertiesDiffHighlightOption diffHighlightOption) {
        String option = "";
        try {
            option = getDiffHighlightEnumParser().parse(diffHighlightOption);
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        return option;
    }

    /**
     * Stored text to enum. A parser exception is caught and logged, and the variable's starting
     * value is what the caller gets back.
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
     * Warns about the property that could not be read and flags the item modified. No value is set
     * here, so the option keeps what it held before the load.
     */
    private void prepareUsingDefaultValue(TranscheckConfigurationItem item, String property) {
        if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ",
                    property));
        }
        item.setModified(true);
    }
}
