/*
 * Saves machine-translation settings to a configuration store and loads them back, keeping them
 * under a child element named "MachineTranslation" below the root that getRootElement finds.
 * Loading reads each setting from that element into the target item. Boolean reads fall back to
 * the item's current value, string reads replace it, and the region and formality strings go
 * through enum parsers that fall back to GLOBAL and DEFAULT. Storing gets the element from
 * recreateStoragerRootElement and writes every setting as a string property, with the custom
 * headers as a nested list. copyItemData moves the same settings between two items, and store
 * failures in load and store are rethrown as ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.tm.store;

import java.util.List;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.tm3.mt.model.DeepLFormality;
import org.brarimex.tm3.mt.model.MicrosoftRegion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings are handled by hand in three places, copyItemData, loadProjectConfigurationItem and
 * storeProjectConfigurationItem, so a new field on MtConfigurationItem has to be added to all
 * three or it is lost on copy, load or save.
 */
public class MtConfigurationItemStorager extends AbstractStorager<MtConfigurationItem> {

    /**
     * These string values are the literal keys in the store, and they are spelled and cased
     * exactly as persisted, for example "enabledCustomMT" beside "customMTPrimary". Renaming one
     * stops older stored data from loading that setting: a boolean then keeps the item's current
     * value, and a string gets whatever the store returns for a missing key.
     */
    private static final String ALWAYS_PERFORM_MT = "alwaysPerformMt";

    private static final String API_KEY_DEEPL = "apiKeyDeepL";

    private static final String API_KEY_SYSTRAN = "apiKeySystran";

    private static final String API_GATEWAY_SYSTRAN = "apiGatewaySystran";

    private static final String API_KEY_GOOGLE = "apiKeyGoogle";

    private static final String API_KEY_MICROSOFT = "apiKeyMicrosoft";

    private static final String DEEPL_PRIMARY = "deepLPrimary";

    private static final String SYSTRAN_PRIMARY = "systranPrimary";

    private static final String ENABLED_CUSTOM_MT = "enabledCustomMT";

    private static final String ENABLED_DEEPL = "enabledDeepL";

    private static final String ENABLED_SYSTRAN = "enabledSystran";

    private static final String ENABLED_GOOGLE = "enabledGoogle";

    private static final String ENABLED_IN_TRANSLATE_ALL = "enabledInTranslateAll";

    private static final String ENABLED_MICROSOFT = "enabledMicrosoft";

    private static final String ENABLED_WORLD_LINGO = "enabledWorldLingo";

    private static final String GOOGLE_PREMIUM_EDITION = "googlePremiumEdition";

    private static final String GOOGLE_PRIMARY = "googlePrimary";

    /**
     * Logs parser failures as errors and missing-element warnings. getLog also returns it.
     */
    private static final Logger LOG = LoggerFactory.getLogger(MtConfigurationItemStorager.class);

    private static final String MICROSOFT_CATEGORY_NAME = "microsoftCategoryName";

    private static final String MICROSOFT_CATEGORY_SEARCH = "microsoftCategorySearch";

    private static final String MICROSOFT_PRIMARY = "microsoftPrimary";

    private static final String MICROSOFT_REGION = "microsoftRegion";

    /**
     * Serves as the element name looked up on load, as the name returned by
     * getStoragerRootElementName, and as the property name in the missing-element warning.
     */
    private static final String MT = "MachineTranslation";

    private static final String REMOVE_MT_SCORE = "removeMtScore";

    private static final String WORLD_LINGO_PRIMARY = "worldLingoPrimary";

    private static final String CUSTOM_MT_URL = "customMtUrl";

    private static final String CUSTOM_MT_HEADER = "customMtHeader";

    private static final String CUSTOM_MT_HEADERS = "customMtHeaders";

    private static final String CUSTOM_MT_JSON_KEY = "customMtJsonKey";

    private static final String CUSTOM_MT_PRIMARY = "customMTPrimary";

    private static final String DEEPL_FORMALITY = "deepLFormality";

