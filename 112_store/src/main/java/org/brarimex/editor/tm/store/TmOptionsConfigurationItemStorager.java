/*
 * Writes the translation memory options of a project configuration item into a hierarchical
 * configuration store and reads them back. Storing starts in storeProjectConfigurationItem, which
 * gets the options element under the root and calls the store helpers in turn. Those helpers write
 * scalar values as string properties and lists as repeated child elements. Loading starts in
 * loadProjectConfigurationItem, which finds the same element by the name "tmOptions" and runs the
 * load helpers. Keys guarded by containsElement or a null check keep the item's current value when
 * they are absent, while plain booleans read with Boolean.parseBoolean fall back to false.
 * CopySourceTypeEnumParser converts the copy-source option between its enum and stored string
 * forms, and copyItemData copies a selected set of settings from one item to another.
 */
package org.brarimex.editor.tm.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.tm.services.CleanupOptions;
import org.brarimex.editor.tm.services.CopySourceType;
import org.brarimex.editor.tm.services.LeverageOptions;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TuUpdateOption;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.configuration.attributes.CleanupAttributes;
import org.brarimex.tm3.api.configuration.attributes.LeverageAttributes;
import org.brarimex.tm3.api.configuration.attributes.priority.AttributePriority;
import org.brarimex.tm3.api.configuration.attributes.priority.PriorityLeverageAttribute;
import org.brarimex.tm3.api.configuration.leverage.compare.TuAttributeCompareConfiguration;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.RegexpCustomToken;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the AbstractStorager hooks for TmOptionsConfigurationItem. Its only instance fields
 * are the three final parsers made in the constructor. Everything read or written lives in the
 * store or in the item passed to each call.
 */
