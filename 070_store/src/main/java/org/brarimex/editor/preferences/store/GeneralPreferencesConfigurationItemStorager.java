/*
 * Reads and writes the general editor preferences item to and from a configuration store, keeping
 * every value as a string property under a child element named "generalPreferences" of the root
 * element. Three nested parsers convert between enum constants and the exact strings kept in the
 * store. Loading fills an existing target item one property at a time, and a missing or unparsable
 * value for several properties keeps the item's current value and calls setModified(true). Storing
 * obtains a fresh element, writes each property and encrypts the feedback name and email. New
 * items come from a FactoryItemCreatorService that is set and cleared through synchronized
 * accessors.
 */
package org.brarimex.editor.preferences.store;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.EncryptUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.FactoryItemCreatorService;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.MsPreviewTagFormattingType;
import org.brarimex.editor.preferences.services.items.QuickOpenTxlfChoice;
import org.brarimex.editor.preferences.services.items.XliffStoringType;
import org.brarimex.editor.preferences.store.commons.LicenseBasedXliffStoringResolver;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.foundation3.crypt.EncryptionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralPreferencesConfigurationItemStorager extends
    AbstractStorager<GeneralPreferencesConfigurationItem> {

    /**
     * Maps MsPreviewTagFormattingType constants to and from their store strings in both
     * directions. For example, parse(NO_TAG) gives "noTag" and parse("noTag") gives NO_TAG. Null
     * or unknown input in either direction throws EnumParserException, so the caller chooses the
     * fallback.
     */
    protected static final class MsPreviewTagFormattingTypeEnumParser
        implements EnumParser<MsPreviewTagFormattingType> {

        /**
         * These constants are both the values written to the store and the case labels used when
         * reading, so they must stay compile-time constants. Changing one means values saved
         * earlier can no longer be read back.
         */
        protected static final String NO_TAG = "noTag";

        protected static final String NULL_STRING_VALUE = "stringValue for MsPreviewTagFormatting option is null.";

        protected static final String NULL_TYPE_VALUE = "type for MsPreviewTagFormatting option is null.";

        protected static final String PLACEHOLDER = "placeHolder";

        protected static final String UNPARSABLE_ENUM_TYPE = "MsPreviewTagFormatting %s option isn't available.";

        protected static final String UNPARSABLE_STRING = "stringValue for MsPreviewTagFormatting %s option isn't available.";

        protected static final String WYSIWYG = "wysiwyg";

        /**
         * Enum-to-string direction, used when storing. The default branch is reached only by a
         * constant that has no case above.
         */
        @Override
        public String parse(MsPreviewTagFormattingType type)
            throws EnumParserException {
            String typeValue;
            // A switch on a null enum would throw NullPointerException, so this check turns that
            // case into an EnumParserException, which callers already catch.
            if (type == null) {
                throw new EnumParserException(NULL_TYPE_VALUE);
            }
            switch (type) {
                case WYSIWYG:
                    typeValue = WYSIWYG;
                    break;
                case NO_TAG:
                    typeValue = NO_TAG;
                    break;
                case PLACEHOLDER:
                    typeValue = PLACEHOLDER;
                    break;
                default:
                    throw new EnumParserException(
                        String.format(UNPARSABLE_ENUM_TYPE,
                            type));
            }

            return typeValue;
        }

        /**
         * String-to-enum direction, used when loading. A string switch matches with String.equals,
         * so the match is exact and case-sensitive: "NoTag" or "WYSIWYG" lands in the default
         * branch and throws.
         */
        @Override
        public MsPreviewTagFormattingType parse(String typeValue)
            throws EnumParserException {
            MsPreviewTagFormattingType type;
            // A string switch on null would throw NullPointerException, so null is reported here
            // as an EnumParserException instead.
            if (typeValue == null) {
                throw new EnumParserException(NULL_STRING_VALUE);
            }
            switch (typeValue) {
                case WYSIWYG:
                    type = MsPreviewTagFormattingType.WYSIWYG;
                    break;
                case NO_TAG:
                    type = MsPreviewTagFormattingType.NO_TAG;
                    break;
                case PLACEHOLDER:
                    type = MsPreviewTagFormattingType.PLACEHOLDER;
                    break;
                default:
                    throw new EnumParserException(
                        String.format(UNPARSABLE_STRING,
                            typeValue));

            }
            return type;
        }

    }

    /**
     * Maps QuickOpenTxlfChoice constants to and from the store strings "quick" and "standard". It
     * follows the same rules as the tag-format parser: exact, case-sensitive matching, and an
     * EnumParserException for null or unknown input.
     */
    protected static final class QuickOpenTxlfChoiceEnumParser
        implements EnumParser<QuickOpenTxlfChoice> {

        protected static final String NULL_STRING_VALUE = "typeValue for QuickOpenTxlfChoice option is null.";

        protected static final String NULL_TYPE_VALUE = "type for QuickOpenTxlfChoice option is null.";

        protected static final String QUICK = "quick";

        protected static final String STANDARD = "standard";

        protected static final String UNPARSABLE_ENUM_TYPE = "QuickOpenTxlfChoice %s option isn't available.";

        protected static final String UNPARSABLE_STRING = "typeValue %s for QuickOpenTxlfChoice option isn't available.";

        /**
         * Enum-to-string direction, used by storeProjectConfigurationItem. A null choice on the
         * item makes the caller skip writing this property.
         */
        @Override
        public String parse(QuickOpenTxlfChoice type)
            throws EnumParserException {
            String typeValue;
            if (type == null) {
                throw new EnumParserException(NULL_TYPE_VALUE);
            }
            switch (type) {
                case QUICK:
                    typeValue = QUICK;
                    break;
                case STANDARD:
                    typeValue = STANDARD;
                    break;
                default:
                    throw new EnumParserException(
                        String.format(UNPARSABLE_ENUM_TYPE,
                            type));
            }

            return typeValue;
        }

        /**
         * String-to-enum direction, used by loadOpenTxlfChoice. A null argument (for example, the
         * value returned for a key the store does not hold) or any text other than the two
         * constants throws.
         */
        @Override
        public QuickOpenTxlfChoice parse(String typeValue)
            throws EnumParserException {
            QuickOpenTxlfChoice type;
            if (typeValue == null) {
                throw new EnumParserException(NULL_STRING_VALUE);
            }
            switch (typeValue) {
                case QUICK:
                    type = QuickOpenTxlfChoice.QUICK;
                    break;
                case STANDARD:
                    type = QuickOpenTxlfChoice.STANDARD;
                    break;
                default:
                    throw new EnumParserException(
                        String.format(UNPARSABLE_STRING,
                            typeValue));

            }
            return type;
        }

    }

    /**
     * Maps the three XliffStoringType constants to and from "languageFolders", "languageSuffix"
     * and "projectStructure". Both loadXliffStoring and usePreviousXliffStoring read through this
     * parser.
     */
    protected static final class XliffStoringTypeEnumParser
        implements EnumParser<XliffStoringType> {

        protected static final String LANGUAGE_FOLDERS = "languageFolders";

        protected static final String LANGUAGE_SUFFIX = "languageSuffix";

        protected static final String NULL_STRING_VALUE = "typeValue for XliffStoringType option is null.";

        protected static final String NULL_TYPE_VALUE = "type for XliffStoringType option is null.";

        protected static final String PROJECT_STRUCTURE = "projectStructure";

        protected static final String UNPARSABLE_ENUM_TYPE = "XliffStoringType %s option isn't available.";

        protected static final String UNPARSABLE_STRING = "typeValue %s for XliffStoringType option isn't available.";

        /**
         * String-to-enum direction. Any other text, including a different letter case, throws and
         * ends in the caller's modified-flag fallback.
         */
        @Override
        public XliffStoringType parse(String value)
            throws EnumParserException {
            XliffStoringType type;
            if (value == null) {
                throw new EnumParserException(NULL_STRING_VALUE);
            }
            switch (value) {
                case LANGUAGE_FOLDERS:
                    type = XliffStoringType.LANGUAGE_FOLDERS;
                    break;
                case LANGUAGE_SUFFIX:
                    type = XliffStoringType.LANGUAGE_SUFFIX;
                    break;
                case PROJECT_STRUCTURE:
                    type = XliffStoringType.PROJECT_STRUCTURE;
                    break;
                default:
                    throw new EnumParserException(
                        String.format(UNPARSABLE_STRING,
                            value));
            }
            return type;
        }

        /**
         * Enum-to-string direction, with the same null and default handling as the other parsers.
         */
        @Override
        public String parse(XliffStoringType type)
            throws EnumParserException {
            String typeValue;
            if (type == null) {
                throw new EnumParserException(NULL_TYPE_VALUE);
            }
            switch (type) {
                case LANGUAGE_FOLDERS:
                    typeValue = LANGUAGE_FOLDERS;
                    break;
                case LANGUAGE_SUFFIX:
                    typeValue = LANGUAGE_SUFFIX;
                    break;
                case PROJECT_STRUCTURE:
                    typeValue = PROJECT_STRUCTURE;
                    break;
                default:
                    throw new EnumParserException(
                        String.format(UNPARSABLE_ENUM_TYPE,
                            type));
            }
            return typeValue;
        }
    }

    /**
     * Property keys under the general preferences element. They are the names in the persisted
     * store, so renaming one stops existing stored values from being found.
     */
    private static final String ACTIONS_START_AS_BACKGROUND = "actionsStartAsBackground";

    private static final String AUTOMATICALLY_OPEN_LIVE_PREVIEW = "automaticallyOpenLivePreview";

    private static final String CONFIG_AREA_PATH = "configAreaPath";

    /**
     * Child element of the root element that holds every property below.
     * getStoragerRootElementName returns it, and the loader looks the element up with it.
     */
    private static final String GENERAL_PREFERENCES_ITEM =
        "generalPreferences";

    private static final Logger LOG = LoggerFactory
        .getLogger(GeneralPreferencesConfigurationItemStorager.class);

    private static final String REMEMBERED_QUICK_OPEN_TXLF_CHOICE =
        "rememberedQuickOpenTxlfChoice";

    private static final String SCORE_COL_IN_BILINGUAL_TABLE =
        "scoreColumnInBilingualTable";

    private static final String SEG_ID_IN_BILINGUAL_TABLE =
        "segmentIdColumnInBilingualTable";

    private static final String SELECTED_TAG_FORMAT_TYPE = "selectedTagFormat";

    private static final String SHOW_QUICK_OPEN_TXLF_CHOICES =
        "showQuickOpenTxlfChoices";

    private static final String SOURCE_COL_IN_BILINGUAL_TABLE =
        "sourceColumnInBilingualTable";

    private static final String USED_LICENSE_CLIENT = "usedLicenseClient";

    private static final String USERNAME = "username";

    private static final String FEEDBACK_NAME = "feedbackName";

    private static final String FEEDBACK_EMAIL = "feedbackEmail";

    /**
     * Legacy key that only usePreviousXliffStoring reads, and only when xliffStoring is empty.
     * storeProjectConfigurationItem never writes it.
     */
    @Deprecated
    private static final String XLIFF_LOCATION = "xliffLocation";

    private static final String XLIFF_STORING = "xliffStoring";

    /**
     * Stays null until addFactoryItemCreatorService runs, and createFactoryItem calls through it.
     * Access is only through the synchronized getter and setter.
     */
    private FactoryItemCreatorService _factoryItemCreatorService;

    /**
     * The three parsers keep no state and are created once per storager. This one is assigned in
     * the constructor and the other two inline, which has the same effect.
     */
    private final MsPreviewTagFormattingTypeEnumParser
        _msPreviewTagFormattingTypeEnumParser;

    private final QuickOpenTxlfChoiceEnumParser _quickOpenTxlfChoiceEnumParser =
        new QuickOpenTxlfChoiceEnumParser();

    private final XliffStoringTypeEnumParser _xliffStoringTypeEnumParser =
        new XliffStoringTypeEnumParser();

    public GeneralPreferencesConfigurationItemStorager() {
        _msPreviewTagFormattingTypeEnumParser =
            new MsPreviewTagFormattingTypeEnumParser();
    }

    /**
     * Synchronized together with the setter, so a service registered on one thread is visible to a
     * thread that later calls createFactoryItem.
     */
    private synchronized FactoryItemCreatorService getFactoryItemCreatorService() {
        return _factoryItemCreatorService;
    }

    private MsPreviewTagFormattingTypeEnumParser getMsPreviewTagFormattingTypeEnumParser() {
        return _msPreviewTagFormattingTypeEnumParser;
    }

    private QuickOpenTxlfChoiceEnumParser getQuickOpenTxlfChoiceEnumParser() {
        return _quickOpenTxlfChoiceEnumParser;
    }

    private XliffStoringTypeEnumParser getXliffStoringTypeEnumParser() {
        return _xliffStoringTypeEnumParser;
    }

    /**
     * Reads the remembered quick-open choice. If the store yields null or an unknown string, the
     * parser throws, the item keeps its current choice, and the item is flagged as modified.
     */
    private void loadOpenTxlfChoice(
        GeneralPreferencesConfigurationItem targetItem,
        ConfigurationStoreService store,
        ElementReference generalDataElement) {
        String storedQuickOpenTxlfChoice =
            store.getProperty(generalDataElement,
                REMEMBERED_QUICK_OPEN_TXLF_CHOICE);
        try {
            QuickOpenTxlfChoice parsedQuickOpenTxlfChoice = getQuickOpenTxlfChoiceEnumParser()
                .parse(storedQuickOpenTxlfChoice);
            targetItem.setRememberedQuickOpenTxlfChoice(parsedQuickOpenTxlfChoice);
        }
        catch (EnumParserException e) {
            LOG.warn("QuickOpenTxlfChoice option isn't available. Using default.");
            targetItem.setModified(true);
        }
    }

    /**
     * Loads the bilingual-table tag format the same way: success replaces the item's value, and
     * failure keeps it and flags the item as modified.
     */
    private void loadTagFormatTypeInBilingualTable(
        GeneralPreferencesConfigurationItem targetItem,
        ConfigurationStoreService store,
        ElementReference generalDataElement) {
        String tagFormattingType =
            store.getProperty(generalDataElement,
                SELECTED_TAG_FORMAT_TYPE);
        try {
            targetItem.setSelectedTagFormatTypeInBilingualTable(getMsPreviewTagFormattingTypeEnumParser()
                .parse(tagFormattingType));
        }
        catch (EnumParserException e) {
            LOG.warn("MsPreviewTagFormattingType option isn't available. Using default.");
            targetItem.setModified(true);
        }
    }

    /**
     * Resolves XLIFF storing in order: the xliffStoring key, then the legacy xliffLocation key,
     * then the license default. A parsed value is replaced when
     * shouldApplyLicencedXliffStoringDefault holds. For example, stored "languageSuffix" with no
     * stored license client and client group "tpt" gives the resolver's default for "tpt" instead
     * of LANGUAGE_SUFFIX. With any other group, LANGUAGE_SUFFIX is kept.
     */
    private void loadXliffStoring(GeneralPreferencesConfigurationItem item,
        ConfigurationStoreService store,
        ElementReference generalDataElement) {

        // Taken from the store rather than the item, so it holds the client saved by the previous
        // store call. loadProjectConfigurationItem later sets the item's own value to the current
        // client group.
        String usedLicenseClient =
            store.getProperty(generalDataElement, USED_LICENSE_CLIENT);
        String currentClientGroup = MlrFactory.getInstance().getMlr()
            .getClientGroup();

        String xliffStoring =
            store.getProperty(generalDataElement, XLIFF_STORING);

        if (StringUtils.isNotEmpty(xliffStoring)) {
            try {
                XliffStoringType xliffStoringType = getXliffStoringTypeEnumParser()
                    .parse(xliffStoring);
                // The license override runs only after a successful parse. An unparsable value
                // goes to the catch, keeps the item's current storing type, and never receives the
                // license default.
                if (shouldApplyLicencedXliffStoringDefault(usedLicenseClient,
                    currentClientGroup)) {
                    xliffStoringType =
                        LicenseBasedXliffStoringResolver.getDefaultXliffStoringType(currentClientGroup);
                }
                item.setXliffStoring(xliffStoringType);
            }
            catch (EnumParserException e) {
                LOG.warn("XliffStoringType option isn't available. Using default.");
                item.setModified(true);
            }
        }
        else {
            // An empty or missing xliffStoring key means the older xliffLocation key is tried
            // instead.
            usePreviousXliffStoring(item, store, generalDataElement,
                usedLicenseClient, currentClientGroup);
        }
    }

    /**
     * Logs which property fell back and flags the item as modified. The item keeps whatever value
     * that property had before loading.
     */
    private void prepareUsingDefaultValue(
        GeneralPreferencesConfigurationItem item, String property) {
        if (LOG.isWarnEnabled()) {
            LOG.warn(String
                .format(
                    "Problem during reading %s from store. Using default value for this property. ",
                    property));
        }
        item.setModified(true);

    }

    private synchronized void setFactoryItemCreatorService(FactoryItemCreatorService factoryItemCreatorService) {
        _factoryItemCreatorService = factoryItemCreatorService;
    }

    private boolean shouldApplyLicencedXliffStoringDefault(
        String previousLicenseClient, String actualClientGroup) {
        // The license based default applies only when no license client was
        // stored yet and the current client group is "tpt".
        boolean result = false;
        // Example: stored client "" with group "tpt" gives true; stored client "tpt" with group
        // "tpt" gives false; an empty stored client with any other group gives false.
        if (StringUtils.isEmpty(previousLicenseClient)
            && "tpt".equals(actualClientGroup)) {
            result = true;
        }

        return result;
    }

    /**
     * Handles the legacy key with the same parse, license override and catch as loadXliffStoring.
     * When the legacy key is empty too, the license default for the current client group is
     * applied unconditionally, and the item is not flagged as modified.
     */
    private void usePreviousXliffStoring(
        GeneralPreferencesConfigurationItem item,
        ConfigurationStoreService store,
        ElementReference generalDataElement, String usedLicenseClient,
        String currentClientGroup) {
        String previousStoring = store
            .getProperty(generalDataElement, XLIFF_LOCATION);
        if (StringUtils.isNotEmpty(previousStoring)) {

            try {
                XliffStoringType xliffStoringType = getXliffStoringTypeEnumParser()
                    .parse(previousStoring);
                if (shouldApplyLicencedXliffStoringDefault(usedLicenseClient,
                    currentClientGroup)) {
                    xliffStoringType =
                        LicenseBasedXliffStoringResolver
                            .getDefaultXliffStoringType(currentClientGroup);
                }
                item.setXliffStoring(xliffStoringType);
            }
            catch (EnumParserException e) {
                LOG.warn("XliffStoringType option isn't available. Using default.");
                item.setModified(true);
            }
        }
        else {
            XliffStoringType xliffStoringType =
                LicenseBasedXliffStoringResolver
                    .getDefaultXliffStoringType(currentClientGroup);
            item.setXliffStoring(xliffStoringType);
        }
    }

    /**
     * Registers the service that createFactoryItem uses. A second call replaces the first, since
     * only one service is held.
     */
    protected void addFactoryItemCreatorService(
        FactoryItemCreatorService service) {
        setFactoryItemCreatorService(service);
    }

    /**
     * Copies the listed values one at a time from source to target, passing each getter result
     * straight to the matching setter.
     */
    @Override
    protected void copyItemData(
        GeneralPreferencesConfigurationItem sourceItem,
        GeneralPreferencesConfigurationItem targetItem) {

        targetItem.setRememberedQuickOpenTxlfChoice(sourceItem
            .getRememberedQuickOpenTxlfChoice());
        targetItem.setShowQuickOpenTxlfChoices(sourceItem
            .isShowQuickOpenTxlfChoices());
        targetItem.setXliffStoring(sourceItem.getXliffStoring());
        targetItem.setUsername(sourceItem.getUsername());
        targetItem.setScoreColInBilingualTable(sourceItem
            .isScoreColInBilingualTable());
        targetItem.setConfigAreaPath(sourceItem.getConfigAreaPath());
        targetItem.setUsedLicenseClient(sourceItem.getUsedLicenseClient());
        targetItem.setActionsStartAsBackground(sourceItem.isActionsStartAsBackground());
        targetItem.setAutomaticallyOpenLivePreview(sourceItem
            .isAutomaticallyOpenLivePreview());
        targetItem.setFeedbackName(sourceItem.getFeedbackName());
        targetItem.setFeedbackEmail(sourceItem.getFeedbackEmail());

    }

    /**
     * The options type argument is not used. The item is always created by class through the
     * registered factory service.
     */
    @Override
    protected GeneralPreferencesConfigurationItem createFactoryItem(
        MlProjectOptionsType mlProjectOptionsType) {

        return getFactoryItemCreatorService()
            .createItem(GeneralPreferencesConfigurationItem.class);
    }

    protected Logger getLog() {
        return LOG;
    }

    /**
     * Supplies the child element name used to find the preferences element when loading.
     */
    protected String getStoragerRootElementName() {

        return GENERAL_PREFERENCES_ITEM;
    }

    /**
     * Looks up the preferences element, then overwrites the target item's properties one by one.
     * Each property falls back differently when the store has no usable value: modified flag, item
     * default, or silent skip.
     */
    @Override
    protected void loadProjectConfigurationItem(
        ConfigurationStoreService store,
        String rootPathInStore,
        GeneralPreferencesConfigurationItem targetItem) {

        // When the element is missing, only a warning is logged. The target item keeps all its
        // values and is not flagged as modified.
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        ElementReference generalDataElement =
            store.getElement(rootElement, getStoragerRootElementName());

        if (generalDataElement != null) {
            try {
                // XLIFF storing is resolved first. A ConfigurationStoreException from any later
                // step jumps to the wrapping catch, and properties already set on the item stay
                // set.
                loadXliffStoring(targetItem, store, generalDataElement);

                String scoreColumnInBilingualTableVisible =
                    store.getProperty(generalDataElement,
                        SCORE_COL_IN_BILINGUAL_TABLE);
                // An empty value falls back and flags the item as modified. Otherwise
                // Boolean.parseBoolean gives true only for "true" in any letter case, so text such
                // as "yes" sets false without any flag.
                if (StringUtils.isEmpty(scoreColumnInBilingualTableVisible)) {
                    prepareUsingDefaultValue(targetItem,
                        SCORE_COL_IN_BILINGUAL_TABLE);
                }
                else {
                    targetItem.setScoreColInBilingualTable(Boolean.parseBoolean(scoreColumnInBilingualTableVisible));
                }

                // rememberedQuickOpenTxlfChoice
                loadOpenTxlfChoice(targetItem, store, generalDataElement);
                loadTagFormatTypeInBilingualTable(targetItem, store,
                    generalDataElement);

                // The item's current value is passed as the default, so a missing key leaves the
                // property unchanged and does not flag the item as modified. The same pattern
                // repeats for the four boolean properties that follow.
                Boolean sourceColInBilingualTable =
                    store.getBooleanProperty(generalDataElement,
                        SOURCE_COL_IN_BILINGUAL_TABLE,
                        targetItem.isSourceColInBilingualTable());
                targetItem.setSourceColInBilingualTable(sourceColInBilingualTable);

                Boolean segIdColInBilingualTable =
                    store.getBooleanProperty(generalDataElement,
                        SEG_ID_IN_BILINGUAL_TABLE,
                        targetItem.isSegIdColInBilingualTable());
                targetItem.setSegIdColInBilingualTable(segIdColInBilingualTable);

                Boolean showQuickOpenTxlfChoices =
                    store.getBooleanProperty(generalDataElement,
                        SHOW_QUICK_OPEN_TXLF_CHOICES,
                        targetItem.isShowQuickOpenTxlfChoices());
                targetItem.setShowQuickOpenTxlfChoices(showQuickOpenTxlfChoices);
                
                Boolean actionsStartAsBackground =
                        store.getBooleanProperty(generalDataElement,
                                ACTIONS_START_AS_BACKGROUND,
                                targetItem.isActionsStartAsBackground());
                    targetItem.setActionsStartAsBackground(actionsStartAsBackground);
                    
                Boolean automaticallyOpenLivePreview =
                    store.getBooleanProperty(generalDataElement,
                        AUTOMATICALLY_OPEN_LIVE_PREVIEW,
                        targetItem.isAutomaticallyOpenLivePreview());
                targetItem.setAutomaticallyOpenLivePreview(automaticallyOpenLivePreview);

                // configAreaPath
                String configAreaPath =
                    store.getProperty(generalDataElement, CONFIG_AREA_PATH);
                if (StringUtils.isNotEmpty(configAreaPath)) {
                    targetItem.setConfigAreaPath(configAreaPath);
                }
                String username =
                    store.getProperty(generalDataElement, USERNAME);
                if (StringUtils.isNotEmpty(username)) {
                    targetItem.setUsername(username);
                }
                // Feedback values are kept encrypted in the store. If decryption fails, the error
                // is logged, the item keeps its current name, and loading continues with the next
                // property.
                String feedbackName =
                    store.getProperty(generalDataElement, FEEDBACK_NAME);
                if (StringUtils.isNotEmpty(feedbackName)) {
                    try {
                        feedbackName =
                            EncryptUtils.decrypted(feedbackName);
                        targetItem.setFeedbackName(feedbackName);
                    }
                    catch (EncryptionException e) {
                        LOG.error(e.getMessage(), e);
                    }
                }

                // Same decrypt-or-keep handling as the feedback name, independent of whether the
                // name succeeded.
                String feedbackEmail =
                    store.getProperty(generalDataElement, FEEDBACK_EMAIL);
                if (StringUtils.isNotEmpty(feedbackEmail)) {
                    try {
                        feedbackEmail =
                            EncryptUtils.decrypted(feedbackEmail);
                        targetItem.setFeedbackEmail(feedbackEmail);
                    }
                    catch (EncryptionException e) {
                        LOG.error(e.getMessage(), e);
                    }
                }

                // Sets the item's license client to the current client group after every
                // successful load. Storing the item then writes it, so later loads no longer find
                // an empty stored client.
                String clientGroup = MlrFactory.getInstance().getMlr().getClientGroup();
                targetItem.setUsedLicenseClient(clientGroup);
            }
            catch (ConfigurationStoreException e) {
                throw new ProjectConfigurationItemStoragerException(e);
            }
        }
        else {
            // Reached when the store has no general preferences element under the root. The item
            // is left untouched.
            LOG.warn("No general preferences element found in store");
        }
    }

    /**
     * Clears the reference only when the given service is the one currently held, so removing an
     * older service does not unset a newer one.
     */
    protected void removeFactoryItemCreatorService(
        FactoryItemCreatorService service) {
        if (service.equals(getFactoryItemCreatorService())) {
            setFactoryItemCreatorService(null);
        }
    }

    /**
     * Gets the preferences element from recreateStoragerRootElement and writes every property as a
     * string. A failure in one enum or encrypted property is logged and skips only that property,
     * while store errors abort the whole call.
     */
    @Override
    protected void storeProjectConfigurationItem(
        GeneralPreferencesConfigurationItem item,
        ConfigurationStoreService store, String rootPathInStore)
        throws ProjectConfigurationItemStoragerException {
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            // Every property below is written into the element returned here.
            ElementReference generalPreferencesElement =
                recreateStoragerRootElement(store, rootElement);

            store.addProperty(generalPreferencesElement,
                ACTIONS_START_AS_BACKGROUND,
                String.valueOf(item.isActionsStartAsBackground()));
            store.addProperty(generalPreferencesElement,
                AUTOMATICALLY_OPEN_LIVE_PREVIEW,
                String.valueOf(item.isAutomaticallyOpenLivePreview()));
            store.addProperty(generalPreferencesElement, XLIFF_STORING, String
                .valueOf(item.getXliffStoring()));
            store.addProperty(generalPreferencesElement,
                SCORE_COL_IN_BILINGUAL_TABLE,
                String.valueOf(item.isScoreColInBilingualTable()));
            store.addProperty(generalPreferencesElement,
                SOURCE_COL_IN_BILINGUAL_TABLE,
                String.valueOf(item.isSourceColInBilingualTable()));
            store.addProperty(generalPreferencesElement,
                SEG_ID_IN_BILINGUAL_TABLE,
                String.valueOf(item.isSegIdColInBilingualTable()));
            store.addProperty(generalPreferencesElement,
                USED_LICENSE_CLIENT, item.getUsedLicenseClient());
            String configAreaPath = item.getConfigAreaPath();

            // The config area path and the username are written only when non-empty, matching the
            // loader, which ignores empty values for these keys.
            if (StringUtils.isNotEmpty(configAreaPath)) {
                store.addProperty(generalPreferencesElement, CONFIG_AREA_PATH,
                    configAreaPath);
            }
            store.addProperty(generalPreferencesElement,
                SHOW_QUICK_OPEN_TXLF_CHOICES,
                String.valueOf(item.isShowQuickOpenTxlfChoices()));

            // Each enum conversion has its own try. A null or unmapped value is logged and leaves
            // only that key unwritten. On the next load, the missing key takes the loader's
            // fallback path and flags the item as modified.
            try {
                String typeValue = getMsPreviewTagFormattingTypeEnumParser()
                    .parse(item.getSelectedTagFormatTypeInBilingualTable());
                store.addProperty(generalPreferencesElement,
                    SELECTED_TAG_FORMAT_TYPE, typeValue);
            }
            catch (EnumParserException e) {
                LOG.error(e.getMessage(), e);
            }

            // The quick-open choice is converted separately, so a failure here does not stop the
            // tag format written just above or the properties that follow.
            try {
                String typeValue = getQuickOpenTxlfChoiceEnumParser()
                    .parse(item.getRememberedQuickOpenTxlfChoice());
                store.addProperty(generalPreferencesElement,
                    REMEMBERED_QUICK_OPEN_TXLF_CHOICE, typeValue);
            }
            catch (EnumParserException e) {
                LOG.error(e.getMessage(), e);
            }

            String username = item.getUsername();

            if (StringUtils.isNotEmpty(username)) {
                store.addProperty(generalPreferencesElement, USERNAME, username);
            }

            // Encrypted before writing, to match the decryption in the loader. If encryption
            // fails, the property is left out and the error is logged.
            String feedbackName = item.getFeedbackName();
            if (StringUtils.isNotEmpty(feedbackName)) {
                try {
                    feedbackName =
                        EncryptUtils.encrypted(feedbackName);
                    store.addProperty(generalPreferencesElement,
                        FEEDBACK_NAME, feedbackName);
                }
                catch (EncryptionException e) {
                    LOG.error(e.getMessage(), e);
                }

            }

            // Same encrypt-then-write handling as the feedback name, with its own try so one
            // failure does not drop the other value.
            String feedbackEmail = item.getFeedbackEmail();
            if (StringUtils.isNotEmpty(feedbackEmail)) {
                try {
                    feedbackEmail =
                        EncryptUtils.encrypted(feedbackEmail);
                    store.addProperty(generalPreferencesElement,
                        FEEDBACK_EMAIL, feedbackEmail);
                }
                catch (EncryptionException e) {
                    LOG.error(e.getMessage(), e);
                }

            }
        }
        catch (ConfigurationStoreException e) {
            // A store failure at any step wraps into the storager's own exception. Properties
            // already added are not removed here.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

}
