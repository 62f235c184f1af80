/*
 * Saves, loads, copies and resets the settings of the unedited fuzzy match check, which live in an
 * UneditedFuzzyTranscheckProperties object taken from a TranscheckConfigurationItem.
 * storeProperties writes seven flat key/value pairs on the check's element, and loadProperties
 * reads the same keys back. Each loaded value passes the current property value as its fallback,
 * so loading normally follows createFactoryProperties or another fill of the item. copyProperties
 * moves the same seven settings from one item to another. None of the methods keep state of their
 * own; every call works only on the item and store it is given.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.UneditedFuzzyTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class UneditedFuzzyTranscheckStorager implements
                                            TranscheckTestStorager {

    /**
     * Keys under which the settings are written and read; storeProperties and loadProperties must
     * use the same strings. Renaming a key stops saved configurations from being read back under
     * it.
     */
    private static final String UNEDITED_FUZZY_CHECK_IGNORE_STATES_THRESHOLD_ENABLED            = "uneditedFuzzyCheckEnableThresholdOption";

    private static final String UNEDITED_FUZZY_CHECK_IGNORE_STATES_THRESHOLD_BELOW_PERCENT      = "uneditedFuzzyCheckIgnoreStatesThresholdBelowPercent";

    private static final String UNEDITED_FUZZY_CHECK_INCLUDE_SIGNED_OFF_STATE                   = "uneditedFuzzyCheckIncludeSignedOffState";

    private static final String UNEDITED_FUZZY_CHECK_INCLUDE_REVIEWED_STATE                     = "uneditedFuzzyCheckIncludeReviewedState";

    private static final String UNEDITED_FUZZY_CHECK_INCLUDE_TRANSLATED_STATE                   = "uneditedFuzzyCheckIncludeTranslatedState";

    private static final String UNEDITED_FUZZY_CHECK_INCLUDE_NEEDS_TRANSLATION_STATE            = "uneditedFuzzyCheckIncludeNeedsTranslationState";

    /**
     * Public identifier of this check, returned by getCheckName.
     */
    public static final String UNEDITED_FUZZY_MATCHES                                           = "uneditedFuzzyMatches";

    public UneditedFuzzyTranscheckStorager() {

    }

    /**
     * Copies the enabled flag, both threshold settings and the four include flags, one setter per
     * value. The modified flag is not copied.
     */
    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem,
                               TranscheckConfigurationItem targetItem) {

        UneditedFuzzyTranscheckProperties sourceProp = sourceItem.getTranscheckTestProperty(UneditedFuzzyTranscheckProperties.class);
        UneditedFuzzyTranscheckProperties targetProp = targetItem.getTranscheckTestProperty(UneditedFuzzyTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setFuzzyMatchThresholdValue(sourceProp.getFuzzyMatchThresholdValue());
        targetProp.setFuzzyMatchThresholdEnabled(sourceProp.isFuzzyMatchThresholdEnabled());
        targetProp.setIncludeNeedsTranslation(sourceProp.isIncludeNeedTranslation());
        targetProp.setIncludeReviewed(sourceProp.isIncludeReviewed());
        targetProp.setIncludeSignedOff(sourceProp.isIncludeSignedOff());
        targetProp.setIncludeTranslated(sourceProp.isIncludeTranslated());

    }

    /**
     * Resets the item to built-in defaults: enabled, threshold switched off but preset to
     * DEFAULT_THRESHOLD_VALUE, and only the needs-translation state included. setModified(false)
     * runs after every other setter, so the item always ends marked unmodified.
     */
    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {

        UneditedFuzzyTranscheckProperties prop = item.getTranscheckTestProperty(UneditedFuzzyTranscheckProperties.class);

        prop.setEnabled(true);
        prop.setFuzzyMatchThresholdValue(UneditedFuzzyTranscheckProperties.DEFAULT_THRESHOLD_VALUE);
        prop.setFuzzyMatchThresholdEnabled(false);
        prop.setIncludeNeedsTranslation(true);
        prop.setIncludeReviewed(false);
        prop.setIncludeSignedOff(false);
        prop.setIncludeTranslated(false);
        prop.setModified(false);

    }

    @Override
    public String getCheckName() {

        return UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_MATCHES;
    }

    /**
     * Reads each boolean with the property's current value passed as the default argument. The
     * values read are stored back into the same property object, so the load order does not matter
     * as long as each key matches the one used in storeProperties.
     */
    @Override
    public void loadProperties(TranscheckConfigurationItem item,
                               ConfigurationStoreService store,
                               ElementReference tcElement) {

        UneditedFuzzyTranscheckProperties prop = item.getTranscheckTestProperty(UneditedFuzzyTranscheckProperties.class);

        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
        prop.setEnabled(enabled);

        Boolean needsTranslation = store.getBooleanProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_INCLUDE_NEEDS_TRANSLATION_STATE,
                                                            prop.isIncludeNeedTranslation());
        prop.setIncludeNeedsTranslation(needsTranslation);

        Boolean translated = store.getBooleanProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_INCLUDE_TRANSLATED_STATE,
                                                      prop.isIncludeTranslated());
        prop.setIncludeTranslated(translated);

        Boolean reviewedState = store.getBooleanProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_INCLUDE_REVIEWED_STATE,
                                                         prop.isIncludeReviewed());
        prop.setIncludeReviewed(reviewedState);

        Boolean signedOff = store.getBooleanProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_INCLUDE_SIGNED_OFF_STATE,
                                                     prop.isIncludeSignedOff());
        prop.setIncludeSignedOff(signedOff);

        Boolean thresholdEnabled = store.getBooleanProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_IGNORE_STATES_THRESHOLD_ENABLED,
                                                            prop.isFuzzyMatchThresholdEnabled());
        prop.setFuzzyMatchThresholdEnabled(thresholdEnabled);

        // The threshold is read as raw text. If StringUtils.isEmpty reports it empty, the current
        // threshold stays; otherwise Integer.parseInt converts it, so "80" becomes 80. Non-numeric
        // text makes parseInt throw NumberFormatException, which this method does not catch.
        String value = store.getProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_IGNORE_STATES_THRESHOLD_BELOW_PERCENT);
        prop.setFuzzyMatchThresholdValue(StringUtils.isEmpty(value)
                                                                   ? prop.getFuzzyMatchThresholdValue()
                                                                   : Integer.parseInt(value));

    }

    /**
     * Writes all seven settings as strings directly on tcElement, with no nested element. Booleans
     * become "true" or "false", and the threshold is written in decimal so loadProperties can
     * parse it with Integer.parseInt.
     */
    @Override
    public void storeProperties(TranscheckConfigurationItem item,
                                ConfigurationStoreService store,
                                ElementReference tcElement) {

        UneditedFuzzyTranscheckProperties prop = item.getTranscheckTestProperty(UneditedFuzzyTranscheckProperties.class);

        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));
        store.addProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_INCLUDE_NEEDS_TRANSLATION_STATE, Boolean.toString(prop.isIncludeNeedTranslation()));
        store.addProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_INCLUDE_TRANSLATED_STATE, Boolean.toString(prop.isIncludeTranslated()));
        store.addProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_INCLUDE_REVIEWED_STATE, Boolean.toString(prop.isIncludeReviewed()));
        store.addProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_INCLUDE_SIGNED_OFF_STATE, Boolean.toString(prop.isIncludeSignedOff()));
        store.addProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_IGNORE_STATES_THRESHOLD_ENABLED, Boolean.toString(prop.isFuzzyMatchThresholdEnabled()));
        store.addProperty(tcElement, UneditedFuzzyTranscheckStorager.UNEDITED_FUZZY_CHECK_IGNORE_STATES_THRESHOLD_BELOW_PERCENT, Integer.toString(prop.getFuzzyMatchThresholdValue()));

    }

}