    /**
     * Each storager creates its own parser instances in the constructor. The conversion helpers
     * reach them only through the getters, so a subclass that overrides a getter changes which
     * parser both load and store use.
     */
    private final MicrosoftRegionEnumParser _microsoftRegionEnumParser;

    private final DeepLFormalityEnumParser _deepLFormalityEnumParser;

    public MtConfigurationItemStorager() {
        _microsoftRegionEnumParser = new MicrosoftRegionEnumParser();
        _deepLFormalityEnumParser = new DeepLFormalityEnumParser();
    }

    public DeepLFormalityEnumParser getDeepLFormalityEnumParser() {
        return _deepLFormalityEnumParser;
    }

    public MicrosoftRegionEnumParser getMicrosoftRegionEnumParser() {
        return _microsoftRegionEnumParser;
    }

    /**
     * Converts the supplied {@code MtConfigurationItem} deepLFormality setting
     * from enum to string.
     *
     * @param item
     *            item holding the enum form of the deepLFormality setting
     * @return string form of supplied {@code MtConfigurationItem} deepLFormality
     *         setting, or an empty string if it cannot be converted
     */
    private String convertDeepLFormalityToString(MtConfigurationItem item) {
        // The empty string is the result left in place when parse throws, because the assignment
        // inside the try is then skipped.
        String formality = "";

        try {
            formality = getDeepLFormalityEnumParser().parse(item.getDeepLFormality());
        } catch (EnumParserException e) {
            // The failure is logged and swallowed so one unconvertible value cannot abort the rest
            // of storeProjectConfigurationItem. The empty string is stored instead, and on the
            // next load convertStringToDeepLFormality keeps DEFAULT if the parser rejects it.
            LOG.error(e.getMessage(), e);
        }

        return formality;
    }

    /**
     * Converts the supplied {@code MtConfigurationItem} msRegion setting from
     * enum to string.
     *
     * @param item
     *            item holding the enum form of the msRegion setting
     * @return string form of supplied {@code MtConfigurationItem} msRegion
     *         setting, or an empty string if it cannot be converted
     */
    private String convertMicrosoftRegionToString(MtConfigurationItem item) {
        // Same fallback pattern as the formality conversion: if parse throws, the empty string is
        // what gets written under the microsoftRegion key.
        String region = "";

        try {
            region = getMicrosoftRegionEnumParser().parse(item.getMsRegion());
        } catch (EnumParserException e) {
            // Logged rather than rethrown, so saving continues with the remaining properties.
            LOG.error(e.getMessage(), e);
        }

        return region;
    }

    /**
     * Converts the supplied deepLFormality setting from string to enum form and
     * returns it.
     *
     * @param deepLFormality
     *            string form of the deepLFormality setting to convert
     * @return enum form of the deepLFormality setting, or
     *         {@code DeepLFormality.DEFAULT} if it cannot be converted
     */
    private DeepLFormality convertStringToDeepLFormality(String deepLFormality) {
        // DEFAULT is set before the try so it survives a failed parse. For example, a stored value
        // the parser rejects, or whatever getProperty returned for a missing key if the parser
        // throws on it, leaves the item with DEFAULT.
        DeepLFormality formality = DeepLFormality.DEFAULT;

        try {
            formality = getDeepLFormalityEnumParser().parse(deepLFormality);
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }

        return formality;
    }

    /**
     * Converts the supplied microsoftRegion setting from string to enum form and
     * returns it.
     *
     * @param microsoftRegion
     *            string form of the microsoftRegion setting to convert
     * @return enum form of the microsoftRegion setting, or
     *         {@code MicrosoftRegion.GLOBAL} if it cannot be converted
     */
    private MicrosoftRegion convertStringToMicrosoftRegion(String microsoftRegion) {
        // GLOBAL is the fallback region whenever the parser throws on the stored text.
        MicrosoftRegion region = MicrosoftRegion.GLOBAL;

        try {
            region = getMicrosoftRegionEnumParser().parse(microsoftRegion);
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }

        return region;
    }

