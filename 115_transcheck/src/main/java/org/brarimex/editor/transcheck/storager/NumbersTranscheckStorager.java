/*
 * Maps the numbers check's settings between a TranscheckConfigurationItem and a
 * ConfigurationStoreService tree, and from one item to another. storeProperties writes "enabled"
 * under the check's element and five flags under a child "properties" element. loadProperties
 * reads each key back from the same place and falls back to the property's current value. The
 * factory defaults set by createFactoryProperties are therefore the values that apply when loading
 * runs on a freshly created item. Store and load must agree on every key name and on which element
 * holds it.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.NumbersTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class NumbersTranscheckStorager implements TranscheckTestStorager {

    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches"; //$NON-NLS-1$
    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches"; //$NON-NLS-1$
    public static final String NUMBERS = "numbers"; //$NON-NLS-1$
    /**
     * Number-specific keys stored beside the exclude flags under "properties".
     * NUMBERS_IGNORE_LEADING_ZEROS pairs with the NumberCheckIgnoreLeadingZeros accessors, so the
     * key and the accessor spell that one setting differently.
     */
    protected static final String NUMBERS_INCLUDE_DASH = "numbersIncludeDash"; //$NON-NLS-1$
    protected static final String NUMBERS_IGNORE_LEADING_ZEROS = "numbersIgnoreLeadingZeros"; //$NON-NLS-1$
    protected static final String NUMBER_CHECK_MATHEMATICAL_SIGNS = "numberCheckMathematicalSigns"; //$NON-NLS-1$

    @Override
    public void copyProperties(
            TranscheckConfigurationItem sourceItem,
            TranscheckConfigurationItem targetItem) {
        NumbersTranscheckProperties sourceProp = sourceItem
                .getTranscheckTestProperty(NumbersTranscheckProperties.class);
        NumbersTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(NumbersTranscheckProperties.class);

        // All six settings are copied; the modified flag on the target is not touched.
        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp
                .isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
        targetProp.setNumbersIncludeDash(sourceProp.isNumbersIncludeDash());
        targetProp.setNumberCheckIgnoreLeadingZeros(sourceProp
                .isNumberCheckIgnoreLeadingZeros());
        targetProp.setNumberCheckMathematicalSigns(sourceProp
                .isNumberCheckMathematicalSigns());
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        NumbersTranscheckProperties prop = item
                .getTranscheckTestProperty(NumbersTranscheckProperties.class);

        // Factory defaults: including dashes and ignoring leading zeros are on. Mathematical signs
        // and both exclude flags are off, and the check itself starts disabled.
        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setNumbersIncludeDash(true);
        prop.setNumberCheckIgnoreLeadingZeros(true);
        prop.setNumberCheckMathematicalSigns(false);

        prop.setEnabled(false);
        // Clearing modified last leaves the freshly defaulted item marked as unchanged.
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return NUMBERS;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        NumbersTranscheckProperties prop = item
                .getTranscheckTestProperty(NumbersTranscheckProperties.class);

        // The current value goes to getBooleanProperty as the fallback argument, as for every flag
        // read below.
        Boolean enabled = store.getBooleanProperty(tcElement,
                "enabled", prop.isEnabled());
        prop.setEnabled(enabled);

        // All flags except "enabled" are read from this "properties" child, which mirrors where
        // storeProperties writes them.
        ElementReference propertiesElement = store.getElement(tcElement,
                "properties");

        Boolean excludeContext = store.getBooleanProperty(propertiesElement,
                EXCLUDE_CONTEXT_MATCHES, prop.isExcludeContextMatches());
        prop.setExcludeContextMatches(excludeContext);

        Boolean excludeExact = store.getBooleanProperty(propertiesElement,
                EXCLUDE_EXACT_MATCHES, prop.isExcludeExactMatches());
        prop.setExcludeExactMatches(excludeExact);

        // The three number options follow the same pattern as the exclude flags. Each uses the key
        // constant that storeProperties writes, with the current value as fallback.
        Boolean numbersIncludeDash = store.getBooleanProperty(
                propertiesElement, NUMBERS_INCLUDE_DASH,
                prop.isNumbersIncludeDash());
        prop.setNumbersIncludeDash(numbersIncludeDash);

        Boolean numbersIgnoreLeadingZeros = store.getBooleanProperty(
                propertiesElement, NUMBERS_IGNORE_LEADING_ZEROS,
                prop.isNumberCheckIgnoreLeadingZeros());
        prop.setNumberCheckIgnoreLeadingZeros(numbersIgnoreLeadingZeros);

        Boolean numberCheckMathematicalSigns = store.getBooleanProperty(
                propertiesElement, NUMBER_CHECK_MATHEMATICAL_SIGNS,
                prop.isNumberCheckMathematicalSigns());
        prop.setNumberCheckMathematicalSigns(numberCheckMathematicalSigns);
    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        NumbersTranscheckProperties prop = item
                .getTranscheckTestProperty(NumbersTranscheckProperties.class);

        // Boolean.toString stores each flag as "true" or "false".
        store.addProperty(tcElement, "enabled", Boolean.toString(prop
                .isEnabled()));
        // The null-valued "properties" entry serves as the container; its returned reference is
        // the parent of every following flag.
        ElementReference propertiesElement = store.addProperty(tcElement,
                "properties", null);
        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                Boolean.toString(prop.isExcludeExactMatches()));
        store.addProperty(propertiesElement, NUMBERS_INCLUDE_DASH,
                Boolean.toString(prop.isNumbersIncludeDash()));
        store.addProperty(propertiesElement, NUMBERS_IGNORE_LEADING_ZEROS,
                Boolean.toString(prop.isNumberCheckIgnoreLeadingZeros()));
        store.addProperty(propertiesElement, NUMBER_CHECK_MATHEMATICAL_SIGNS,
                Boolean.toString(prop.isNumberCheckMathematicalSigns()));

    }
}
