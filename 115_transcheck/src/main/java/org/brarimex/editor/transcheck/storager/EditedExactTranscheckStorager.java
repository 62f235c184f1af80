/*
 * Persists and restores the edited-exact check's settings: an enabled flag and, only while
 * DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is on, a difference-highlight option. Every method
 * first fetches the EditedExactTranscheckProperties object held by the configuration item and then
 * reads or writes it. createFactoryProperties fills in defaults, copyProperties moves values
 * between two items, and loadProperties and storeProperties map them to the configuration store.
 * In the store, the enabled value sits directly under the check element and the option sits under
 * a child element named properties. The option's text form is produced and parsed by the one
 * DifferenceHighlightEnumParser built in the constructor.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.EditedExactTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditedExactTranscheckStorager implements TranscheckTestStorager {

    public static final String EDITED_EXACT = "editedExact";

    /**
     * Key of the option under the properties element; loadProperties and storeProperties must use
     * the same key, or a stored value will not be read back.
     */
    private static final String DIFF_HIGHLIGHT_OPTION = "diffHighlightOption";

    private static final Logger LOG = LoggerFactory.getLogger(EditedExactTranscheckStorager.class);

    /**
     * One parser per storager, created in the constructor and used for both directions of
     * conversion.
     */
    private DifferenceHighlightEnumParser _diffHighlightEnumParser;

    public EditedExactTranscheckStorager() {
        _diffHighlightEnumParser = new DifferenceHighlightEnumParser();
    }

    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {
        EditedExactTranscheckProperties sourceprop = sourceItem
                .getTranscheckTestProperty(EditedExactTranscheckProperties.class);
        EditedExactTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(EditedExactTranscheckProperties.class);

        targetProp.setEnabled(sourceprop.isEnabled());

        // With the switch off, the target keeps whatever highlight option it already had.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            targetProp.setEditedExactDiffHighlightOption(sourceprop.getEditedExactDiffHighlightOption());
        }
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        EditedExactTranscheckProperties prop = item
                .getTranscheckTestProperty(EditedExactTranscheckProperties.class);

        // The factory option is WORDS_BASED; with the switch off the option is left untouched.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            prop.setEditedExactDiffHighlightOption(TranscheckPropertiesDiffHighlightOption.WORDS_BASED);
        }

        prop.setEnabled(true);
        // The modified flag is cleared only after all defaults are set, so freshly built factory
        // properties end up unmodified.
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return EDITED_EXACT;
    }

    public DifferenceHighlightEnumParser getDiffHighlightEnumParser() {
        return _diffHighlightEnumParser;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {
        EditedExactTranscheckProperties prop = item
                .getTranscheckTestProperty(EditedExactTranscheckProperties.class);

        // The current value is passed as the default argument, so a missing entry leaves the flag
        // as it was.
        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
        prop.setEnabled(enabled);

        ElementReference propertiesElement = store.getElement(tcElement, "properties");

        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            String property = store.getProperty(propertiesElement, DIFF_HIGHLIGHT_OPTION);
            // An empty or absent entry is not parsed, and the option keeps its existing value. For
            // example, when a conversion fails, storeProperties writes an empty string, and the
            // next load takes this branch.
            if (StringUtils.isNotEmpty(property)) {
                TranscheckPropertiesDiffHighlightOption editedExacttDiffHighlightOption = parseDiffHighlightOption(
                        property);
                prop.setEditedExactDiffHighlightOption(editedExacttDiffHighlightOption);
            }else{
                // Only the whole item is flagged modified here, not the properties object.
                prepareUsingDefaultValue(item, DIFF_HIGHLIGHT_OPTION);
            }
        }
    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {
        EditedExactTranscheckProperties prop = item
                .getTranscheckTestProperty(EditedExactTranscheckProperties.class);

        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));

        // Creates the properties child with no value of its own; the returned reference becomes
        // the parent of the option, the same element that loadProperties reads.
        ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            store.addProperty(propertiesElement, DIFF_HIGHLIGHT_OPTION,
                    convertToStringDiffHighlightOption(prop.getEditedExactDiffHighlightOption()));
        }
    }
    
    /**
     * Turns the enum into its stored text. If the parser throws, the error is logged and an empty
     * string is written, which the next load treats like a missing entry.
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
     * Turns stored text back into the enum. A parser exception is logged rather than propagated,
     * and the initial value is returned to the caller.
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
     * Logs a warning that names the property and flags the item modified. It assigns nothing, so
     * the value in effect is whatever the property held before loading began.
     */
    private void prepareUsingDefaultValue(TranscheckConfigurationItem item, String property) {
        if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ",property ));
        }
        item.setModified(true);
    }

}
