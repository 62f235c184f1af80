/*
 * Saves and loads the cleanup settings of a project configuration item in a
 * ConfigurationStoreService tree, under a "cleanupOptions" element with two children.
 * "translatedFileSettings" holds where translated files go, and "tmOverwriteOptions" holds how TM
 * units are written. Two nested parsers convert the two enum options to and from the strings kept
 * in the store. A value that fails to parse in either direction is logged and skipped: on store
 * its property is not written, and on load its setter is not called. Booleans are written as
 * "true"/"false" text and read back as booleans with false as the default argument.
 */
package org.brarimex.editor.preferences.store.project;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.CleanupProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.CleanupTranslatedFilesLocationOption;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.TmOverwriteOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanupProjectConfigurationItemStorager
    extends AbstractStorager<CleanupProjectConfigurationItem> {

  /**
   * Maps TmOverwriteOption to and from its stored string in both directions. The string constants
   * are the stored spellings, so changing one makes existing stored values fail to parse.
   */
  protected static final class TmOverwriteEnumParser implements EnumParser<TmOverwriteOption> {

    protected static final String APPEND = "append";

    /**
     * Note that this spelling differs from the enum name: "doNotAddToTm" maps to DO_NOT_ADD_TO_TM,
     * and likewise "overwriteExistingTu" maps to OVERWRITE_EXISTING_TU below.
     */
    protected static final String DO_NOT_ADD = "doNotAddToTm";

    protected static final String DO_NOT_OVERWRITE = "doNotOverwrite";

    protected static final String NULL_STRING_VALUE = "optionValue for TmOverwriteOption is null.";

    protected static final String NULL_TYPE_VALUE = "type for TmOverwriteOption is null.";

    protected static final String OVERWRITE_EXISTING_TUS = "overwriteExistingTu";

    protected static final String OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL = "overwriteIfAttributesAreIdentical";

    protected static final String UNPARSABLE_ENUM_TYPE = "TmOverwriteOption '%s' isn't available.";

    protected static final String UNPARSABLE_STRING = "optionValue '%s' for TmOverwriteOption isn't available.";

    /**
     * String matching is exact and case-sensitive, so "Append" is rejected while "append" gives
     * APPEND. Null and unknown strings both throw EnumParserException rather than returning null.
     */
    @Override
    public TmOverwriteOption parse(String optionValue) throws EnumParserException {
      if (optionValue == null) {
        throw new EnumParserException(NULL_STRING_VALUE);
      }

      TmOverwriteOption option = null;

      switch (optionValue) {
        case APPEND:
          option = TmOverwriteOption.APPEND;
          break;
        case DO_NOT_ADD:
          option = TmOverwriteOption.DO_NOT_ADD_TO_TM;
          break;
        case DO_NOT_OVERWRITE:
          option = TmOverwriteOption.DO_NOT_OVERWRITE;
          break;
        case OVERWRITE_EXISTING_TUS:
          option = TmOverwriteOption.OVERWRITE_EXISTING_TU;
          break;
        case OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL:
          option = TmOverwriteOption.OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL;
          break;
        default:
          throw new EnumParserException(String.format(UNPARSABLE_STRING, optionValue));
      }

      return option;
    }

    /**
     * This is the inverse of the string parse, so parsing the returned string gives back the same
     * constant.
     */
    @Override
    public String parse(TmOverwriteOption option) throws EnumParserException {
      if (option == null) {
        throw new EnumParserException(NULL_TYPE_VALUE);
      }

      String optionValue = null;

      switch (option) {
        case APPEND:
          optionValue = APPEND;
          break;
        case DO_NOT_ADD_TO_TM:
          optionValue = DO_NOT_ADD;
          break;
        case DO_NOT_OVERWRITE:
          optionValue = DO_NOT_OVERWRITE;
          break;
        case OVERWRITE_EXISTING_TU:
          optionValue = OVERWRITE_EXISTING_TUS;
          break;
        case OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL:
          optionValue = OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL;
          break;
        // Reached only for an enum constant not listed above, which then throws instead of being
        // written with some other spelling.
        default:
          throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, option));
      }
      return optionValue;
    }
  }

  /**
   * Maps CleanupTranslatedFilesLocationOption to and from the four stored strings "custom",
   * "none", "original" and "project". Like the TM parser, it throws on null or on any unlisted
   * value.
   */
  protected static final class TranslatedFilesEnumParser implements EnumParser<CleanupTranslatedFilesLocationOption> {

    protected static final String CUSTOM = "custom";

    protected static final String NONE = "none";

    protected static final String NULL_STRING_VALUE = "optionValue for CleanupTranslatedFilesLocationOption is null.";

    protected static final String NULL_TYPE_VALUE = "type for CleanupTranslatedFilesLocationOption is null.";

    protected static final String ORIGINAL = "original";

    protected static final String PROJECT = "project";

    protected static final String UNPARSABLE_ENUM_TYPE = "CleanupTranslatedFilesLocationOption '%s' isn't available.";

    protected static final String UNPARSABLE_STRING = "optionValue '%s' for CleanupTranslatedFilesLocationOption isn't available.";

    @Override
    public String parse(CleanupTranslatedFilesLocationOption option) throws EnumParserException {
      if (option == null) {
        throw new EnumParserException(NULL_TYPE_VALUE);
      }

      String optionValue = null;

      switch (option) {
        case CUSTOM:
          optionValue = CUSTOM;
          break;
        case NONE:
          optionValue = NONE;
          break;
        case ORIGINAL:
          optionValue = ORIGINAL;
          break;
        case PROJECT:
          optionValue = PROJECT;
          break;
        default:
          throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, option));
      }
      return optionValue;
    }

    @Override
    public CleanupTranslatedFilesLocationOption parse(String optionValue) throws EnumParserException {
      if (optionValue == null) {
        throw new EnumParserException(NULL_STRING_VALUE);
      }

      CleanupTranslatedFilesLocationOption option = null;

      switch (optionValue) {
        case CUSTOM:
          option = CleanupTranslatedFilesLocationOption.CUSTOM;
          break;
        case NONE:
          option = CleanupTranslatedFilesLocationOption.NONE;
          break;
        case ORIGINAL:
          option = CleanupTranslatedFilesLocationOption.ORIGINAL;
          break;
        case PROJECT:
          option = CleanupTranslatedFilesLocationOption.PROJECT;
          break;
        default:
          throw new EnumParserException(String.format(UNPARSABLE_STRING, optionValue));
      }

      return option;
    }

  }

  private static final String ADD_ATTRIBUTE = "addAttribute";

  private static final String ADD_FILENAME_AS_ATTRIBUTE = "addFileNameAsAttribute";

  private static final String ADD_LANGUAGE_SUFFIX = "addLanguageSuffix";

  private static final String ATTRIBUTE_NAME = "attributeName";

  private static final String CLEANUP_OPTIONS = "cleanupOptions";

  private static final String CREATE_SUBFOLDERS_BY_LANGUAGE = "createSubfoldersByLanguage";

  private static final Logger LOG = LoggerFactory.getLogger(CleanupProjectConfigurationItemStorager.class);

  private static final String OVERWRITE_PRIVATE_TUS = "overwritePrivateTUs";

  private static final String OVERWRITE_SETTING = "overwriteSetting";

  private static final String TM_OVERWRITE_OPTIONS = "tmOverwriteOptions";

  private static final String TRANSLATED_FILE_SETTINGS = "translatedFileSettings";

  private static final String TRANSLATED_FILES_LOCATION_OPTION = "translatedFilesLocationOption";

  private static final String TRANSLATED_FILES_PATH = "translatedFilesPath";

  /**
   * Both parsers keep no state, so each storager instance holds one of each and reuses it for
   * every load and store.
   */
  private final TmOverwriteEnumParser _tmOverwriteEnumParser = new TmOverwriteEnumParser();

  private final TranslatedFilesEnumParser _translatedFilesEnumParser = new TranslatedFilesEnumParser();

  private TmOverwriteEnumParser getTmOverwriteEnumParser() {
    return _tmOverwriteEnumParser;
  }

  private TranslatedFilesEnumParser getTranslatedFilesEnumParser() {
    return _translatedFilesEnumParser;
  }

  /**
   * Reads the children of the "tmOverwriteOptions" element into the item. The order of the reads
   * does not matter, because each one sets an independent property.
   */
  private void populateTmOverwriteSettings(CleanupProjectConfigurationItem targetItem,
      ConfigurationStoreService store,
      ElementReference tmOverwriteSettingsElement) {
    String option = store.getProperty(tmOverwriteSettingsElement, OVERWRITE_SETTING);
    // If the stored option is missing or unknown, the item keeps whatever TM overwrite option it
    // already had, and the remaining properties are still read.
    try {
      targetItem.setTmOverwriteOption(getTmOverwriteEnumParser().parse(option));
    } catch (EnumParserException e) {
      LOG.error(e.getMessage(), e);
    }

    Boolean addAttribute = store.getBooleanProperty(tmOverwriteSettingsElement, ADD_ATTRIBUTE, false);
    targetItem.setAddAttribute(addAttribute);

    // The attribute name is copied as returned by the store, with no default, unlike the boolean
    // flags.
    String attribute = store.getProperty(tmOverwriteSettingsElement, ATTRIBUTE_NAME);
    targetItem.setAttributeName(attribute);

    Boolean addFileName = store.getBooleanProperty(tmOverwriteSettingsElement, ADD_FILENAME_AS_ATTRIBUTE, false);
    targetItem.setAddFileNameAsAttribute(addFileName);

    Boolean overwriteTus = store.getBooleanProperty(tmOverwriteSettingsElement, OVERWRITE_PRIVATE_TUS, false);
    targetItem.setOverwritePrivateTUs(overwriteTus);
  }

  /**
   * Reads the children of the "translatedFileSettings" element into the item, skipping only the
   * location option if it cannot be parsed.
   */
  private void populateTranslatedFileSettings(CleanupProjectConfigurationItem targetItem,
      ConfigurationStoreService store,
      ElementReference translatedFileSettingsElement) {
    String option = store.getProperty(translatedFileSettingsElement, TRANSLATED_FILES_LOCATION_OPTION);
    try {
      targetItem.setLocationOption(getTranslatedFilesEnumParser().parse(option));
    } catch (EnumParserException e) {
      LOG.error(e.getMessage(), e);
    }

    String path = store.getProperty(translatedFileSettingsElement, TRANSLATED_FILES_PATH);
    targetItem.setTranslatedFileLocation(path);

    Boolean createSubfolder = store.getBooleanProperty(translatedFileSettingsElement, CREATE_SUBFOLDERS_BY_LANGUAGE,
        false);
    targetItem.setCreateSubfoldersByLanguage(createSubfolder);

    Boolean addSuffix = store.getBooleanProperty(translatedFileSettingsElement, ADD_LANGUAGE_SUFFIX, false);
    targetItem.setAddLanguageSuffix(addSuffix);
  }

  /**
   * Writes a new "translatedFileSettings" child under cleanupElement. It uses the same property
   * names that populateTranslatedFileSettings reads, so the two must change together.
   */
  private void storeCleanupTranslatedFileLocationSettings(CleanupProjectConfigurationItem item,
      ConfigurationStoreService store,
      ElementReference cleanupElement) {
    // Passing null as the value here produces the container element that the following properties
    // are added to.
    ElementReference translatedFileSettingsElement = store.addProperty(cleanupElement, TRANSLATED_FILE_SETTINGS, null);
    try {
      // If the item's location option is null or unlisted, no location property is written; on a
      // later load the parse then fails and the location option is left unset.
      store.addProperty(translatedFileSettingsElement, TRANSLATED_FILES_LOCATION_OPTION,
          getTranslatedFilesEnumParser().parse(item.getLocationOption()));
    } catch (EnumParserException e) {
      LOG.error(e.getMessage(), e);
    }
    store.addProperty(translatedFileSettingsElement, TRANSLATED_FILES_PATH, item.getTranslatedFileLocation());
    store.addProperty(translatedFileSettingsElement, CREATE_SUBFOLDERS_BY_LANGUAGE,
        Boolean.toString(item.isCreateSubfoldersByLanguage()));
    store.addProperty(translatedFileSettingsElement, ADD_LANGUAGE_SUFFIX,
        Boolean.toString(item.isAddLanguageSuffix()));
  }

  /**
   * Writes the "tmOverwriteOptions" child, mirroring populateTmOverwriteSettings property for
   * property.
   */
  private void storeTmOverwriteOptions(CleanupProjectConfigurationItem item, ConfigurationStoreService store,
      ElementReference cleanupElement) {
    ElementReference tmOverwriteOptionsElement = store.addProperty(cleanupElement, TM_OVERWRITE_OPTIONS, null);
    try {
      store.addProperty(tmOverwriteOptionsElement, OVERWRITE_SETTING,
          getTmOverwriteEnumParser().parse(item.getTmOverwriteOption()));
    } catch (EnumParserException e) {
      LOG.error(e.getMessage(), e);
    }
    // Boolean.toString gives "true" or "false", which getBooleanProperty reads back on load.
    store.addProperty(tmOverwriteOptionsElement, ADD_ATTRIBUTE, Boolean.toString(item.isAddAttribute()));
    store.addProperty(tmOverwriteOptionsElement, ATTRIBUTE_NAME, item.getAttributeName());
    store.addProperty(tmOverwriteOptionsElement, ADD_FILENAME_AS_ATTRIBUTE,
        Boolean.toString(item.isAddFileNameAsAttribute()));
    store.addProperty(tmOverwriteOptionsElement, OVERWRITE_PRIVATE_TUS, Boolean.toString(item.isOverwritePrivateTUs()));
  }

  /**
   * Copies all nine cleanup fields one by one; a field added to the item is not copied until it is
   * listed here.
   */
  @Override
  protected void copyItemData(CleanupProjectConfigurationItem sourceItem,
      CleanupProjectConfigurationItem targetItem) {
    targetItem.setAddAttribute(sourceItem.isAddAttribute());
    targetItem.setAddFileNameAsAttribute(sourceItem.isAddFileNameAsAttribute());
    targetItem.setAddLanguageSuffix(sourceItem.isAddLanguageSuffix());
    targetItem.setAttributeName(sourceItem.getAttributeName());
    targetItem.setCreateSubfoldersByLanguage(sourceItem.isCreateSubfoldersByLanguage());
    targetItem.setTranslatedFileLocation(sourceItem.getTranslatedFileLocation());
    targetItem.setLocationOption(sourceItem.getLocationOption());
    targetItem.setOverwritePrivateTUs(sourceItem.isOverwritePrivateTUs());
    targetItem.setTmOverwriteOption(sourceItem.getTmOverwriteOption());
  }

  /**
   * The options type is ignored, so every factory item starts from the item's own constructor
   * defaults.
   */
  @Override
  protected CleanupProjectConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
    return new CleanupProjectConfigurationItem();
  }

  protected Logger getLog() {
    return LOG;
  }

  /**
   * Name of the element that loadProjectConfigurationItem looks up under the root element, before
   * it reads the two children.
   */
  protected String getStoragerRootElementName() {
    return CLEANUP_OPTIONS;
  }

  /**
   * The load first finds the project root element, then "cleanupOptions", and then both child
   * elements before it populates anything. The translated file settings are applied before the TM
   * settings.
   */
  @Override
  protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
      CleanupProjectConfigurationItem targetItem) {
    ElementReference rootElement = getRootElement(store, rootPathInStore);

    ElementReference cleanupElement = store.getElement(rootElement, getStoragerRootElementName());
    ElementReference translatedFileSettingsElement = store.getElement(cleanupElement, TRANSLATED_FILE_SETTINGS);
    ElementReference tmOverwriteSettingsElement = store.getElement(cleanupElement, TM_OVERWRITE_OPTIONS);

    populateTranslatedFileSettings(targetItem, store, translatedFileSettingsElement);
    populateTmOverwriteSettings(targetItem, store, tmOverwriteSettingsElement);
  }

  /**
   * The store writes the translated file settings first and the TM options second, into the
   * element that recreateStoragerRootElement returns.
   */
  @Override
  protected void storeProjectConfigurationItem(CleanupProjectConfigurationItem item, ConfigurationStoreService store,
      String rootPathInStore) throws ProjectConfigurationItemStoragerException {
    // This call sits outside the try block, so an exception it throws propagates unwrapped.
    ElementReference rootElement = getRootElement(store, rootPathInStore);
    try {
      ElementReference cleanupElement = recreateStoragerRootElement(store, rootElement);
      storeCleanupTranslatedFileLocationSettings(item, store, cleanupElement);
      storeTmOverwriteOptions(item, store, cleanupElement);
    } catch (ProjectConfigurationItemStoragerException e) {
      throw new ProjectConfigurationItemStoragerException(e);
    }
  }
}
