/*
 * Saves, loads, copies and resets the settings of the unedited machine-translation check, which
 * are held in an UneditedMtTranscheckProperties object on a TranscheckConfigurationItem. The
 * settings are an enabled flag and four include-state flags, all written as flat boolean strings
 * on the check's element. loadProperties passes each current value as the fallback when reading,
 * so the item should already hold defaults. Unlike the fuzzy check, there is no threshold here and
 * the check starts disabled.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.UneditedMtTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class UneditedMtTranscheckStorager implements
                                        TranscheckTestStorager {

    /**
     * Store keys for the four include flags; loadProperties and storeProperties must both use the
     * same key for each.
     */
    private static final String UNEDITED_MT_CHECK_INCLUDE_SIGNED_OFF_STATE      = "uneditedMTCheckIncludeSignedOffState";

    private static final String UNEDITED_MT_CHECK_INCLUDE_REVIEWED_STATE        = "uneditedMTCheckIncludeReviewedState";

    private static final String UNEDITED_MT_CHECK_INCLUDE_TRANSLATED_STATE      = "uneditedMTCheckIncludeTranslatedState";

    private static final String UNEDITED_MT_CHECK_INCLUDE_NEEDS_TRANSLATION_STATE = "uneditedMTCheckIncludeNeedsTranslationState";

    /**
     * Public identifier of this check, returned by getCheckName.
     */
    public static final String UNEDITED_MT_MATCHES                              = "uneditedMtMatches";

    public UneditedMtTranscheckStorager() {

    }

    /**
     * Copies the enabled flag and the four include flags; the modified flag is left as it is on
     * the target.
     */
    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem,
                               TranscheckConfigurationItem targetItem) {

        UneditedMtTranscheckProperties sourceProp = sourceItem.getTranscheckTestProperty(UneditedMtTranscheckProperties.class);
        UneditedMtTranscheckProperties targetProp = targetItem.getTranscheckTestProperty(UneditedMtTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setIncludeNeedsTranslation(sourceProp.isIncludeNeedTranslation());
        targetProp.setIncludeReviewed(sourceProp.isIncludeReviewed());
        targetProp.setIncludeSignedOff(sourceProp.isIncludeSignedOff());
        targetProp.setIncludeTranslated(sourceProp.isIncludeTranslated());

    }

    /**
     * The factory state has the check disabled and only the needs-translation state included.
     * setModified(false) comes last, so the item ends unmodified whatever the earlier setters did.
     */
    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {

        UneditedMtTranscheckProperties prop = item.getTranscheckTestProperty(UneditedMtTranscheckProperties.class);

        prop.setEnabled(false);
        prop.setIncludeNeedsTranslation(true);
        prop.setIncludeReviewed(false);
        prop.setIncludeSignedOff(false);
        prop.setIncludeTranslated(false);
        prop.setModified(false);

    }

    @Override
    public String getCheckName() {

        return UneditedMtTranscheckStorager.UNEDITED_MT_MATCHES;
    }

    /**
     * Each flag is read with its current value as the default argument and set straight back. The
     * shared "enabled" key sits on the same element as the include keys.
     */
    @Override
    public void loadProperties(TranscheckConfigurationItem item,
                               ConfigurationStoreService store,
                               ElementReference tcElement) {

        UneditedMtTranscheckProperties prop = item.getTranscheckTestProperty(UneditedMtTranscheckProperties.class);

        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
        prop.setEnabled(enabled);

        Boolean needsTranslation = store.getBooleanProperty(tcElement, UneditedMtTranscheckStorager.UNEDITED_MT_CHECK_INCLUDE_NEEDS_TRANSLATION_STATE,
                                                            prop.isIncludeNeedTranslation());
        prop.setIncludeNeedsTranslation(needsTranslation);

        Boolean translated = store.getBooleanProperty(tcElement, UneditedMtTranscheckStorager.UNEDITED_MT_CHECK_INCLUDE_TRANSLATED_STATE,
                                                      prop.isIncludeTranslated());
        prop.setIncludeTranslated(translated);

        Boolean reviewedState = store.getBooleanProperty(tcElement, UneditedMtTranscheckStorager.UNEDITED_MT_CHECK_INCLUDE_REVIEWED_STATE,
                                                         prop.isIncludeReviewed());
        prop.setIncludeReviewed(reviewedState);

        Boolean signedOff = store.getBooleanProperty(tcElement, UneditedMtTranscheckStorager.UNEDITED_MT_CHECK_INCLUDE_SIGNED_OFF_STATE,
                                                     prop.isIncludeSignedOff());
        prop.setIncludeSignedOff(signedOff);

    }

    /**
     * Writes five boolean strings on tcElement, using the same keys loadProperties reads.
     */
    @Override
    public void storeProperties(TranscheckConfigurationItem item,
                                ConfigurationStoreService store,
                                ElementReference tcElement) {

        UneditedMtTranscheckProperties prop = item.getTranscheckTestProperty(UneditedMtTranscheckProperties.class);

        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));

        store.addProperty(tcElement, UneditedMtTranscheckStorager.UNEDITED_MT_CHECK_INCLUDE_NEEDS_TRANSLATION_STATE, Boolean.toString(prop.isIncludeNeedTranslation()));
        store.addProperty(tcElement, UneditedMtTranscheckStorager.UNEDITED_MT_CHECK_INCLUDE_TRANSLATED_STATE, Boolean.toString(prop.isIncludeTranslated()));
        store.addProperty(tcElement, UneditedMtTranscheckStorager.UNEDITED_MT_CHECK_INCLUDE_REVIEWED_STATE, Boolean.toString(prop.isIncludeReviewed()));
        store.addProperty(tcElement, UneditedMtTranscheckStorager.UNEDITED_MT_CHECK_INCLUDE_SIGNED_OFF_STATE, Boolean.toString(prop.isIncludeSignedOff()));

    }
}