    /**
     * Mirrors the save layout: the headers live as a list of entries named customMtHeader under a
     * child element named customMtHeaders inside the MT element, which
     * storeProjectConfigurationItem creates in two steps.
     */
    private List<String> loadHeaders(final ConfigurationStoreService store, final ElementReference mtElement) {
        ElementReference customMtHeadersElement = store.getElement(mtElement, CUSTOM_MT_HEADERS);
        return store.getList(customMtHeadersElement, CUSTOM_MT_HEADER);
    }

    /**
     * Used when the MT element is absent from the store. The item's field values are left
     * untouched, so it keeps whatever createFactoryItem or the caller gave it, and only the
     * modified flag is set.
     */
    private void prepareUsingDefaultValue(final MtConfigurationItem item, final String property) {
        // The guard skips building the String.format message when warnings are disabled.
        if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ",
                    property));
        }
        item.setModified(true);
    }

    /**
     * Copies every setting field by field, in the same groups as load: Google, Microsoft,
     * WorldLingo, DeepL, Systran, custom MT, then the general flags. The enum values for region
     * and formality are copied directly with no string conversion.
     */
    @Override
    protected void copyItemData(final MtConfigurationItem sourceItem, final MtConfigurationItem targetItem) {

        targetItem.setEnabledGoogle(sourceItem.isEnabledGoogle());
        targetItem.setGooglePrimary(sourceItem.isGooglePrimary());
        targetItem.setApiKeyGoogle(sourceItem.getApiKeyGoogle());
        targetItem.setEnabledGooglePremiumEdition(sourceItem.isEnabledGooglePremiumEdition());

        targetItem.setEnabledMicrosoft(sourceItem.isEnabledMicrosoft());
        targetItem.setMicrosoftPrimary(sourceItem.isMicrosoftPrimary());
        targetItem.setApiKeyMicrosoft(sourceItem.getApiKeyMicrosoft());
        targetItem.setMsRegion(sourceItem.getMsRegion());
        targetItem.setMsCategoryName(sourceItem.getMsCategoryName());
        targetItem.setMsCategorySearch(sourceItem.isMsCategorySearch());

        targetItem.setEnabledWorldLingo(sourceItem.isEnabledWorldLingo());
        targetItem.setWorldLingoPrimary(sourceItem.isWorldLingoPrimary());

        targetItem.setEnabledDeepL(sourceItem.isEnabledDeepL());
        targetItem.setApiKeyDeepL(sourceItem.getApiKeyDeepL());
        targetItem.setDeepLPrimary(sourceItem.isDeepLPrimary());
        targetItem.setDeepLFormality(sourceItem.getDeepLFormality());

        targetItem.setEnabledSystran(sourceItem.isEnabledSystran());
        targetItem.setApiKeySystran(sourceItem.getApiKeySystran());
        targetItem.setApiGatewaySystran(sourceItem.getApiGatewaySystran());
        targetItem.setSystranPrimary(sourceItem.isSystranPrimary());

        targetItem.setEnabledCustom(sourceItem.isEnabledCustom());
        targetItem.setCustomPrimary(sourceItem.isCustomPrimary());
        targetItem.setCustomMtUrl(sourceItem.getCustomMtUrl());
        targetItem.setCustomMtHeaders(sourceItem.getCustomMtHeaders());
        targetItem.setCustomMtJsonKey(sourceItem.getCustomMtJsonKey());

        targetItem.setAlwaysPerformMt(sourceItem.isAlwaysPerformMt());
        targetItem.setEnabledInTranslateAllActions(sourceItem.isEnabledInTranslateAllActions());
        targetItem.setRemoveMtScore(sourceItem.isRemoveMtScore());
    }

    /**
     * The options type is ignored, so every item starts from MtConfigurationItem's own initial
     * values. Those values are what the boolean reads in loadProjectConfigurationItem fall back to
     * when a key is missing.
     */
    @Override
    protected MtConfigurationItem createFactoryItem(final MlProjectOptionsType mlProjectOptionsType) {
        return new MtConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    /**
     * loadProjectConfigurationItem looks up its element with the MT constant directly rather than
     * through this method.
     */
    protected String getStoragerRootElementName() {
        return MT;
    }

    @Override
    protected void loadProjectConfigurationItem(final ConfigurationStoreService store, final String rootPathInStore,
            final MtConfigurationItem targetItem) {
        // The MT element is searched only as a direct child of this root.
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            ElementReference mtElement = store.getElement(rootElement, MT);
            // A missing element means nothing was ever saved here. The item is then only flagged
            // and warned about, and none of its values change.
            if (mtElement != null) {

                // Each boolean read passes the item's current value as the default. For example,
                // if enabledGoogle is absent and the factory item has it false, it stays false; if
                // the store holds "true", it becomes true.
                boolean enabledGoogle = store.getBooleanProperty(mtElement, ENABLED_GOOGLE,
                        targetItem.isEnabledGoogle());
                targetItem.setEnabledGoogle(enabledGoogle);

                boolean googlePrimary = store.getBooleanProperty(mtElement, GOOGLE_PRIMARY,
                        targetItem.isGooglePrimary());
                targetItem.setGooglePrimary(googlePrimary);

                // String reads take no default, so the store's result for this key replaces
                // whatever key the item held before.
                String apiKeyGoogle = store.getProperty(mtElement, API_KEY_GOOGLE);
                targetItem.setApiKeyGoogle(apiKeyGoogle);

                boolean enabledGooglePremiumEdition = store.getBooleanProperty(mtElement, GOOGLE_PREMIUM_EDITION,
                        targetItem.isEnabledGooglePremiumEdition());
                targetItem.setEnabledGooglePremiumEdition(enabledGooglePremiumEdition);

                boolean enabledMicrosoft = store.getBooleanProperty(mtElement, ENABLED_MICROSOFT,
                        targetItem.isEnabledMicrosoft());
                targetItem.setEnabledMicrosoft(enabledMicrosoft);

                String apiKeyMicrosoft = store.getProperty(mtElement, API_KEY_MICROSOFT);
                targetItem.setApiKeyMicrosoft(apiKeyMicrosoft);

                String microsoftCategoryName = store.getProperty(mtElement, MICROSOFT_CATEGORY_NAME);
                targetItem.setMsCategoryName(microsoftCategoryName);

                boolean microsoftCategorySearchEnabled = store.getBooleanProperty(mtElement, MICROSOFT_CATEGORY_SEARCH,
                        targetItem.isMsCategorySearch());
                targetItem.setMsCategorySearch(microsoftCategorySearchEnabled);

                boolean microsoftPrimary = store.getBooleanProperty(mtElement, MICROSOFT_PRIMARY,
                        targetItem.isMicrosoftPrimary());
                targetItem.setMicrosoftPrimary(microsoftPrimary);

                // The region is persisted as text and turned back into MicrosoftRegion here,
                // falling back to GLOBAL if parsing fails.
                String microsoftRegion = store.getProperty(mtElement, MICROSOFT_REGION);
                targetItem.setMsRegion(convertStringToMicrosoftRegion(microsoftRegion));

                boolean enabledWorldLingo = store.getBooleanProperty(mtElement, ENABLED_WORLD_LINGO,
                        targetItem.isEnabledWorldLingo());
                targetItem.setEnabledWorldLingo(enabledWorldLingo);

                boolean worldLingoPrimary = store.getBooleanProperty(mtElement, WORLD_LINGO_PRIMARY,
                        targetItem.isWorldLingoPrimary());
                targetItem.setWorldLingoPrimary(worldLingoPrimary);

                boolean enabledDeepL = store.getBooleanProperty(mtElement, ENABLED_DEEPL, targetItem.isEnabledDeepL());
                targetItem.setEnabledDeepL(enabledDeepL);

                String deepLApiKey = store.getProperty(mtElement, API_KEY_DEEPL);
                targetItem.setApiKeyDeepL(deepLApiKey);

                boolean deepLPrimary = store.getBooleanProperty(mtElement, DEEPL_PRIMARY, targetItem.isDeepLPrimary());
                targetItem.setDeepLPrimary(deepLPrimary);

                // Formality is persisted as text and converted back here, falling back to DEFAULT
                // if parsing fails.
                String deepLFormality = store.getProperty(mtElement, DEEPL_FORMALITY);
                targetItem.setDeepLFormality(convertStringToDeepLFormality(deepLFormality));

                boolean enabledSystran = store.getBooleanProperty(mtElement, ENABLED_SYSTRAN,
                        targetItem.isEnabledSystran());
                targetItem.setEnabledSystran(enabledSystran);

                String systranApiKey = store.getProperty(mtElement, API_KEY_SYSTRAN);
                targetItem.setApiKeySystran(systranApiKey);

                String systranApiGateway = store.getProperty(mtElement, API_GATEWAY_SYSTRAN);
                targetItem.setApiGatewaySystran(systranApiGateway);

                boolean systranPrimary = store.getBooleanProperty(mtElement, SYSTRAN_PRIMARY,
                        targetItem.isSystranPrimary());
                targetItem.setSystranPrimary(systranPrimary);

                boolean enabledCustomMT = store.getBooleanProperty(mtElement, ENABLED_CUSTOM_MT,
                        targetItem.isEnabledCustom());
                targetItem.setEnabledCustom(enabledCustomMT);

                boolean customPrimary = store.getBooleanProperty(mtElement, CUSTOM_MT_PRIMARY,
                        targetItem.isCustomPrimary());
                targetItem.setCustomPrimary(customPrimary);

                String customMtUrl = store.getProperty(mtElement, CUSTOM_MT_URL);
                targetItem.setCustomMtUrl(customMtUrl);

                // Reads the nested list written by storeProjectConfigurationItem rather than a
                // single property.
                targetItem.setCustomMtHeaders(loadHeaders(store, mtElement));

                String customJsonKeyForTranslatedText = store.getProperty(mtElement, CUSTOM_MT_JSON_KEY);
                targetItem.setCustomMtJsonKey(customJsonKeyForTranslatedText);

                boolean enabledInTranslateAll = store.getBooleanProperty(mtElement, ENABLED_IN_TRANSLATE_ALL,
                        targetItem.isEnabledInTranslateAllActions());
                targetItem.setEnabledInTranslateAllActions(enabledInTranslateAll);

                boolean alwaysPerformMt = store.getBooleanProperty(mtElement, ALWAYS_PERFORM_MT,
                        targetItem.isAlwaysPerformMt());
                targetItem.setAlwaysPerformMt(alwaysPerformMt);

                boolean removeMtScore = store.getBooleanProperty(mtElement, REMOVE_MT_SCORE,
                        targetItem.isRemoveMtScore());
                targetItem.setRemoveMtScore(removeMtScore);
            } else {
                // Passes MT, the element name, into the warning text as the property that could
                // not be read.
                prepareUsingDefaultValue(targetItem, MT);
            }
        } catch (ConfigurationStoreException e) {
            // Store-level failures are wrapped, so callers only deal with the storager exception
            // type.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(final MtConfigurationItem item,
            final ConfigurationStoreService store, final String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {
        // Uses the same root lookup as loading, so a value saved under one rootPathInStore is read
        // back by loading with the same path.
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            // All properties below are added as children of the element returned here.
            ElementReference mtElement = recreateStoragerRootElement(store, rootElement);

            // Booleans are written as Boolean.toString text, "true" or "false", and loading reads
            // these same keys back with getBooleanProperty.
            store.addProperty(mtElement, ENABLED_GOOGLE, Boolean.toString(item.isEnabledGoogle()));
            store.addProperty(mtElement, ENABLED_MICROSOFT, Boolean.toString(item.isEnabledMicrosoft()));
            store.addProperty(mtElement, ENABLED_WORLD_LINGO, Boolean.toString(item.isEnabledWorldLingo()));
            store.addProperty(mtElement, ENABLED_DEEPL, Boolean.toString(item.isEnabledDeepL()));
            store.addProperty(mtElement, ENABLED_SYSTRAN, Boolean.toString(item.isEnabledSystran()));
            store.addProperty(mtElement, ENABLED_CUSTOM_MT, Boolean.toString(item.isEnabledCustom()));
            store.addProperty(mtElement, ENABLED_IN_TRANSLATE_ALL, Boolean.toString(
                    item.isEnabledInTranslateAllActions()));
            store.addProperty(mtElement, ALWAYS_PERFORM_MT, Boolean.toString(item.isAlwaysPerformMt()));
            store.addProperty(mtElement, REMOVE_MT_SCORE, Boolean.toString(item.isRemoveMtScore()));

            // Key and name strings are written exactly as the item returns them, with no
            // conversion.
            store.addProperty(mtElement, API_KEY_GOOGLE, item.getApiKeyGoogle());
            store.addProperty(mtElement, GOOGLE_PREMIUM_EDITION, Boolean.toString(item.isEnabledGooglePremiumEdition()));
            store.addProperty(mtElement, API_KEY_MICROSOFT, item.getApiKeyMicrosoft());
            store.addProperty(mtElement, MICROSOFT_CATEGORY_NAME, item.getMsCategoryName());
            store.addProperty(mtElement, MICROSOFT_CATEGORY_SEARCH, Boolean.toString(item.isMsCategorySearch()));
            // The region goes through the parser. A failed conversion writes an empty string
            // instead of throwing, and the error is logged.
            store.addProperty(mtElement, MICROSOFT_REGION, convertMicrosoftRegionToString(item));
            store.addProperty(mtElement, API_KEY_DEEPL, item.getApiKeyDeepL());
            store.addProperty(mtElement, API_KEY_SYSTRAN, item.getApiKeySystran());
            store.addProperty(mtElement, API_GATEWAY_SYSTRAN, item.getApiGatewaySystran());

            // Primary flags are written separately from the enabled flags. Nothing here checks how
            // many providers are marked primary.
            store.addProperty(mtElement, GOOGLE_PRIMARY, Boolean.toString(item.isGooglePrimary()));
            store.addProperty(mtElement, MICROSOFT_PRIMARY, Boolean.toString(item.isMicrosoftPrimary()));
            store.addProperty(mtElement, WORLD_LINGO_PRIMARY, Boolean.toString(item.isWorldLingoPrimary()));
            store.addProperty(mtElement, DEEPL_PRIMARY, Boolean.toString(item.isDeepLPrimary()));
            store.addProperty(mtElement, SYSTRAN_PRIMARY, Boolean.toString(item.isSystranPrimary()));
            store.addProperty(mtElement, CUSTOM_MT_PRIMARY, Boolean.toString(item.isCustomPrimary()));
            store.addProperty(mtElement, CUSTOM_MT_URL, item.getCustomMtUrl());
            // A property with a null value acts as the container element, and its returned
            // reference is the parent for the header list. loadHeaders reads the headers back from
            // this element by name.
            ElementReference headersElement = store.addProperty(mtElement, CUSTOM_MT_HEADERS, null);
            // Each header string becomes one customMtHeader entry under the container.
            store.addList(headersElement, CUSTOM_MT_HEADER, item.getCustomMtHeaders(), true);
            store.addProperty(mtElement, CUSTOM_MT_JSON_KEY, item.getCustomMtJsonKey());
            // Formality is converted last. As with the region, an unconvertible value is stored as
            // an empty string and logged rather than failing the save.
            store.addProperty(mtElement, DEEPL_FORMALITY, convertDeepLFormalityToString(item));

        } catch (ConfigurationStoreException e) {
            // Wrapped the same way as in loading, so a store failure partway through surfaces as
            // one storager exception.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