public class TmOptionsConfigurationItemStorager 
    extends AbstractStorager<TmOptionsConfigurationItem> {

  /**
   * Debug text for a priorityLeverageAttributes entry that cannot be converted.
   * loadReadCRCsExceptions and loadWriteCRCsExceptions log the same text when one of their entries
   * fails.
   */
  private static final String PROBLEM_DURING_READING_PRIORITY_LEVERAGE_ATTRIBUTES_FROM_STORE_ = "Problem during reading priorityLeverageAttributes from store.";

  /**
   * Configuration store keys
   */
  private static final String ANALYZE_BY = "analyzeBy";
  /**
   * attributeName and attributeValue are the two child keys of every hardCodedQueryAttribute
   * entry. attributeName also names the attribute in each TU compare entry.
   */
  private static final String ATTRIBUTE_NAME = "attributeName";
  private static final String ATTRIBUTE_VALUE = "attributeValue";
  /**
   * Holds the values of one TU compare entry, stored as repeated "string" children and read back
   * by index in loadTuCompareConfiguration.
   */
  private static final String ATTRIBUTE_VALUES = "attributeValues";
  /**
   * Lives inside tuCompareConfiguration and holds one entry child per
   * TuAttributeCompareConfiguration, as written by storeOtherProperties.
   */
  private static final String ATTRIBUTES_CONFIGURATION = "attributesConfiguration";
  private static final String CALCULATE_INTERNAL_FUZZY = "calculateInternalFuzzy";
  private static final String CLEANUP_ATTRIBUTES = "cleanupAttributes";
  /**
   * The stored copy-source option is the string produced by CopySourceTypeEnumParser, not the enum
   * constant name. Both directions must go through that parser.
   */
  private static final String COPY_SOURCE_OPTION_PROPERTY_KEY = "copySourceOption";
  /**
   * Plain boolean. On load it goes through Boolean.parseBoolean, so a missing key reads as false.
   */
  private static final String COPY_SRC_NO_MATCH_PROPERTY_KEY = "copySourceNoMatch";
  /**
   * copySourceTokens and countableTokens are entry lists written by
   * storeTokenizationConfigurationData. loadOtherTokenizationRelatedLeverageProperties reads them
   * whether or not a tokenization element exists.
   */
  private static final String COPY_SOURCE_TOKENS = "copySourceTokens";
  private static final String COUNTABLE_TOKENS = "countableTokens";
  private static final String LEVERAGE_TOKEN_MIN_SCORE = "leverageTokenMinScore";
  private static final String DO_LEVERAGE_TOKEN = "doLeverageToken";
  private static final String PERCENTAGE_ENABLED = "percentageEnabled";
  private static final String NUMBER_ENABLED = "numberEnabled";
  private static final String DATETIME_ENABLED = "datetimeEnabled";
  private static final String CURRENCY_ENABLED = "currencyEnabled";
  /**
   * Entry list under leverageAttributes, written by storeLeverageAttributes and read by
   * loadEmptyQueryAttributes.
   */
  private static final String EMPTY_QUERY_ATTRIBUTES = "emptyQueryAttributes";
  /**
   * Shared child name for repeated list items. CRC exception lists, target-state lists, query
   * attribute lists, regex custom tokens and TU compare entries all use one entry element per
   * item.
   */
  private static final String ENTRY = "entry";
  private static final String FILENAME_VALUE = "filenameValue";
  /**
   * Used at two levels: directly under the options element for the leverage threshold, and inside
   * each TU compare entry for that entry's own threshold.
   */
  private static final String FUZZY_THRESHOLD = "fuzzyThreshold";
  /**
   * Each hardCodedQueryAttribute child carries one attributeName and attributeValue pair. They sit
   * under the hardCodedQueryAttributes container of both leverageAttributes and cleanupAttributes.
   */
  private static final String HARD_CODED_QUERY_ATTRIBUTE = "hardCodedQueryAttribute";
  private static final String HARD_CODED_QUERY_ATTRIBUTES = "hardCodedQueryAttributes";
  /**
   * Entry list of XliffTargetStateQualifierEnum constant names, written with name() and read back
   * with valueOf.
   */
  private static final String IGNORE_STATE_QUALIFIER = "ignoreStateQualifier";
  private static final String INCLUDE_FUZZY_AS_TM = "includeFuzzyAsTm";
  private static final String INTERNAL_FUZZY_VALUE = "internalFuzzyValue";
  private static final String LEVERAGE_ATTRIBUTES = "leverageAttributes";

  /**
   * String parser definition for copy source type option enum values.
   */
  protected static final class CopySourceTypeEnumParser 
      implements EnumParser<CopySourceType> {

    /**
     * Stored spellings of the six CopySourceType values this parser handles. Both parse methods
     * refer to the same constants, so changing one string changes both directions at once. Values
     * already stored under the old spelling would then fail to parse and fall back to the default.
     */
    protected static final String COPY_ALL = "copyAll";
    protected static final String COPY_ALL_COMB = "copyAllComb";
    protected static final String COPY_ALL_COMB_DUPL = "copyAllCombDupl";
    protected static final String COPY_SOURCE = "copySource";
    protected static final String COPY_SOURCE_COMB = "copySourceComb";
    protected static final String COPY_SOURCE_COMB_DUPL = "copySourceCombDupl";
    /**
     * Error texts. The two formatted ones embed the rejected value through String.format with a
     * single %s.
     */
    protected static final String NULL_STRING_VALUE = "stringValue for CopySourceType option is null.";
    protected static final String NULL_TYPE_VALUE = "type for CopySourceType option is null.";
    protected static final String UNPARSABLE_ENUM_TYPE = "CopySourceType %s option isn't available.";
    protected static final String UNPARSABLE_STRING = "typeValue %s for CopySourceType option isn't available.";
    /**
     * Converts the enum to its stored string. Null and any constant without a case raise
     * EnumParserException, and storeOtherProperties then logs an error and writes no
     * copySourceOption key.
     */
    @Override
    public String parse(CopySourceType type) throws EnumParserException {
      if (type == null) {
        throw new EnumParserException(NULL_TYPE_VALUE);
      }

      String typeValue;

      // The TERM_INCL variants map to the "CombDupl" strings and the TERM_REPL variants to the
      // plain "Comb" strings. For example, TEXT_PLAC_TERM_REPL is written as "copyAllComb" and
      // TEXT_TERM_INCL as "copySourceCombDupl".
      switch (type) {

        case TEXT:
          typeValue = COPY_SOURCE;
          break;
        case TEXT_PLAC:
          typeValue = COPY_ALL;
          break;
        case TEXT_PLAC_TERM_INCL:
          typeValue = COPY_ALL_COMB_DUPL;
          break;
        case TEXT_PLAC_TERM_REPL:
          typeValue = COPY_ALL_COMB;
          break;
        case TEXT_TERM_INCL:
          typeValue = COPY_SOURCE_COMB_DUPL;
          break;
        case TEXT_TERM_REPL:
          typeValue = COPY_SOURCE_COMB;
          break;
        // Any CopySourceType constant not listed above ends here and is reported with its toString
        // in the message.
        default:
          throw new EnumParserException(
              String.format(UNPARSABLE_ENUM_TYPE, type));
      }

      return typeValue;
    }

    /**
     * Inverse of parse(CopySourceType). The string switch matches exactly and is case-sensitive,
     * so "CopyAll" or " copyAll" throws EnumParserException. loadOtherProperties catches that
     * exception and keeps the item's current option.
     */
    @Override
    public CopySourceType parse(String typeValue) throws EnumParserException {
      // Needed because a switch on a null String throws NullPointerException. This check turns a
      // missing copySourceOption key into the same checked exception as an unknown value.
      if (typeValue == null) {
        throw new EnumParserException(NULL_STRING_VALUE);
      }

      CopySourceType type;

      // Example trace: "copySourceCombDupl" matches the fifth case and yields TEXT_TERM_INCL,
      // which parse(CopySourceType) turns back into "copySourceCombDupl".
      switch (typeValue) {

        case COPY_SOURCE:
          type = CopySourceType.TEXT;
          break;
        case COPY_ALL:
          type = CopySourceType.TEXT_PLAC;
          break;
        case COPY_ALL_COMB_DUPL:
          type = CopySourceType.TEXT_PLAC_TERM_INCL;
          break;
        case COPY_ALL_COMB:
          type = CopySourceType.TEXT_PLAC_TERM_REPL;
          break;
        case COPY_SOURCE_COMB_DUPL:
          type = CopySourceType.TEXT_TERM_INCL;
          break;
        case COPY_SOURCE_COMB:
          type = CopySourceType.TEXT_TERM_REPL;
          break;
        default:
          throw new EnumParserException(
              String.format(UNPARSABLE_STRING, typeValue));
      }

      return type;
    }
  };

  private static final Logger LOG = LoggerFactory.getLogger(
      TmOptionsConfigurationItemStorager.class);

  /**
   * Used both for the name children of priorityLeverageAttributes and for the name of each regex
   * custom token entry.
   */
  private static final String NAME = "name";
  private static final String NEW_CONFIGURATION_ENABLED = "newConfigurationEnabled";
  /**
   * Priority children hold AttributePriority constant names written with name(). They pair with
   * name children by position.
   */
  private static final String PRIORITY = "priority";
  private static final String PRIORITY_LEVERAGE_ATTRIBUTES = "priorityLeverageAttributes";
  private static final String READ_CRCS = "readCRCs";
  private static final String READ_CRCS_EXCEPTIONS = "readCRCsExceptions";
  /**
   * Child name for each value inside a TU compare entry's attributeValues element.
   */
  private static final String STRING = "string";
  /**
   * Name of the options element under the store root, returned by getStoragerRootElementName. Load
   * and store both locate the options through it.
   */
  private static final String TM_OPTIONS_STORE_PATH = "tmOptions";
  /**
   * Integer key read only when containsElement finds it. A value that is not an integer is logged
   * and ignored.
   */
  private static final String TMLOOKUP_RESULT_SIZE_KEY = "maxResultSize";
  private static final String TU_COMPARE_CONFIGURATION = "tuCompareConfiguration";
  private static final String TXLF_QUERY_ATTRIBUTES = "txlfQueryAttributes";
  private static final String TOKENIZATION_CONFIGURATION = "tokenizationConfiguration";
  private static final String CLIENT_PRIORITIZATION_ATTRIBUTES = "clientPrioritizationAttributes";
  private static final String UPDATE_OPTION = "updateOption";
  private static final String WORDCOUNT_CONFIGURATION = "wordCountConfiguration";
  /**
   * wordCountConfiguration is a container element. defaultStrategy is a string property inside it,
   * and the icu and Korean keys are booleans read with getBooleanProperty.
   */
  private static final String WORDCOUNT_DEFAULT_STRATEGY = "defaultStrategy";
  private static final String WORDCOUNT_ICU_STRATEGY_COUNT_DASHED_TOKENS = "icuStrategyCountDashedTokens";
  private static final String WORDCOUNT_ICU_STRATEGY_COUNT_NUMERICS = "icuStrategyCountNumerics";
  private static final String COUNT_KOREAN_AS_CHAR = "countKoreanAsChar";
  private static final String WRITE_CRCS = "writeCRCs";
  private static final String WRITE_CRCS_EXCEPTIONS = "writeCRCsExceptions";
  private static final String WRITE_UNEDITED_ALIGNED = "writeUneditedAligned";
  private static final String WRITE_UNEDITED_ALIGNED_TUS_WITH_STATE = "writeUneditedAlignedTUsWithState";
  private static final String WRITE_UNEDITED_AUTOPROPAGATED_FUZZY = "writeUneditedAutopropagatedFuzzy";
  private static final String WRITE_UNEDITED_CLIENT_PROVIDED = "writeUneditedClientProvided";
  private static final String WRITE_UNEDITED_CLIENT_PROVIDED_WITH_STATE = "writeUneditedClientProvidedWithState";
  private static final String WRITE_UNEDITED_EXACT_MATCHES = "writeUneditedExactMatches";
  private static final String WRITE_UNEDITED_CONTEXT_MATCHES = "writeUneditedContextMatches";
  private static final String WRITE_UNEDITED_FUZZY = "writeUneditedFuzzies";
  private static final String WRITE_UNEDITED_MT = "writeUneditedMt";

  /**
   * Boolean flag stored inside leverageAttributes and read with Boolean.parseBoolean, so an absent
   * key loads as false.
   */
  private static final String NEW_ATTRIBTUES_ENABLED = "newAttributeEnabled";
  /**
   * regexCustomTokens holds one entry per RegexpCustomToken, each with name, regex and
   * sequenceValue children. sequenceValue is stored as a decimal string.
   */
  private static final String REGEX_CUSTOM_TOKENS = "regexCustomTokens";
  private static final String REGEX = "regex";
  private static final String SEQUENCE_VALUE = "sequenceValue";

  /**
   * Converts the leverage analyzeBy value in both directions. loadData and storeAnalyzeByData use
   * it.
   */
  private final AnalyzeByTypeEnumParser _analyzeByTypeEnymParser;

  /**
   * Holds no state, so the single instance is reused for every load and store.
   */
  private final CopySourceTypeEnumParser _copySourceTypeEnumParser;
  private final FilenameValueEnumParser _filenameEnumParser;

  /**
   * Creates the parsers once per storager. The getters below return these same instances.
   */
  public TmOptionsConfigurationItemStorager() {
    super();

    _copySourceTypeEnumParser = new CopySourceTypeEnumParser();
    _analyzeByTypeEnymParser = new AnalyzeByTypeEnumParser();
    _filenameEnumParser = new FilenameValueEnumParser();
  }

  private AnalyzeByTypeEnumParser getAnalyzeByTypeEnumParser() {
    return _analyzeByTypeEnymParser;
  }

  private CopySourceTypeEnumParser getCopySourceTypeEnumParser() {
    return _copySourceTypeEnumParser;
  }

  /**
   * Builds a new CleanupAttributes from the cleanupAttributes element and replaces the one held by
   * the item's cleanup options. When the element is missing, the item keeps its current
   * attributes. The hard-coded and txlf readers are shared with loadLeverageAttributes, because
   * both elements use the same child layout.
   */
  private void loadCleanupAttributes(
      TmOptionsConfigurationItem configurationItem, 
      ConfigurationStoreService store, ElementReference optionsElement) {
    
    ElementReference cleanupAttributesElement = store.getElement(optionsElement,
        CLEANUP_ATTRIBUTES);

    if (cleanupAttributesElement != null) {

      // Each reader returns a non-null collection, empty when its child element is missing, so the
      // setters below never receive null from a missing child.
      Map<String, String> hardCodedQueryAttributes = loadHardcodedQueryAttributes(
          store, cleanupAttributesElement);

      List<String> txlfQueryAttributes = loadTxlfQueryAttributes(store,
          cleanupAttributesElement);

      CleanupAttributes cleanupAttributes = new CleanupAttributes();

      cleanupAttributes.setTxlfQueryAttributes(txlfQueryAttributes);
      cleanupAttributes.setHardCodedQueryAttributes(hardCodedQueryAttributes);

      configurationItem.getCleanupOptions()
          .setCleanupAttributes(cleanupAttributes);
    } else if (LOG.isDebugEnabled()) {
    	LOG.debug("cleanupAttributesElement isn't available. Using default.");
    }
  }
  
  /**
   * Reads the scalar leverage settings written by the storeFuzzyTreshold, storeAnalyzeBy,
   * storeCalculateInternalFuzzy, storeInternalFuzzyValue and storeIncludeFuzzyAsTm helpers, plus
   * the ignoreStateQualifier list. Each value is parsed inside its own try block or guard, so a
   * bad value loses only that one setting.
   */
  private void loadData(TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement)  {

      LeverageOptions leverageOptions = configurationItem.getLeverageOptions();

      //retrieve data from store
      String property = store.getProperty(optionsElement, FUZZY_THRESHOLD);

      try {
          // A missing key leaves the threshold unchanged. "75" sets 75, while "75%" throws
          // NumberFormatException, which is logged, and the current value stays. No range check is
          // made here.
          if (property != null) {
              int fuzzyTreshold = Integer.parseInt(property);
              leverageOptions.setFuzzyTreshold(fuzzyTreshold);
          }
      } catch(NumberFormatException e) {
          LOG.error("Error while parsing fuzzy threshold storage. Using default value.", e);
      }

      // The parse runs even when the property is null. Whatever the parser rejects with
      // EnumParserException keeps the item's analyzeBy and logs a warning.
      property = store.getProperty(optionsElement, ANALYZE_BY);
      try {
        leverageOptions
            .setAnalyzeBy(getAnalyzeByTypeEnumParser().parse(property));            
      } catch (EnumParserException e) {
        LOG.warn("AnalyzeBy option isn't available. Using default.");
      }
      
      try {
          // containsElement guards the read so that an absent key keeps the current value instead
          // of becoming false. Present values follow Boolean.parseBoolean, so "TRUE" gives true
          // and "yes" gives false.
          if(store.containsElement(optionsElement, CALCULATE_INTERNAL_FUZZY)) {
              boolean calculateInternalFuzzy = Boolean.parseBoolean(store.getProperty(optionsElement, CALCULATE_INTERNAL_FUZZY));
            leverageOptions.setCalculateInternalFuzzy(calculateInternalFuzzy);
          } else if(LOG.isDebugEnabled()) {
            LOG.debug("No calculateInternalFuzzy property found, using default value");
          }
      } catch (Exception e) {
          LOG.warn("Problem during reading calculateInternalFuzzy from store. " +
                "Using default value. More details: " + e.getMessage(), e);
      }
      
      try {
        // Only NumberFormatException is caught here. A value such as "abc" keeps the current
        // internal fuzzy value and logs a warning that includes the message.
        if (store.containsElement(optionsElement, INTERNAL_FUZZY_VALUE)) {
          int internalFuzzyTreshold = Integer.parseInt(store.getProperty(optionsElement, INTERNAL_FUZZY_VALUE));
          leverageOptions.setInternalFuzzyValue(internalFuzzyTreshold);
        } else if (LOG.isDebugEnabled()) {
          LOG.debug("No internalFuzzyValue property found.Using default value");
        }
      } catch (NumberFormatException e) {
        LOG.warn("Problem during reading internalFuzzyValue from store. " + "Using default value. More details: "
                + e.getMessage(), e);
      }
        
      try {
        // Same pattern as calculateInternalFuzzy. The stored includeFuzzyAsTm flag sets the
        // includeInternalMatchesAsTmMatches option.
        if (store.containsElement(optionsElement, INCLUDE_FUZZY_AS_TM)) {
          boolean includeFuzzyAsTm = Boolean.parseBoolean(store.getProperty(optionsElement, INCLUDE_FUZZY_AS_TM));
          leverageOptions.setIncludeInternalMatchesAsTmMatches(includeFuzzyAsTm);
        } else if (LOG.isDebugEnabled()) {
          LOG.debug("No includeFuzzyAsTm property found, using default value");
        }
      } catch (Exception e) {
        LOG.warn("Problem during reading includeFuzzyAsTm from store. " + "Using default value. More details: "
                + e.getMessage(), e);
      }
      
      // Stored entries are enum constant names, as written by storeIgnoreStateQualifier. Names
      // that valueOf rejects are skipped with a debug log. The list built here replaces the item's
      // list even when it ends up empty: two stored entries that are both unknown produce an empty
      // list.
      if (store.containsElement(optionsElement, IGNORE_STATE_QUALIFIER)) {
        List<XliffTargetStateQualifierEnum> ignoreStateQualifier = new ArrayList<>();
        ElementReference ignoreStateQualifierElement = store.getElement(optionsElement, IGNORE_STATE_QUALIFIER);
        List<String> ignoreStateQuilifierStoredStrings = store.getList(ignoreStateQualifierElement, ENTRY);
        for (String element : ignoreStateQuilifierStoredStrings) {
          try {
            ignoreStateQualifier.add(XliffTargetStateQualifierEnum.valueOf(element));
          } catch (IllegalArgumentException e) {
            LOG.debug("Problem during reading state-qualifier attribute from store.");
          }
        }
        leverageOptions.setIgnoreStateQualifier(ignoreStateQualifier);
      } else if (LOG.isDebugEnabled()) {
        LOG.debug("state-qualifier attribute value isn't available. Using default.");
      }
  }

  
  /**
   * Returns the entry list under emptyQueryAttributes. When getElement returns null, it returns a
   * new empty list, so that case never yields null.
   */
  private List<String> loadEmptyQueryAttributes(
      ConfigurationStoreService store, ElementReference leverageAttributesElement) {
    
    List<String> emptyQueryAttributes = new ArrayList<>();
    
    ElementReference emptyQueryAttributesElement = 
        store.getElement(leverageAttributesElement, EMPTY_QUERY_ATTRIBUTES);
    
    if (emptyQueryAttributesElement != null) {
      emptyQueryAttributes = store.getList(emptyQueryAttributesElement, ENTRY);
    }
    
    return emptyQueryAttributes;
  }


  /**
   * Reads the numbered hardCodedQueryAttribute children into a name-to-value map. The store side
   * writes one such child per map entry, so count matches the stored map size. A later index with
   * the same attributeName overwrites the earlier value.
   */
  private Map<String, String> loadHardcodedQueryAttributes(
      ConfigurationStoreService store, ElementReference cleanupAttributesElement) {
    
    
    Map<String, String> hardCodedQueryAttributes = new HashMap<>();
    
    ElementReference hardCodedQueryAttributesElement = store.getElement(
        cleanupAttributesElement, HARD_CODED_QUERY_ATTRIBUTES);
    
    if (hardCodedQueryAttributesElement != null) {
      
      int count = store.countElements(hardCodedQueryAttributesElement,
          HARD_CODED_QUERY_ATTRIBUTE);
      // Indices run from 1 through count inclusive. Every indexed read in this class addresses
      // repeated children through arrayElement this way.
      for (int i=1; i<=count; i++) {
        
        ElementReference attributeElement =
            store.getElement(hardCodedQueryAttributesElement,
                StorePathUtil.arrayElement(HARD_CODED_QUERY_ATTRIBUTE, i));
        
        String attributeName = store.getProperty(attributeElement, ATTRIBUTE_NAME);
        String attributeValue = store.getProperty(attributeElement, ATTRIBUTE_VALUE);
        
        hardCodedQueryAttributes.put(attributeName, attributeValue);
      }
    }
    
    return hardCodedQueryAttributes;
  }


  /**
   * Builds a new LeverageAttributes from the leverageAttributes element and replaces the item's
   * one. It reads four collections, each empty rather than null when its child is missing, plus
   * the newAttributeEnabled flag. A missing leverageAttributes element leaves the item untouched.
   */
  private void loadLeverageAttributes(
      TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    
    ElementReference leverageAttributesElement = 
        store.getElement(optionsElement, LEVERAGE_ATTRIBUTES);
    
    if (leverageAttributesElement != null) {
      
      Map<String, String> hardCodedQueryAttributes = loadHardcodedQueryAttributes(
          store, leverageAttributesElement);
      
      List<String> txlfQueryAttributes = 
          loadTxlfQueryAttributes(store, leverageAttributesElement);
      
      List<String> emptyQueryAttributes = 
          loadEmptyQueryAttributes(store, leverageAttributesElement);
      
      List<String> clientPrioritizationAttributes = loadClientPrioritizationAttributes(
              store, leverageAttributesElement);
      
      LeverageAttributes leverageAttributes = new LeverageAttributes();
      
      leverageAttributes.setTxlfQueryAttributes(txlfQueryAttributes);
      leverageAttributes.setHardCodedQueryAttributes(hardCodedQueryAttributes);
      leverageAttributes.setEmptyQueryAttributes(emptyQueryAttributes);
      leverageAttributes.setClientPrioritizationAttributes(clientPrioritizationAttributes);
      
      String stringValue;
      
      // Boolean.parseBoolean maps an absent key to false, not to whatever a new LeverageAttributes
      // would hold by default.
      stringValue = store.getProperty(leverageAttributesElement, NEW_ATTRIBTUES_ENABLED);
      leverageAttributes.setNewAttributesEnabled(Boolean.parseBoolean(stringValue));
      
      configurationItem.getLeverageOptions()
        .setLeverageAttributes(leverageAttributes);
    } else if (LOG.isDebugEnabled()) {
      LOG.debug("leverageAttributesElement isn't available. Using default.");
    }
  }

  /**
   * Same pattern as loadEmptyQueryAttributes. It returns the entry list under
   * clientPrioritizationAttributes, or a new empty list when that element is missing.
   */
  private List<String> loadClientPrioritizationAttributes(ConfigurationStoreService store,
          ElementReference leverageAttributesElement) {
      List<String> clientPriorAttributes = new ArrayList<>();
      
      ElementReference clientPrioritizationAttributesElement = 
              store.getElement(leverageAttributesElement, CLIENT_PRIORITIZATION_ATTRIBUTES);
      
      if (clientPrioritizationAttributesElement != null) {
          clientPriorAttributes = store.getList(clientPrioritizationAttributesElement, ENTRY);
        }
      
      return clientPriorAttributes;
  }

  /**
   * Reads the remaining leverage and cleanup settings and hands the structured parts to helpers.
   * Plain booleans read through Boolean.parseBoolean become false when the key is absent, because
   * parseBoolean(null) is false. copySourceOption and filenameValue keep the item's value when
   * their parser throws EnumParserException, and maxResultSize changes only when the key exists
   * and parses.
   */
  private void loadOtherProperties(
      TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    
    LeverageOptions leverageOptions = configurationItem.getLeverageOptions();
    
    String stringValue;
    stringValue = store.getProperty(optionsElement, NEW_CONFIGURATION_ENABLED);
    configurationItem.setNewConfigurationEnabled(Boolean.parseBoolean(stringValue));
    
    stringValue = store.getProperty(optionsElement, COPY_SRC_NO_MATCH_PROPERTY_KEY);
    leverageOptions.setCopySourceOnNoMatch(Boolean.parseBoolean(stringValue));
    
    stringValue = store.getProperty(optionsElement, READ_CRCS);
    leverageOptions.setReadCRCs(Boolean.parseBoolean(stringValue));

    // Runs right after readCRCs so the exception list is loaded next to its flag. It only replaces
    // the list when a readCRCsExceptions element exists.
    loadReadCRCsExceptions(configurationItem, store, optionsElement);

    // A null or unknown string makes CopySourceTypeEnumParser throw. A stored "copyAllComb" sets
    // TEXT_PLAC_TERM_REPL, while "copyNothing" logs a warning and keeps the current option.
    stringValue = store.getProperty(optionsElement, COPY_SOURCE_OPTION_PROPERTY_KEY);
    try {
      leverageOptions
          .setCopySourceOption(getCopySourceTypeEnumParser().parse(stringValue));
    } catch (EnumParserException e) {
      LOG.warn("CopySource option isn't available. Using default.");
    }
    
    // These three helpers fill lists and nested objects on the leverage options. Each checks for
    // its own element and logs at debug level when the element is missing.
    loadPriorityLeverageAttributes(configurationItem, store, optionsElement);
    
    loadTuCompareConfiguration(configurationItem, store, optionsElement);
    
    loadLeverageAttributes(configurationItem, store, optionsElement);
    
    CleanupOptions cleanupOptions = configurationItem.getCleanupOptions();
    
    // A filenameValue the parser rejects is logged only at debug level, and the cleanup options
    // keep their current value.
    stringValue = store.getProperty(optionsElement, FILENAME_VALUE);
    try {
      cleanupOptions.setFilenameValue(getFilenameEnumParser().parse(stringValue));
    } catch (EnumParserException e) {
      LOG.debug(e.getMessage(), e);
    }
    
    stringValue = store.getProperty(optionsElement, WRITE_UNEDITED_FUZZY);
    cleanupOptions.setWriteUneditedFuzzy(Boolean.parseBoolean(stringValue));
    
    stringValue = store.getProperty(optionsElement, WRITE_UNEDITED_EXACT_MATCHES);
    cleanupOptions.setWriteUneditedExactMatches(Boolean.parseBoolean(stringValue));
    
    stringValue = store.getProperty(optionsElement, WRITE_UNEDITED_CONTEXT_MATCHES);
    cleanupOptions.setWriteUneditedContextMatches(Boolean.parseBoolean(stringValue));
    
    stringValue = store.getProperty(optionsElement, WRITE_UNEDITED_AUTOPROPAGATED_FUZZY);
    cleanupOptions.setWriteUneditedAutopropagatedFuzzy(Boolean.parseBoolean(stringValue));
    
    stringValue = store.getProperty(optionsElement, WRITE_UNEDITED_MT);
    cleanupOptions.setWriteUneditedMt(Boolean.parseBoolean(stringValue));
    
    stringValue = store.getProperty(optionsElement, WRITE_UNEDITED_ALIGNED);
    cleanupOptions.setWriteUneditedAligned(Boolean.parseBoolean(stringValue));
    
    stringValue = store.getProperty(optionsElement, WRITE_UNEDITED_CLIENT_PROVIDED);
    cleanupOptions.setWriteUneditedClientProvided(Boolean.parseBoolean(stringValue));
    
    // The two target-state lists are loaded through helpers because each entry needs enum
    // conversion, and invalid names must be skipped one at a time.
    loadWriteUneditedClientProvidedWithState(configurationItem, store, optionsElement);

    loadWriteUneditedAlignedTusWithState(configurationItem, store, optionsElement);

    stringValue = store.getProperty(optionsElement, WRITE_CRCS);
    cleanupOptions.setWriteCRCs(Boolean.parseBoolean(stringValue));
    
    loadWriteCRCsExceptions(configurationItem, store, optionsElement);
    
    // Guarded by containsElement, so the result size changes only when the key exists. "200" sets
    // 200, while "two hundred" is logged at error level and ignored.
    try {
      if (store.containsElement(optionsElement, TMLOOKUP_RESULT_SIZE_KEY)) {
        String tmLookupResultSize = store.getProperty(optionsElement, TMLOOKUP_RESULT_SIZE_KEY);
        leverageOptions.setMaxResultSize(Integer.parseInt(tmLookupResultSize));
      }
    } catch (NumberFormatException e) {
      LOG.error("Error while loading tm lookup search size. " + 
            "Using default value. More details: " + e.getMessage(), e);
    }
    
    // Cleanup attributes are read last. They depend only on the cleanupAttributes element, not on
    // the flags set above.
    loadCleanupAttributes(configurationItem, store, optionsElement);
  }

  /**
   * Pairs the i-th name child with the i-th priority child under priorityLeverageAttributes,
   * matching storeOtherProperties, which writes name then priority for each attribute. For two
   * attributes the store holds name, priority, name, priority, and load reads name[1] with
   * priority[1], then name[2] with priority[2]. A priority that matches no AttributePriority
   * constant makes valueOf throw IllegalArgumentException, and only that pair is dropped.
   */
  private void loadPriorityLeverageAttributes(
      TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    
    if (store.containsElement(optionsElement, PRIORITY_LEVERAGE_ATTRIBUTES)) {

      // New pairs are appended to the list obtained from the item, and that list is then set back.
      // Entries it already held stay ahead of the loaded ones.
      List<PriorityLeverageAttribute> priorityLeverageAttributes = configurationItem
          .getLeverageOptions().getPriorityLeverageAttributes();

      ElementReference priorityLeverageAttributeElement = store.getElement(
          optionsElement, PRIORITY_LEVERAGE_ATTRIBUTES);
      // The count comes from name children only, so the loop length follows the number of stored
      // names.
      int count = store.countElements(priorityLeverageAttributeElement, NAME);

      for (int i = 1; i <= count; i++) {
        try {
          String key = store.getProperty(priorityLeverageAttributeElement,
              StorePathUtil.arrayElement(NAME, i));
          AttributePriority priority = AttributePriority.valueOf(
              store.getProperty(priorityLeverageAttributeElement,
                  StorePathUtil.arrayElement(PRIORITY, i)));
          
          PriorityLeverageAttribute priorityLeverageAttribute =
              new PriorityLeverageAttribute(key, priority);
          
          priorityLeverageAttributes.add(priorityLeverageAttribute);

        } catch (IllegalArgumentException e) {
          LOG.debug(PROBLEM_DURING_READING_PRIORITY_LEVERAGE_ATTRIBUTES_FROM_STORE_);
        }
      }

      configurationItem.getLeverageOptions()
          .setPriorityLeverageAttributes(priorityLeverageAttributes);
    } else if (LOG.isDebugEnabled()) {
      LOG.debug("priorityLeverageAttributes isn't available. Using default.");
    }
  }

  /**
   * Collects the numbered entry children into a new list that replaces the item's
   * readCRCsExceptions. Entries are kept as raw strings with no validation. An element with no
   * entries yields an empty list rather than keeping the current one.
   */
  private void loadReadCRCsExceptions(
      TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    
    if (store.containsElement(optionsElement, READ_CRCS_EXCEPTIONS)) {

      List<String> readCRCsExceptions = new ArrayList<>();

      ElementReference readCRCsExceptionsElement = store.getElement(optionsElement,
              READ_CRCS_EXCEPTIONS);
      int count = store.countElements(readCRCsExceptionsElement, ENTRY);

      for (int i = 1; i <= count; i++) {
        try {
          String entry = store.getProperty(readCRCsExceptionsElement,
              StorePathUtil.arrayElement(ENTRY, i));

          readCRCsExceptions.add(entry);

        } catch (IllegalArgumentException e) {
          LOG.debug(PROBLEM_DURING_READING_PRIORITY_LEVERAGE_ATTRIBUTES_FROM_STORE_);
        }
      }

      configurationItem.getLeverageOptions().setReadCRCsExceptions(readCRCsExceptions);
    } else if (LOG.isDebugEnabled()) {
      LOG.debug("readCRCsExceptions isn't available. Using default.");
    }
  }


  /**
   * Rebuilds TuAttributeCompareConfiguration objects from tuCompareConfiguration,
   * attributesConfiguration and the numbered entries. Each entry holds attributeName, an
   * attributeValues list of string children and an optional fuzzyThreshold, in the layout written
   * by storeOtherProperties.
   */
  private void loadTuCompareConfiguration(
      TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    
    
    if (store.containsElement(optionsElement, TU_COMPARE_CONFIGURATION)) {

      // Loaded configurations are appended to the list obtained from the leverage options, and the
      // list is then set back. If attributesConfiguration is missing, the list is set back with no
      // additions.
      List<TuAttributeCompareConfiguration> tuAttributeCompareConfigs = configurationItem
          .getLeverageOptions().getTuCompareAttributes();

      ElementReference tuCompareConfigurationElement = 
          store.getElement(optionsElement, TU_COMPARE_CONFIGURATION);
      
      
      if (store.containsElement(tuCompareConfigurationElement, ATTRIBUTES_CONFIGURATION)) {

        ElementReference attributeConfigurationElement = store.getElement(
                tuCompareConfigurationElement, ATTRIBUTES_CONFIGURATION);
        
        int count = store.countElements(attributeConfigurationElement, ENTRY);

        for (int i = 1; i <= count; i++) {

          // Created fresh for each entry so every configuration gets its own values list.
          List<String> attributeValues = new ArrayList<>();

          try {
            TuAttributeCompareConfiguration tuAttrConfig =
                new TuAttributeCompareConfiguration();

            ElementReference attributeConfigurationEntry = store.getElement(
                attributeConfigurationElement, StorePathUtil.arrayElement(ENTRY, i));

            String attributeName = store.getProperty(attributeConfigurationEntry,
                ATTRIBUTE_NAME);
            
            tuAttrConfig.setAttributeName(attributeName);          
            
            ElementReference attributeValuesElement = store.getElement(
                attributeConfigurationEntry, ATTRIBUTE_VALUES);

            int countValues = store.countElements(attributeValuesElement, STRING);

            // The inner index j also starts at 1. Values keep their stored order, which is the
            // order addList wrote them in.
            for (int j = 1; j <= countValues; j++) {

                String attributeValue = store.getProperty(attributeValuesElement,
                        StorePathUtil.arrayElement(STRING, j));
                
                attributeValues.add(attributeValue);
            }
            
            tuAttrConfig.setAttributeValues(attributeValues);
            
            // When an entry has no fuzzyThreshold, the configuration keeps the threshold
            // TuAttributeCompareConfiguration starts with. A non-numeric value is logged and has
            // the same effect.
            String property = store.getProperty(attributeConfigurationEntry, FUZZY_THRESHOLD);

            try {
                if (property != null) {
                    int fuzzyThreshold = Integer.parseInt(property);
                    tuAttrConfig.setFuzzyThreshold(fuzzyThreshold);
                }
            } catch(NumberFormatException e) {
                LOG.error("Error while parsing fuzzy threshold storage. Using default value.", e);
            }
            
            tuAttributeCompareConfigs.add(tuAttrConfig);
            
          } catch (IllegalArgumentException e) {
            LOG.debug("Problem during reading TuAttributeCompareConfiguration from store.");
          }
        }
      }
      
      configurationItem.getLeverageOptions().setTuCompareAttributes(
          tuAttributeCompareConfigs);
      
    } else if (LOG.isDebugEnabled()) {
      LOG.debug("TuAttributeCompareConfiguration isn't available. Using default.");
    }
  }


  /**
   * Reads the txlfQueryAttributes entry list under the given element. It serves both the
   * cleanupAttributes and the leverageAttributes elements, whatever the parameter is called, and
   * returns a new empty list when the child is missing.
   */
  private List<String> loadTxlfQueryAttributes(
      ConfigurationStoreService store, ElementReference cleanupAttributesElement) {
    
    List<String> txlfQueryAttributes = new ArrayList<>();
    
    ElementReference txlfQueryAttributesElement = 
        store.getElement(cleanupAttributesElement, TXLF_QUERY_ATTRIBUTES);
    
    if (txlfQueryAttributesElement != null) {
      
      txlfQueryAttributes = store.getList(txlfQueryAttributesElement, ENTRY);
    } 
    
    return txlfQueryAttributes;
  }
  
  /**
   * Reads the string that storeUpdateOptionData wrote from TuUpdateOption.getValue and converts it
   * back with TuUpdateOption.decode. Both early returns log at error level and leave the leverage
   * options' update option unchanged.
   */
  private void loadUpdateOptionData(
      TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    
    String updateOption = store.getProperty(optionsElement, UPDATE_OPTION);
    
    // When isEmpty reports true, the method stops before decode is called.
    if (StringUtils.isEmpty(updateOption)) {
      LOG.error("Null updateOption.");
      return;
    }
    
    // decode may return null for an unknown string. In that case the item's default TU update
    // option is kept.
    TuUpdateOption tuUpdateOption = TuUpdateOption.decode(updateOption);
    if (tuUpdateOption == null) {
      LOG.error("String in store does not represent valid UpdateOption type.");
      return;
    }
    
    configurationItem.getLeverageOptions().setTuUpdateOption(tuUpdateOption);
  }

  
  /**
   * Builds a new WordCountConfiguration and passes its getters as defaults to getBooleanProperty.
   * A missing boolean key therefore takes the value a new WordCountConfiguration starts with. The
   * item's previous configuration is replaced as a whole, not merged key by key.
   */
  private void loadWordCountConfiguration(TmOptionsConfigurationItem configurationItem,
          ConfigurationStoreService store, ElementReference optionsElement) {
      
      ElementReference wordCountConfigurationElement = 
              store.getElement(optionsElement, WORDCOUNT_CONFIGURATION);

      if (wordCountConfigurationElement != null) {
        
          WordCountConfiguration wordCountConfiguration = new WordCountConfiguration();
          
          // defaultStrategy is passed on as read, with no check or fallback when the key is
          // missing.
          String property = store.getProperty(wordCountConfigurationElement, WORDCOUNT_DEFAULT_STRATEGY);
          wordCountConfiguration.setDefaultStrategy(property);
          
          boolean booleanProperty;            
          booleanProperty = store.getBooleanProperty(wordCountConfigurationElement, COUNT_KOREAN_AS_CHAR, 
                  wordCountConfiguration.isKoreanCountAsChar());
          wordCountConfiguration.setKoreanCountAsChar(booleanProperty);
          
          booleanProperty = store.getBooleanProperty(wordCountConfigurationElement, WORDCOUNT_ICU_STRATEGY_COUNT_DASHED_TOKENS, 
                  wordCountConfiguration.isIcuStrategyCountDashedTokens());
          wordCountConfiguration.setIcuStrategyCountDashedTokens(booleanProperty);
          
          booleanProperty = store.getBooleanProperty(wordCountConfigurationElement, WORDCOUNT_ICU_STRATEGY_COUNT_NUMERICS, 
                  wordCountConfiguration.isIcuStrategyCountNumerics());
          wordCountConfiguration.setIcuStrategyCountNumerics(booleanProperty);
          
          configurationItem.setWordCountConfiguration(wordCountConfiguration);
      } else {
          LOG.debug("wordCountConfigurationElement isn't available. Using default.");
      }
      
  }
  
  /**
   * Same approach as loadWordCountConfiguration for the four token-type flags: defaults come from
   * a new TokenizationConfiguration, and the result replaces the one on the leverage options. It
   * also rebuilds the regex custom token list and then reads the token-related leverage keys.
   */
  private void loadTokenizationConfiguration(TmOptionsConfigurationItem configurationItem,
          ConfigurationStoreService store, ElementReference optionsElement) {
      
      ElementReference tokenizationConfigurationElement = 
              store.getElement(optionsElement, TOKENIZATION_CONFIGURATION);

      if (tokenizationConfigurationElement != null) {
        
          TokenizationConfiguration tokenizationConfiguration = new TokenizationConfiguration();
          
          boolean booleanProperty;            
          booleanProperty = store.getBooleanProperty(tokenizationConfigurationElement, CURRENCY_ENABLED, 
                  tokenizationConfiguration.isCurrencyEnabled());
          tokenizationConfiguration.setCurrencyEnabled(booleanProperty);
          
          booleanProperty = store.getBooleanProperty(tokenizationConfigurationElement, DATETIME_ENABLED, 
                  tokenizationConfiguration.isDatetimeEnabled());
          tokenizationConfiguration.setDatetimeEnabled(booleanProperty);
          
          booleanProperty = store.getBooleanProperty(tokenizationConfigurationElement, NUMBER_ENABLED, 
                  tokenizationConfiguration.isNumberEnabled());
          tokenizationConfiguration.setNumberEnabled(booleanProperty);
          
          booleanProperty = store.getBooleanProperty(tokenizationConfigurationElement, PERCENTAGE_ENABLED, 
                  tokenizationConfiguration.isPercentageEnabled());
          tokenizationConfiguration.setPercentageEnabled(booleanProperty);
          
          ElementReference regexpCustomTokensElement = 
                  store.getElement(tokenizationConfigurationElement, REGEX_CUSTOM_TOKENS);
          
          // Each numbered entry under regexCustomTokens becomes one RegexpCustomToken, in stored
          // order. The list replaces any tokens held before.
          List<RegexpCustomToken> regexpCustomTokenList = new ArrayList<>();
          int countRegexpCustomTokensElements = store.countElements(regexpCustomTokensElement, ENTRY);
          
          for (int i = 1; i <= countRegexpCustomTokensElements; i++) {
              ElementReference regexpCutomToken = store.getElement(regexpCustomTokensElement, StorePathUtil.arrayElement(ENTRY,i));
              String name = store.getProperty(regexpCutomToken, NAME);
              String regex = store.getProperty(regexpCutomToken, REGEX);
              String sequenceValueString = store.getProperty(regexpCutomToken, SEQUENCE_VALUE);
              
              // sequenceValue falls back to 0 when the stored text is not an integer or is
              // missing, since Integer.parseInt(null) also throws NumberFormatException. "3" gives
              // 3, while "three" gives 0 and logs a warning.
              int sequenceValue = 0;
              try {
                  sequenceValue = Integer.parseInt(sequenceValueString);
              } catch (NumberFormatException e) {
                  if (LOG.isWarnEnabled()) {
                      LOG.warn(String.format("Stored sequance value %s isn't valid.", sequenceValueString));
                  }
              }
              
              RegexpCustomToken regexpCT = new RegexpCustomToken(name, regex, sequenceValue);
              
              regexpCustomTokenList.add(regexpCT);
          }
          
          tokenizationConfiguration.setRegexpCustomTokens(regexpCustomTokenList);
          
          configurationItem.getLeverageOptions().setTokenizationConfiguration(tokenizationConfiguration);
      } else {
          LOG.debug("tokenizationConfigurationElement isn't available. Using default.");
      }
      
      // Runs whether or not tokenizationConfiguration exists. This matches
      // storeTokenizationConfigurationData, which writes these keys directly under the options
      // element, outside that container.
      loadOtherTokenizationRelatedLeverageProperties(configurationItem, store, optionsElement);
  }
  
  /**
   * Reads copySourceTokens, countableTokens, doLeverageToken and leverageTokenMinScore directly
   * from the options element. Each keeps the current leverage value when its key is absent.
   */
  private void loadOtherTokenizationRelatedLeverageProperties(TmOptionsConfigurationItem configurationItem,
          ConfigurationStoreService store, ElementReference optionsElement) {
      
      if(store.containsElement(optionsElement, COPY_SOURCE_TOKENS)) {
        ElementReference copySourceTokensElement = store.getElement(optionsElement, COPY_SOURCE_TOKENS);
        // The null check adds a second guard after containsElement. The token list is set only
        // when an element reference is actually returned.
        if(copySourceTokensElement != null) {
            List<String> copySourceTokensStoredStrings = store.getList(copySourceTokensElement, ENTRY);
            configurationItem.getLeverageOptions().setCopySourceTokens(copySourceTokensStoredStrings);
        }
      } else if(LOG.isDebugEnabled()) {
          LOG.debug("copySourceTokens attribute value isn't available. Using default.");
      }
      
      if(store.containsElement(optionsElement, COUNTABLE_TOKENS)) {
          ElementReference countableTokensElement = store.getElement(optionsElement, COUNTABLE_TOKENS);
          if(countableTokensElement != null) {
              List<String> countableTokensStoredStrings = store.getList(countableTokensElement, ENTRY);
              configurationItem.getLeverageOptions().setCountableTokens(countableTokensStoredStrings);
          }
      } else if(LOG.isDebugEnabled()) {
          LOG.debug("countableTokens attribute value isn't available. Using default.");
      }
      
      try {
        // The broad catch covers any failure while reading the flag, and the current
        // doLeverageToken value stays.
        if (store.containsElement(optionsElement, DO_LEVERAGE_TOKEN)) {
            boolean doLeverageToken = Boolean.parseBoolean(store.getProperty(optionsElement, DO_LEVERAGE_TOKEN));
            configurationItem.getLeverageOptions().setDoLeverageToken(doLeverageToken);
        } else if (LOG.isDebugEnabled()) {
          LOG.debug("No doLeverageToken property found, using default value");
        }
        } catch (Exception e) {
          LOG.warn("Problem during reading doLeverageToken from store. " + "Using default value. More details: "
                  + e.getMessage(), e);
        }
      try {
        // "60" sets a minimum score of 60. Anything Integer.parseInt rejects is caught by the
        // general Exception handler, logged as a warning, and leaves the score unchanged.
        if (store.containsElement(optionsElement, LEVERAGE_TOKEN_MIN_SCORE)) {
          int leverageTokenMinScore = Integer.parseInt(store.getProperty(optionsElement, LEVERAGE_TOKEN_MIN_SCORE));
          configurationItem.getLeverageOptions().setLeverageTokenMinScore(leverageTokenMinScore);
        } else if (LOG.isDebugEnabled()) {
          LOG.debug("No leverageTokenMinScore property found, using default value");
        }
      } catch (Exception e) {
        LOG.warn("Problem during reading leverageTokenMinScore from store. " + "Using default value. More details: "
                + e.getMessage(), e);
      }
  }
  
  /**
   * Mirror of loadReadCRCsExceptions for the cleanup side. The numbered entry strings replace the
   * cleanup options' writeCRCsExceptions, and an empty element produces an empty list.
   */
  private void loadWriteCRCsExceptions(
      TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    
    if (store.containsElement(optionsElement, WRITE_CRCS_EXCEPTIONS)) {

      List<String> writeCRCsExceptions = new ArrayList<>();

      ElementReference writeCRCsExceptionsElement = store.getElement(optionsElement,
              WRITE_CRCS_EXCEPTIONS);
      int count = store.countElements(writeCRCsExceptionsElement, ENTRY);

      for (int i = 1; i <= count; i++) {
        try {
          String entry = store.getProperty(writeCRCsExceptionsElement,
              StorePathUtil.arrayElement(ENTRY, i));

          writeCRCsExceptions.add(entry);
        } catch (IllegalArgumentException e) {
          LOG.debug(PROBLEM_DURING_READING_PRIORITY_LEVERAGE_ATTRIBUTES_FROM_STORE_);
        }
      }

      configurationItem.getCleanupOptions()
          .setWriteCRCsExceptions(writeCRCsExceptions);
    } else if (LOG.isDebugEnabled()) {
      LOG.debug("writeCRCsExceptions isn't available. Using default.");
    }
  }

  /**
   * Converts each numbered entry to XliffTargetStateEnum with valueOf and skips names it rejects.
   * Values are appended to the list obtained from the cleanup options, which is then set back.
   */
  private void loadWriteUneditedAlignedTusWithState(
      TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {

    if (store.containsElement(optionsElement, WRITE_UNEDITED_ALIGNED_TUS_WITH_STATE)) {

      List<XliffTargetStateEnum> writeUneditedAlignedTUsWithState
        = configurationItem.getCleanupOptions().getWriteUneditedAlignedTUsWithState();

      ElementReference writeUneditedAlignedTUsWithStateElement = store.getElement(optionsElement,
              WRITE_UNEDITED_ALIGNED_TUS_WITH_STATE);
      int count = store.countElements(writeUneditedAlignedTUsWithStateElement, ENTRY);

      for (int i = 1; i <= count; i++) {
        try {
          // The entry path is built first so the property read and the enum conversion are
          // separate steps inside the same try block.
          String entry = StorePathUtil.arrayElement(ENTRY, i);
          String property = store.getProperty(writeUneditedAlignedTUsWithStateElement, entry);
          XliffTargetStateEnum xliffTargetState = XliffTargetStateEnum.valueOf(property);
          writeUneditedAlignedTUsWithState.add(xliffTargetState);
        } catch (IllegalArgumentException e) {
          LOG.debug("Problem during reading writeUneditedAlignedTUsWithState from store.");
        }
      }

      configurationItem
          .getCleanupOptions()
          .setWriteUneditedAlignedTUsWithState(writeUneditedAlignedTUsWithState);
    } else {
      LOG.debug("writeUneditedAlignedTUsWithState isn't available. Using default.");
    }
  }

  /**
   * Same conversion as loadWriteUneditedAlignedTusWithState, for the client-provided state list.
   * The conversion is done inline, and unknown names are skipped with a debug log.
   */
  private void loadWriteUneditedClientProvidedWithState(
      TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    
    if (store.containsElement(optionsElement, WRITE_UNEDITED_CLIENT_PROVIDED_WITH_STATE)) {

      List<XliffTargetStateEnum> writeUneditedClientProvidedWithState =
        configurationItem.getCleanupOptions()
          .getWriteUneditedClientProvidedWithState();

      ElementReference writeUneditedClientProvidedElement
        = store.getElement(optionsElement, WRITE_UNEDITED_CLIENT_PROVIDED_WITH_STATE);
      
      int count = store.countElements(writeUneditedClientProvidedElement, ENTRY);

      for (int i = 1; i <= count; i++) {
        try {
          writeUneditedClientProvidedWithState.add(
              XliffTargetStateEnum.valueOf(store.getProperty(writeUneditedClientProvidedElement,
                  StorePathUtil.arrayElement(ENTRY, i))));
        } catch (IllegalArgumentException e) {
          LOG.debug("Problem during reading writeUneditedClientProvidedWithState from store.");
        }
      }

      configurationItem
        .getCleanupOptions()
          .setWriteUneditedClientProvidedWithState(writeUneditedClientProvidedWithState);
    } else if (LOG.isDebugEnabled()) {
      LOG.debug("writeUneditedClientProvidedWithState isn't available. Using default.");
    }
  }

  /**
   * When the parser throws, the error is logged and no analyzeBy key is written. On the next load,
   * loadData then keeps whatever the new item holds.
   */
  private void storeAnalyzeByData(TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    try {
      store.addProperty(optionsElement, ANALYZE_BY, getAnalyzeByTypeEnumParser()
          .parse(configurationItem.getLeverageOptions().getAnalyzeBy()));
    } catch (EnumParserException e) {
      LOG.error("Can't parse AnalyzeByType to String.", e);
    }
  }
  
  /**
   * Always written, so the containsElement check in loadData finds the key after any store.
   */
  private void storeCalculateInternalFuzzyData(
          TmOptionsConfigurationItem configurationItem,
          ConfigurationStoreService store, ElementReference optionsElement) {
      
      String value = Boolean.toString(configurationItem.getLeverageOptions()
              .isCalculateInternalFuzzy());
      
      store.addProperty(optionsElement, CALCULATE_INTERNAL_FUZZY, value);
  }
  
  /**
   * Writes only when cleanup attributes are present, so a null value leaves no cleanupAttributes
   * element and loading keeps the item's value. addProperty with a null value is used to create
   * container elements, and the reference it returns becomes the parent for the children.
   */
  private void storeCleanupAttributes(TmOptionsConfigurationItem item,
      ConfigurationStoreService store, ElementReference optionsElement) {

    if (item.getCleanupOptions().getCleanupAttributes() != null) {

      ElementReference cleanupAttributesElement = 
          store.addProperty(optionsElement, CLEANUP_ATTRIBUTES, null);

      CleanupAttributes cleanupAttributes = item.getCleanupOptions()
          .getCleanupAttributes();

      ElementReference hardCodedQueryAttributesElement =
          store.addProperty(cleanupAttributesElement, HARD_CODED_QUERY_ATTRIBUTES,
              null);
      
      Map<String, String> hardcodedAttributes = cleanupAttributes
          .getHardCodedQueryAttributes();
      
      // One hardCodedQueryAttribute child per map entry, written in the map's iteration order.
      // loadHardcodedQueryAttributes reads them back by index into a HashMap.
      if (hardcodedAttributes != null) {
        for (Map.Entry<String, String> entry : hardcodedAttributes.entrySet()) {
          
          ElementReference hardCodedElement = store.addProperty(
              hardCodedQueryAttributesElement, HARD_CODED_QUERY_ATTRIBUTE, null);
          
          store.addProperty(hardCodedElement, ATTRIBUTE_NAME,
              entry.getKey());
          store.addProperty(hardCodedElement, ATTRIBUTE_VALUE,
              entry.getValue());
        }
      }

      // The txlfQueryAttributes container is created even if the list is empty, and the list is
      // written as entry children.
      ElementReference txlfQueryAttributes = store.addProperty(
          cleanupAttributesElement, TXLF_QUERY_ATTRIBUTES, null);

      store.addList(txlfQueryAttributes, ENTRY,
          cleanupAttributes.getTxlfQueryAttributes(), true);
    }
  }
  
  /**
   * Written as a decimal string. loadData parses it back with Integer.parseInt.
   */
  private void storeFuzzyTresholdData(TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    String value = Integer.toString(configurationItem.getLeverageOptions().
        getFuzzyTreshold());
    store.addProperty(optionsElement, FUZZY_THRESHOLD, value);
  }

  /**
   * A null list writes nothing, so loading keeps the current qualifiers. An empty list writes an
   * empty ignoreStateQualifier element, which loadData turns into an empty list. Qualifiers are
   * stored by name() to match valueOf on load.
   */
  private void storeIgnoreStateQualifier(TmOptionsConfigurationItem item,
      ConfigurationStoreService store, ElementReference optionsElement) {

    List<String> ignoreStateQualifier = new ArrayList<>();
    List<XliffTargetStateQualifierEnum> ignoreStateList = item.getLeverageOptions().getIgnoreStateQualifier();
    if (ignoreStateList != null) {
      for (XliffTargetStateQualifierEnum element : ignoreStateList) {
        ignoreStateQualifier.add(element.name());
      }
      ElementReference ignoreStateQualifierElement = store.addProperty(optionsElement, IGNORE_STATE_QUALIFIER,null);
      store.addList(ignoreStateQualifierElement, ENTRY, ignoreStateQualifier, true);
    }
  }
  
  /**
   * Written under includeFuzzyAsTm from the includeInternalMatchesAsTmMatches option, which
   * loadData sets from the same key.
   */
  private void storeIncludeFuzzyAsTmData(
          TmOptionsConfigurationItem configurationItem,
          ConfigurationStoreService store, ElementReference optionsElement) {
      
      String value = Boolean.toString(
              configurationItem.getLeverageOptions()
                    .isIncludeInternalMatchesAsTmMatches());
      
      store.addProperty(optionsElement, INCLUDE_FUZZY_AS_TM, value);
      
  }
  
  /**
   * Always written, so loadData's containsElement guard passes and the stored integer is parsed
   * back.
   */
  private void storeInternalFuzzyValueData(
      TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {

    String value = Integer
        .toString(configurationItem.getLeverageOptions().getInternalFuzzyValue());

    store.addProperty(optionsElement, INTERNAL_FUZZY_VALUE, value);
  }
  
  /**
   * Writes the leverageAttributes element only when leverage attributes are present. It uses the
   * same hard-coded and txlf layout as storeCleanupAttributes, plus emptyQueryAttributes,
   * newAttributeEnabled and clientPrioritizationAttributes, which loadLeverageAttributes reads
   * back.
   */
  private void storeLeverageAttributes(TmOptionsConfigurationItem item,
      ConfigurationStoreService store, ElementReference optionsElement) {

    if (item.getLeverageOptions().getLeverageAttributes() != null) {

      ElementReference leverageAttributesElement = 
          store.addProperty(optionsElement, LEVERAGE_ATTRIBUTES, null);

      LeverageAttributes leverageAttributes = item.getLeverageOptions()
          .getLeverageAttributes();

      ElementReference hardCodedQueryAttributesElement =
          store.addProperty(leverageAttributesElement, HARD_CODED_QUERY_ATTRIBUTES, null);
      
      Map<String, String> hardcodedAttributes = leverageAttributes
          .getHardCodedQueryAttributes();
      
      // A null map still leaves an empty hardCodedQueryAttributes container, which loads back as
      // an empty map.
      if (hardcodedAttributes != null) {
        for (Map.Entry<String, String> entry : hardcodedAttributes.entrySet()) {
          
          ElementReference hardCodedElement = 
              store.addProperty(hardCodedQueryAttributesElement, HARD_CODED_QUERY_ATTRIBUTE,
                  null);
          
          store.addProperty(hardCodedElement, ATTRIBUTE_NAME,
              entry.getKey());
          store.addProperty(hardCodedElement, ATTRIBUTE_VALUE,
              entry.getValue());
        }
      }

      ElementReference txlfQueryAttributes = store
          .addProperty(leverageAttributesElement, TXLF_QUERY_ATTRIBUTES, null);

      store.addList(txlfQueryAttributes, ENTRY,
          leverageAttributes.getTxlfQueryAttributes(), true);
      
      ElementReference emptyfQueryAttributes = 
              store.addProperty(leverageAttributesElement, EMPTY_QUERY_ATTRIBUTES, null);   
      store.addList(emptyfQueryAttributes, ENTRY, 
              leverageAttributes.getEmptyQueryAttributes(), true);
      
      store.addProperty(leverageAttributesElement, NEW_ATTRIBTUES_ENABLED,
              Boolean.toString(leverageAttributes.isNewAttributesEnabled()));
    
      List<String> clientPriorAttr = leverageAttributes.getClientPrioritizationAttributes();
      ElementReference clientPrioritizationAttributes = store.addProperty(
              leverageAttributesElement, CLIENT_PRIORITIZATION_ATTRIBUTES, null);
      store.addList(clientPrioritizationAttributes, ENTRY, clientPriorAttr, true); 
    }
  }
  
  /**
   * Writes the flags read by loadOtherProperties, along with the priority, TU compare, CRC
   * exception and target-state structures. The containers for these structures are created even
   * when their lists are null or empty. After a store, the load helpers' containsElement checks
   * succeed, and they set empty lists rather than keeping defaults.
   */
  private void storeOtherProperties(TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    
    store.addProperty(optionsElement, NEW_CONFIGURATION_ENABLED,
        Boolean.toString(configurationItem.isNewConfigurationEnabled()));
    
    LeverageOptions leverageOptions = configurationItem.getLeverageOptions();
    
    store.addProperty(optionsElement, COPY_SRC_NO_MATCH_PROPERTY_KEY,
        Boolean.toString(leverageOptions.isCopySourceOnNoMatch()));
    
    try {
      store.addProperty(optionsElement, COPY_SOURCE_OPTION_PROPERTY_KEY, 
          getCopySourceTypeEnumParser().parse(leverageOptions.getCopySourceOption()));
    } catch (EnumParserException e) {
      LOG.error("Can't parse CopySourceType to String.", e);
    }
    
    // For each attribute, a name child is followed by a priority child, all directly under one
    // element. loadPriorityLeverageAttributes pairs them by index, so the two addProperty calls
    // must stay together and in this order.
    ElementReference priorityLeverageAttributesElement = 
        store.addProperty(optionsElement, PRIORITY_LEVERAGE_ATTRIBUTES, null);
    
    List<PriorityLeverageAttribute> priorityLeverageAttributes = leverageOptions
        .getPriorityLeverageAttributes();
    
    if (priorityLeverageAttributes != null) {
      for (PriorityLeverageAttribute attribute : priorityLeverageAttributes) {
        
        store.addProperty(priorityLeverageAttributesElement, NAME,
            attribute.getKey());
        store.addProperty(priorityLeverageAttributesElement, PRIORITY,
            attribute.getPriority().name());
      }
    }
    
    // Layout: tuCompareConfiguration, then attributesConfiguration, then one entry per
    // configuration. Each entry holds attributeName, attributeValues with string children, and
    // fuzzyThreshold, which is exactly what loadTuCompareConfiguration walks.
    ElementReference tuCompareConfigurationElement =
        store.addProperty(optionsElement, TU_COMPARE_CONFIGURATION, null); 
    ElementReference attributesConfiguration = store.addProperty(
        tuCompareConfigurationElement, ATTRIBUTES_CONFIGURATION, null);
    
    List<TuAttributeCompareConfiguration> tuCompareAttributes 
        = leverageOptions.getTuCompareAttributes();
    
    for (TuAttributeCompareConfiguration tuAttribute : tuCompareAttributes) {
      
      ElementReference attributesConfigurationEntry = store.addProperty(
          attributesConfiguration, ENTRY, null);
      
      store.addProperty(attributesConfigurationEntry, ATTRIBUTE_NAME,
          tuAttribute.getAttributeName());        
      
      ElementReference attributeValues = store.addProperty(
          attributesConfigurationEntry, ATTRIBUTE_VALUES, null);

      store.addList(attributeValues, STRING, tuAttribute.getAttributeValues(), true);            
      
      store.addProperty(attributesConfigurationEntry, FUZZY_THRESHOLD,
          Integer.toString(tuAttribute.getFuzzyThreshold()));
    }
    
    // Written just before its exception list so the flag and its exceptions stay next to each
    // other in the store.
    store.addProperty(optionsElement, READ_CRCS, Boolean.toString(leverageOptions.isReadCRCs()));
    
    storeReadCRCsExceptions(store, optionsElement, leverageOptions);
    
    CleanupOptions cleanupOptions = configurationItem.getCleanupOptions();
    
    // Written with the enum's name(). The load side converts it back through the filename parser
    // returned by getFilenameEnumParser.
    store.addProperty(optionsElement, FILENAME_VALUE, cleanupOptions.getFilenameValue().name());
    
    store.addProperty(optionsElement, WRITE_UNEDITED_FUZZY,
        Boolean.toString(
            cleanupOptions.isWriteUneditedFuzzy()));
    store.addProperty(optionsElement, WRITE_UNEDITED_EXACT_MATCHES,
        Boolean.toString(
            cleanupOptions.isWriteUneditedExactMatches()));
    store.addProperty(optionsElement, WRITE_UNEDITED_CONTEXT_MATCHES,
        Boolean.toString(
            cleanupOptions.isWriteUneditedContextMatches()));
    store.addProperty(optionsElement, WRITE_UNEDITED_AUTOPROPAGATED_FUZZY,
        Boolean.toString(
            cleanupOptions.isWriteUneditedAutopropagatedFuzzy()));
    store.addProperty(optionsElement, WRITE_UNEDITED_MT,
        Boolean.toString(
            cleanupOptions.isWriteUneditedMt()));
    store.addProperty(optionsElement, WRITE_UNEDITED_ALIGNED,
        Boolean.toString(
            cleanupOptions.isWriteUneditedAligned()));
    
    // One entry per target state, by constant name. The container is written even for a null list,
    // so loading finds it and sets an empty list.
    ElementReference writeUneditedAlignedElement =
      store.addProperty(optionsElement, WRITE_UNEDITED_ALIGNED_TUS_WITH_STATE, null);
    
    List<XliffTargetStateEnum> targetStates = cleanupOptions.getWriteUneditedAlignedTUsWithState();
    if (targetStates != null) {
      for (XliffTargetStateEnum targetState : targetStates) {
        store.addProperty(writeUneditedAlignedElement, ENTRY, targetState.name());
      }
    }
    
    ElementReference writeUneditedClientProvidedElement =
      store.addProperty(optionsElement, WRITE_UNEDITED_CLIENT_PROVIDED_WITH_STATE, null);
    
    List<XliffTargetStateEnum> targetStatesClientProv = 
        cleanupOptions.getWriteUneditedClientProvidedWithState();
    if (targetStatesClientProv != null) {
      for (XliffTargetStateEnum targetState : targetStatesClientProv) {
        store.addProperty(writeUneditedClientProvidedElement, ENTRY, targetState.name());
      }
    }
    
    store.addProperty(optionsElement, WRITE_UNEDITED_CLIENT_PROVIDED,
        Boolean.toString(
            cleanupOptions.isWriteUneditedClientProvided()));
    // Written as a decimal string. loadOtherProperties parses it back only when the key is
    // present.
    store.addProperty(optionsElement, TMLOOKUP_RESULT_SIZE_KEY,
        Integer.toString(leverageOptions.getMaxResultSize()));
    store.addProperty(optionsElement, WRITE_CRCS,
        Boolean.toString(cleanupOptions.isWriteCRCs()));
    
    // The container is created here and passed to storeWriteCRCsExceptions, which adds one entry
    // per exception string.
    ElementReference writeCRCsExceptionsElement =
      store.addProperty(optionsElement, WRITE_CRCS_EXCEPTIONS, null);
    
    storeWriteCRCsExceptions(store, cleanupOptions, writeCRCsExceptionsElement);
  }


  /**
   * Creates the readCRCsExceptions container unconditionally and adds one entry per string. A null
   * list leaves an empty container, which loads back as an empty list.
   */
  private void storeReadCRCsExceptions(ConfigurationStoreService store,
          ElementReference optionsElement, LeverageOptions leverageOptions) {
    ElementReference readCRCsExceptionsElement =
        store.addProperty(optionsElement, READ_CRCS_EXCEPTIONS, null);
    
    List<String> readCRCsExceptions = leverageOptions.getReadCRCsExceptions();
    
    if (readCRCsExceptions != null) {
      readCRCsExceptions.forEach(
          exception -> store.addProperty(readCRCsExceptionsElement, ENTRY, exception));
    }
  }

  /**
   * Stores TuUpdateOption.getValue, the form that TuUpdateOption.decode accepts in
   * loadUpdateOptionData.
   */
  private void storeUpdateOptionData(TmOptionsConfigurationItem configurationItem,
      ConfigurationStoreService store, ElementReference optionsElement) {
    String value = configurationItem.getLeverageOptions().getTuUpdateOption().getValue();
    store.addProperty(optionsElement, UPDATE_OPTION, value);
}
  
  
  /**
   * Writes only when the item has a word count configuration. Otherwise no element is written, and
   * loading leaves the item's configuration as it was created.
   */
  private void storeWordCountConfigurationData(TmOptionsConfigurationItem configurationItem,
          ConfigurationStoreService store, ElementReference optionsElement) {
      
      WordCountConfiguration wordCountConfiguration = configurationItem.getWordCountConfiguration();
      
      if (wordCountConfiguration != null) {
        
          ElementReference wordCountConfigurationElement = 
                store.addProperty(optionsElement, WORDCOUNT_CONFIGURATION, null);
          
          store.addProperty(wordCountConfigurationElement, 
                  WORDCOUNT_DEFAULT_STRATEGY, wordCountConfiguration.getDefaultStrategy());
          
          String value = Boolean.toString(
                  wordCountConfiguration.isKoreanCountAsChar());
          
          store.addProperty(wordCountConfigurationElement, COUNT_KOREAN_AS_CHAR, value);
          
          value = Boolean.toString(
                  wordCountConfiguration.isIcuStrategyCountDashedTokens());
          
          store.addProperty(wordCountConfigurationElement, WORDCOUNT_ICU_STRATEGY_COUNT_DASHED_TOKENS, value);
          
          value = Boolean.toString(
                  wordCountConfiguration.isIcuStrategyCountNumerics());
          
          store.addProperty(wordCountConfigurationElement, WORDCOUNT_ICU_STRATEGY_COUNT_NUMERICS, value);
          
      }
  }
  
  /**
   * The tokenization container and its regex tokens are written only when a configuration is
   * present. The four token-related leverage keys after it are written in every case, directly
   * under the options element.
   */
  private void storeTokenizationConfigurationData(TmOptionsConfigurationItem configurationItem,
          ConfigurationStoreService store, ElementReference optionsElement) {
      
      LeverageOptions leverageOptions = configurationItem.getLeverageOptions();
      
      TokenizationConfiguration tokenizationConfiguration = leverageOptions.getTokenizationConfiguration();
      
      if (tokenizationConfiguration != null) {
          ElementReference tokenizationConfigurationElement = 
                store.addProperty(optionsElement, TOKENIZATION_CONFIGURATION, null);
          
          String value = Boolean.toString(
                  tokenizationConfiguration.isCurrencyEnabled());
          store.addProperty(tokenizationConfigurationElement, CURRENCY_ENABLED, value);
          
          value = Boolean.toString(
                  tokenizationConfiguration.isDatetimeEnabled());
          store.addProperty(tokenizationConfigurationElement, DATETIME_ENABLED, value);
          
          value = Boolean.toString(
                  tokenizationConfiguration.isNumberEnabled());
          store.addProperty(tokenizationConfigurationElement, NUMBER_ENABLED, value);
          
          value = Boolean.toString(
                  tokenizationConfiguration.isPercentageEnabled());
          store.addProperty(tokenizationConfigurationElement, PERCENTAGE_ENABLED, value);
          
          List<RegexpCustomToken> regexpList = tokenizationConfiguration.getRegexpCustomTokens();
          if(regexpList != null) {
              ElementReference regexCustomTokensElement = 
                      store.addProperty(tokenizationConfigurationElement, REGEX_CUSTOM_TOKENS, null);
              
              // Each token becomes one entry with name, regex and sequenceValue. The sequence
              // value is written as a decimal string so loadTokenizationConfiguration can parse it
              // back.
              for(RegexpCustomToken element: regexpList) {
                  ElementReference entry = store.addProperty(regexCustomTokensElement, ENTRY, null);
                  store.addProperty(entry, NAME, element.getName());
                  store.addProperty(entry, REGEX, element.getRegex());
                  store.addProperty(entry, SEQUENCE_VALUE, Integer.toString(element.getSequenceValue()));
              }
          }
      }
      
      // Both values are always written, so the containsElement guards in
      // loadOtherTokenizationRelatedLeverageProperties find them on the next load.
      store.addProperty(optionsElement, LEVERAGE_TOKEN_MIN_SCORE, Integer.toString(leverageOptions.getLeverageTokenMinScore()));
      store.addProperty(optionsElement, DO_LEVERAGE_TOKEN, Boolean.toString(leverageOptions.isDoLeverageToken()));
      
      List<String> copySourceTokens = leverageOptions.getCopySourceTokens();
      ElementReference copySourceTokensElement = 
              store.addProperty(optionsElement, COPY_SOURCE_TOKENS, null);
      store.addList(copySourceTokensElement, ENTRY, copySourceTokens, true);
      
      List<String> countableTokens = leverageOptions.getCountableTokens();
      ElementReference countableTokensElement = 
              store.addProperty(optionsElement, COUNTABLE_TOKENS, null);
      store.addList(countableTokensElement, ENTRY, countableTokens, true);
  }
  
  /**
   * Adds one entry per exception string under the container that storeOtherProperties created. A
   * null list leaves that container empty.
   */
  private void storeWriteCRCsExceptions(ConfigurationStoreService store,
          CleanupOptions cleanupOptions, ElementReference writeCRCsExceptionsElement) {
    
    List<String> writeCRCsExceptions = cleanupOptions.getWriteCRCsExceptions();
    if (writeCRCsExceptions != null) {
      writeCRCsExceptions.forEach(
          exception -> store.addProperty(writeCRCsExceptionsElement, ENTRY, exception));
    }
  }
  
  /**
   * Copies selected settings field by field from source to target. Lists and configuration objects
   * are passed on as the source getters return them, and no copy is made here. Settings not set
   * here, such as priority leverage attributes, TU compare attributes, leverage and cleanup
   * attributes, ignoreStateQualifier, the target-state lists and filenameValue, keep whatever the
   * target already holds.
   */
  @Override
  protected void copyItemData(TmOptionsConfigurationItem sourceItem,
      TmOptionsConfigurationItem targetItem) {

    targetItem.setNewConfigurationEnabled(sourceItem.isNewConfigurationEnabled());
  
    LeverageOptions sourceLeverageOptions = sourceItem.getLeverageOptions();
    LeverageOptions targetLeverageOptions = targetItem.getLeverageOptions();
    targetLeverageOptions.setCopySourceOnNoMatch(sourceLeverageOptions.isCopySourceOnNoMatch());
    targetLeverageOptions.setCopySourceOption(sourceLeverageOptions.getCopySourceOption());
    targetLeverageOptions.setFuzzyTreshold(sourceLeverageOptions.getFuzzyTreshold());
    targetLeverageOptions.setAnalyzeBy(sourceLeverageOptions.getAnalyzeBy());
    targetLeverageOptions.setCalculateInternalFuzzy(sourceLeverageOptions.isCalculateInternalFuzzy());
    targetLeverageOptions.setInternalFuzzyValue(sourceLeverageOptions.getInternalFuzzyValue());
    targetLeverageOptions.setIncludeInternalMatchesAsTmMatches(sourceLeverageOptions.isIncludeInternalMatchesAsTmMatches());
    targetLeverageOptions.setMaxResultSize(sourceLeverageOptions.getMaxResultSize());
    targetLeverageOptions.setTuUpdateOption(sourceLeverageOptions.getTuUpdateOption());
    targetLeverageOptions.setReadCRCs(sourceLeverageOptions.isReadCRCs());
    targetLeverageOptions.setReadCRCsExceptions(sourceLeverageOptions.getReadCRCsExceptions());

    CleanupOptions targetCleanupOptions = targetItem.getCleanupOptions();
    CleanupOptions sourceCleanupOptions = sourceItem.getCleanupOptions();
    targetCleanupOptions.setWriteUneditedFuzzy(sourceCleanupOptions.isWriteUneditedFuzzy());
    targetCleanupOptions.setWriteUneditedAutopropagatedFuzzy(sourceCleanupOptions.isWriteUneditedAutopropagatedFuzzy());
    targetCleanupOptions.setWriteUneditedExactMatches(sourceCleanupOptions.isWriteUneditedExactMatches());
    targetCleanupOptions.setWriteUneditedContextMatches(sourceCleanupOptions.isWriteUneditedContextMatches());
    targetCleanupOptions.setWriteUneditedMt(sourceCleanupOptions.isWriteUneditedMt());
    targetCleanupOptions.setWriteUneditedAligned(sourceCleanupOptions.isWriteUneditedAligned());
    targetCleanupOptions.setWriteUneditedClientProvided(sourceCleanupOptions.isWriteUneditedClientProvided());
    targetCleanupOptions.setWriteCRCs(sourceCleanupOptions.isWriteCRCs());
    targetCleanupOptions.setWriteCRCsExceptions(sourceCleanupOptions.getWriteCRCsExceptions());

    targetItem.setWordCountConfiguration(sourceItem.getWordCountConfiguration());

    targetLeverageOptions.setTokenizationConfiguration(sourceLeverageOptions.getTokenizationConfiguration());
    targetLeverageOptions.setLeverageTokenMinScore(sourceLeverageOptions.getLeverageTokenMinScore());
    targetLeverageOptions.setCountableTokens(sourceLeverageOptions.getCountableTokens());
    targetLeverageOptions.setCopySourceTokens(sourceLeverageOptions.getCopySourceTokens());
    targetLeverageOptions.setDoLeverageToken(sourceLeverageOptions.isDoLeverageToken());
  }

  /**
   * The project options type is not used. Every call returns a new item with its own initial
   * settings.
   */
  @Override
  protected TmOptionsConfigurationItem createFactoryItem(
      MlProjectOptionsType mlProjectOptionsType) {
    
    return new TmOptionsConfigurationItem();
  }

  protected Logger getLog() {
    return LOG;
  }

  /**
   * The child of the store root that holds all options written by this storager.
   */
  protected String getStoragerRootElementName() {
    return TM_OPTIONS_STORE_PATH;
  }

  /**
   * Locates the root through getRootElement and the options element through its child name, then
   * runs the load helpers on the target item. A ConfigurationStoreException from any helper is
   * logged and replaced by a new ConfigurationStoreException with a fixed message. Other runtime
   * exceptions pass through uncaught.
   */
  @Override
  protected void loadProjectConfigurationItem(ConfigurationStoreService store,
      String rootPathInStore, TmOptionsConfigurationItem targetItem) {
    
    ElementReference rootElement = getRootElement(store, rootPathInStore);
    
    ElementReference optionsElement = 
        store.getElement(rootElement, getStoragerRootElementName());
    
    try {
      // Each helper reads separate keys and writes separate settings, and any missing key keeps
      // the value the target item already has.
      loadData(targetItem, store, optionsElement);
      loadUpdateOptionData(targetItem, store, optionsElement);
      loadOtherProperties(targetItem, store, optionsElement);
      loadWordCountConfiguration(targetItem, store, optionsElement);
      loadTokenizationConfiguration(targetItem, store, optionsElement);
    } catch (ConfigurationStoreException e) {
      LOG.error(e.getMessage(), e);
      throw new ConfigurationStoreException("Error while loading TmProjectConfigurationItem");
    }
  }

  /**
   * Gets the options element from recreateStoragerRootElement, then writes every part of the item
   * beneath it. A ConfigurationStoreException from any step is logged and reported as
   * ProjectConfigurationItemStoragerException. Steps that ran before the failure have already
   * written their keys.
   */
  @Override
  protected void storeProjectConfigurationItem(TmOptionsConfigurationItem item,
      ConfigurationStoreService store, String rootPathInStore)
      throws ProjectConfigurationItemStoragerException {
    
    ElementReference rootElement = getRootElement(store, rootPathInStore);
    
    try {
      // All store helpers add beneath this reference, so it must be obtained before any of them
      // runs.
      ElementReference optionsElement = recreateStoragerRootElement(store, rootElement);
      storeFuzzyTresholdData(item, store, optionsElement);
      storeAnalyzeByData(item, store, optionsElement);
      storeCalculateInternalFuzzyData(item, store, optionsElement);
      storeInternalFuzzyValueData(item, store, optionsElement);
      storeIncludeFuzzyAsTmData(item, store, optionsElement);
      storeUpdateOptionData(item, store, optionsElement);
      storeOtherProperties(item, store, optionsElement);
      storeLeverageAttributes(item, store, optionsElement);
      storeCleanupAttributes(item, store, optionsElement);
      storeIgnoreStateQualifier(item, store, optionsElement);
      storeWordCountConfigurationData(item, store, optionsElement);
      storeTokenizationConfigurationData(item, store, optionsElement);
    } catch (ConfigurationStoreException e) {
      LOG.error(e.getMessage(), e);
      throw new ProjectConfigurationItemStoragerException(
          "Error while storing TmOptionsConfigurationItem", false);
    }
    if (LOG.isDebugEnabled()) {
    	LOG.debug("TmOptionsConfigurationItem stored");
    }
  }

  /**
   * Public accessor for the parser that loadOtherProperties uses to read filenameValue. It returns
   * the instance made in the constructor.
   */
  public FilenameValueEnumParser getFilenameEnumParser() {
    return _filenameEnumParser;
  }
}
