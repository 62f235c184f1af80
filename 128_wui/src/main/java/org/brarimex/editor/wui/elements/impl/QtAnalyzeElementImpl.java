/*
 * Keeps the settings of a quick-tools analysis card in a per-context holder and turns them into a
 * named WuiState map for the web UI. Every public getter and setter forwards to a QtAnalyzeContext
 * obtained through provideRealContext, so all of them share that one holder. createState always
 * sends the file and TM deltas that are non-null. Only when the clear-all flag is set does it also
 * send the language list, report types, a snapshot of all analysis options and a clearAll marker.
 * postProcessReading nulls the deltas and lowers the flag, while option values stay in the context
 * until they are set again.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtAnalyzeWuiDataHandler;
import org.brarimex.editor.wui.data.handlers.QtTmWuiDataHandler;
import org.brarimex.editor.wui.elements.QtAnalyzeElement;
import org.brarimex.editor.wui.services.WuiState;

/**
 * Card element whose state is held in a cacheable context rather than in instance fields. Only the
 * two data handlers live on the element itself.
 */
public class QtAnalyzeElementImpl extends ComplexCacheableElement
  implements QtAnalyzeElement {

  /**
   * Keys from here on either name a top-level entry of the state map or name an entry inside the
   * analysis options map that packAnalysisOptions builds.
   */
  protected static final String ANALYZE_BY = "analyzeBy";

  /**
   * Top-level key for the nested options map, sent only on a clear-all refresh.
   */
  private static final String ANALYSIS_OPTIONS = "analysisOptions";

  protected static final String CALCULATE_INTERNAL_FUZZY =
    "calculateInternalFuzzy";
  protected static final String CONTEXT_MATCHES_AS_TRANSLATED =
    "contextMatchesAsTranslated";
  protected static final String COPY_ALL_TAGS = "copyAllTags";
  protected static final String COPY_SOURCE_NO_MATCH = "copySourceNoMatch";
  protected static final String CREATE_XLIFF = "createXliff";

  /**
   * Top-level key set to Boolean.TRUE only when a full refresh is sent. It is absent, never false,
   * otherwise.
   */
  private static final String CLEAR_ALL = "clearAll";

  protected static final String EXACT_MATCHES_AS_TRANSLATED =
    "exactMatchesAsTranslated";

  /**
   * Passed to WuiStateImpl by createState through getElementName, so it names every state this
   * element produces.
   */
  private static final String ELEMENT_NAME = "qtAnalyzeElement";

  /**
   * The four delta keys below appear in a state only when their context value is non-null.
   */
  private static final String FILES_TO_ADD = "filesToAdd";

  private static final String FILES_TO_REMOVE = "filesToRemove";

  private static final String TMS_TO_ADD = "tmsToAdd";

  private static final String TMS_TO_REMOVE = "tmsToRemove";

  protected static final String IGNORE_LOCKED = "ignoreLocked";
  protected static final String IGNORE_TRANSLATED = "ignoreTranslated";
  protected static final String IGNORE_TRANSLATED_EXACTS =
    "ignoreTranslatedExacts";

  protected static final String INCLUDE_FUZZY_AS_TM = "includeFuzzyAsTm";

  protected static final String INCLUDE_WHITESPACES_IN_TOTAL_CHARACTER_COUNT =
    "includeWhitespacesInTotalCharacterCount";

  protected static final String INTERNAL_FUZZY_VALUE = "internalFuzzyValue";

  protected static final String LOCK_LEVERAGED_CONTEXT_MATCHES =
    "lockLeveragedContextMatches";
  protected static final String LOCK_LEVERAGED_EXACT_MATCHES =
    "lockLeveragedExactMatches";
  protected static final String NO_MATCH_ACTION = "actionOnNoTmMatch";
  /**
   * Top-level key for the list built by packLanguages on a clear-all refresh.
   */
  private static final String LANGUAGES = "languages";

  /**
   * The display-type and extension keys both receive ReportFileType.getName(), so the two entries
   * of each report-type map always hold the same text.
   */
  private static final String REPORT_DISPLAY_TYPE = "reportDisplayType";

  private static final String REPORT_EXTENSION = "reportExtension";

  private static final String REPORT_TYPES = "reportTypes";

  protected static final String PRETRANSLATE = "pretranslate";

  protected static final String PRETRANSLATE_VALUE = "pretranslateValue";

  protected static final String REPORT_FILE_LOCATION = "reportFileLocation";
  protected static final String REPORT_LOCATION = "reportLocation";
  protected static final String REPORT_LOCATION_OPTION =
    "reportLocationOption";

  protected static final String REPORT_TYPE = "reportType";

  protected static final String TM_LESS_SOURCE_LOCALE = "tmLessSourceLocale";
  protected static final String TM_LESS_TARGET_LOCALE = "tmLessTargetLocale";

  /**
   * The options map uses the key string "storingType" for the txlf files location, so the
   * receiving side must read that key, not the constant's name.
   */
  protected static final String TXLF_FILES_LOCATION = "storingType";
  /**
   * Plain value holder with one instance per element context, created by createNewElementContext.
   * Booleans start false, ints start 0, and strings, lists and maps start null until a setter
   * runs.
   */
  private class QtAnalyzeContext extends CacheableElementContext {

    private String _actionOnNoTmMatch;
    /**
     * A null value means no file delta to send. An empty list is still sent as an empty delta.
     */
    private List<QtStructure<FileInfo>> _addedFiles;
    private String _analyzeBy;
    private boolean _calculateInternalFuzzy;
    /**
     * Raised only by the public no-argument setClearAllNeeded and lowered only in
     * postProcessReading.
     */
    private boolean _clearAllNeeded;

    private boolean _contextMatchesAsTranslated;
    private boolean _createXliff;
    private boolean _exactMatchesAsTranslated;
    private boolean _ignoreLocked;
    private boolean _ignoreTranslated;
    private boolean _ignoreTranslatedExacts;

    private boolean _includeFuzzyAsTm;

    private boolean _includeWhitespacesInTotalCharacterCount;
    private int _internalFuzzyValue;
    private boolean _lockLeveragedContextMatches;
    private boolean _lockLeveragedExactMatches;
    private boolean _pretranslate;
    private int _pretranslateValue;
    private List<String> _removedFiles;
    private String _reportFileLocation;
    private String _reportLocationOption;
    private String _reportType;
    private String _tmLessSourceLocale;
    private String _tmLessTargetLocale;
    private String _txlfFilesLocation;
    /**
     * Has no accessor. The outer class reads and writes this field directly, which Java allows for
     * a private field of an inner class.
     */
    private Map<String, TmConnectionDescriptorHolder> _addedTms;
    /**
     * Written only through setRemovedTms and sent unchanged under TMS_TO_REMOVE when non-null.
     */
    private List<String> _removedTms;

    protected String getActionOnNoTmMatch() {

      return _actionOnNoTmMatch;
    }

    protected List<QtStructure<FileInfo>> getAddedFiles() {

      return _addedFiles;
    }

    protected String getAnalyzeBy() {

      return _analyzeBy;
    }

    protected int getInternalFuzzyValue() {

      return _internalFuzzyValue;
    }

    protected int getPretranslateValue() {

      return _pretranslateValue;
    }

    protected List<String> getRemovedFiles() {

      return _removedFiles;
    }

    protected String getReportFileLocation() {

      return _reportFileLocation;
    }

    protected String getReportLocationOption() {

      return _reportLocationOption;
    }

    protected String getReportType() {

      return _reportType;
    }

    protected String getTmLessSourceLocale() {

      return _tmLessSourceLocale;
    }

    protected String getTmLessTargetLocale() {

      return _tmLessTargetLocale;
    }

    protected String getTxlfFilesLocation() {

      return _txlfFilesLocation;
    }

    protected boolean isCalculateInternalFuzzy() {

      return _calculateInternalFuzzy;
    }

    protected boolean isClearAllNeeded() {

      return _clearAllNeeded;
    }

    protected boolean isContextMatchesAsTranslated() {

      return _contextMatchesAsTranslated;
    }

    protected boolean isCreateXliff() {

      return _createXliff;
    }

    protected boolean isExactMatchesAsTranslated() {

      return _exactMatchesAsTranslated;
    }

    protected boolean isIgnoreLocked() {

      return _ignoreLocked;
    }

    protected boolean isIgnoreTranslated() {

      return _ignoreTranslated;
    }

    protected boolean isIgnoreTranslatedExacts() {

      return _ignoreTranslatedExacts;
    }

    protected boolean isIncludeFuzzyAsTm() {

      return _includeFuzzyAsTm;
    }

    protected boolean isIncludeWhitespacesInTotalCharacterCount() {

      return _includeWhitespacesInTotalCharacterCount;
    }

    protected boolean isLockLeveragedContextMatches() {

      return _lockLeveragedContextMatches;
    }

    protected boolean isLockLeveragedExactMatches() {

      return _lockLeveragedExactMatches;
    }

    protected boolean isPretranslate() {

      return _pretranslate;
    }

    protected void setActionOnNoTmMatch(String actionOnNoTmMatch) {

      _actionOnNoTmMatch = actionOnNoTmMatch;
    }

    protected void setAddedFiles(List<QtStructure<FileInfo>> files) {

      _addedFiles = files;
    }

    protected void setAnalyzeBy(String analyzeBy) {

      _analyzeBy = analyzeBy;
    }

    protected void setCalculateInternalFuzzy(boolean calculateInternalFuzzy) {

      _calculateInternalFuzzy = calculateInternalFuzzy;
    }

    protected void setClearAllNeeded(boolean clearAllNeeded) {

      _clearAllNeeded = clearAllNeeded;
    }

    protected void
      setContextMatchesAsTranslated(boolean contextMatchesAsTranslated) {

      _contextMatchesAsTranslated = contextMatchesAsTranslated;
    }

    protected void setCreateXliff(boolean createXliff) {

      _createXliff = createXliff;
    }

    protected void
      setExactMatchesAsTranslated(boolean exactMatchesAsTranslated) {

      _exactMatchesAsTranslated = exactMatchesAsTranslated;
    }

    protected void setIgnoreLocked(boolean ignoreLocked) {

      _ignoreLocked = ignoreLocked;
    }

    protected void setIgnoreTranslated(boolean ignoreTranslated) {

      _ignoreTranslated = ignoreTranslated;
    }

    protected void
      setIgnoreTranslatedExacts(boolean ignoreTranslatedExacts) {

      _ignoreTranslatedExacts = ignoreTranslatedExacts;
    }

    protected void setIncludeFuzzyAsTm(boolean includeFuzzyAsTm) {

      _includeFuzzyAsTm = includeFuzzyAsTm;
    }

    protected void setIncludeWhitespacesInTotalCharacterCount(
      boolean includeWhitespacesInTotalCharacterCount) {

      _includeWhitespacesInTotalCharacterCount =
        includeWhitespacesInTotalCharacterCount;
    }

    protected void setInternalFuzzyValue(int internalFuzzyValue) {

      _internalFuzzyValue = internalFuzzyValue;
    }

    protected void
      setLockLeveragedContextMatches(boolean lockLeveragedContextMatches) {

      _lockLeveragedContextMatches = lockLeveragedContextMatches;
    }

    protected void
      setLockLeveragedExactMatches(boolean lockLeveragedExactMatches) {

      _lockLeveragedExactMatches = lockLeveragedExactMatches;
    }

    protected void setPretranslate(boolean pretranslate) {

      _pretranslate = pretranslate;
    }

    protected void setPretranslateValue(int pretranslateValue) {

      _pretranslateValue = pretranslateValue;
    }

    protected void setRemovedFiles(List<String> removedFiles) {

      _removedFiles = removedFiles;
    }

    protected void setReportFileLocation(String reportFileLocation) {

      _reportFileLocation = reportFileLocation;
    }

    protected void setReportLocationOption(String reportLocationOption) {

      _reportLocationOption = reportLocationOption;
    }

    protected void setReportType(String reportType) {

      _reportType = reportType;
    }

    protected void setTmLessSourceLocale(String tmLessSourceLocale) {

      _tmLessSourceLocale = tmLessSourceLocale;
    }

    protected void setTmLessTargetLocale(String tmLessTargetLocale) {

      _tmLessTargetLocale = tmLessTargetLocale;
    }

    protected void setTxlfFilesLocation(String txlfFilesLocation) {

      _txlfFilesLocation = txlfFilesLocation;
    }
  }

  /**
   * Converts the added-TM map into the grid form sent under TMS_TO_ADD.
   */
  private final QtTmWuiDataHandler _tmWuiDataHandler = new QtTmWuiDataHandler();

  /**
   * Stores the map as given, and a null clears the pending TM additions. postProcessReading relies
   * on this to reset the delta.
   */
  @Override
  public void setAddedTms(Map<String, TmConnectionDescriptorHolder> addedTms) {

    provideRealContext()._addedTms = addedTms;
  }

  /**
   * Stores the list as given, and a null means no removals will be sent.
   */
  @Override
  public void setRemovedTms(List<String> removedTms) {

    provideRealContext()._removedTms = removedTms;
  }

  /**
   * Converts added files into the list form sent under FILES_TO_ADD.
   */
  private final QtAnalyzeWuiDataHandler _analyzeWuiDataHandler =
    new QtAnalyzeWuiDataHandler();

  /**
   * Each accessor below resolves the context again through provideRealContext before reading, so
   * it sees whatever holder the superclass currently supplies.
   */
  public String getActionOnNoTmMatch() {

    return provideRealContext().getActionOnNoTmMatch();
  }

  public List<QtStructure<FileInfo>> getAddedFiles() {

    return provideRealContext().getAddedFiles();
  }

  public String getAnalyzeBy() {

    return provideRealContext().getAnalyzeBy();
  }

  /**
   * Always returns the same constant, so every state built here carries the same element name.
   */
  public String getElementName() {

    return ELEMENT_NAME;
  }

  public int getInternalFuzzyValue() {

    return provideRealContext().getInternalFuzzyValue();
  }

  public int getPretranslateValue() {

    return provideRealContext().getPretranslateValue();
  }

  public List<String> getRemovedFiles() {

    return provideRealContext().getRemovedFiles();
  }

  public String getReportFileLocation() {

    return provideRealContext().getReportFileLocation();
  }

  public String getReportLocationOption() {

    return provideRealContext().getReportLocationOption();
  }

  public String getReportType() {

    return provideRealContext().getReportType();
  }

  public String getTmLessSourceLocale() {

    return provideRealContext().getTmLessSourceLocale();
  }

  public String getTmLessTargetLocale() {

    return provideRealContext().getTmLessTargetLocale();
  }

  public String getTxlfFilesLocation() {

    return provideRealContext().getTxlfFilesLocation();
  }

  public boolean isCalculateInternalFuzzy() {

    return provideRealContext().isCalculateInternalFuzzy();
  }

  public boolean isClearAllNeeded() {

    return provideRealContext().isClearAllNeeded();
  }

  public boolean isContextMatchesAsTranslated() {

    return provideRealContext().isContextMatchesAsTranslated();
  }

  public boolean isCreateXliff() {

    return provideRealContext().isCreateXliff();
  }

  public boolean isExactMatchesAsTranslated() {

    return provideRealContext().isExactMatchesAsTranslated();
  }

  public boolean isIgnoreLocked() {

    return provideRealContext().isIgnoreLocked();
  }

  public boolean isIgnoreTranslated() {

    return provideRealContext().isIgnoreTranslated();
  }

  public boolean isIgnoreTranslatedExacts() {

    return provideRealContext().isIgnoreTranslatedExacts();
  }

  public boolean isIncludeFuzzyAsTm() {

    return provideRealContext().isIncludeFuzzyAsTm();
  }

  public boolean isIncludeWhitespacesInTotalCharacterCount() {

    return provideRealContext().isIncludeWhitespacesInTotalCharacterCount();
  }

  public boolean isLockLeveragedContextMatches() {

    return provideRealContext().isLockLeveragedContextMatches();
  }

  public boolean isLockLeveragedExactMatches() {

    return provideRealContext().isLockLeveragedExactMatches();
  }

  public boolean isPretranslate() {

    return provideRealContext().isPretranslate();
  }

  public void setActionOnNoTmMatch(String actionOnNoTmMatch) {

    provideRealContext().setActionOnNoTmMatch(actionOnNoTmMatch);
  }

  public void setAddedFiles(List<QtStructure<FileInfo>> files) {

    provideRealContext().setAddedFiles(files);
  }

  public void setAnalyzeBy(String analyzeBy) {

    provideRealContext().setAnalyzeBy(analyzeBy);
  }

  public void setCalculateInternalFuzzy(boolean calculateInternalFuzzy) {

    provideRealContext().setCalculateInternalFuzzy(calculateInternalFuzzy);
  }

  /**
   * Public callers can only raise the flag. The value is chosen by the private overload, and
   * lowering it happens only in postProcessReading.
   */
  public void setClearAllNeeded() {

    setClearAllNeeded(true);
  }

  public void
    setContextMatchesAsTranslated(boolean contextMatchesAsTranslated) {

    provideRealContext()
      .setContextMatchesAsTranslated(contextMatchesAsTranslated);
  }

  public void setCreateXliff(boolean createXliff) {

    provideRealContext().setCreateXliff(createXliff);
  }

  public void setExactMatchesAsTranslated(boolean exactMatchesAsTranslated) {

    provideRealContext()
      .setExactMatchesAsTranslated(exactMatchesAsTranslated);
  }

  public void setIgnoreLocked(boolean ignoreLocked) {

    provideRealContext().setIgnoreLocked(ignoreLocked);
  }

  public void setIgnoreTranslated(boolean ignoreTranslated) {

    provideRealContext().setIgnoreTranslated(ignoreTranslated);
  }

  public void setIgnoreTranslatedExacts(boolean ignoreTranslatedExacts) {

    provideRealContext().setIgnoreTranslatedExacts(ignoreTranslatedExacts);
  }

  public void setIncludeFuzzyAsTm(boolean includeFuzzyAsTm) {

    provideRealContext().setIncludeFuzzyAsTm(includeFuzzyAsTm);
  }

  public void setIncludeWhitespacesInTotalCharacterCount(
    boolean includeWhitespacesInTotalCharacterCount) {

    provideRealContext().setIncludeWhitespacesInTotalCharacterCount(
      includeWhitespacesInTotalCharacterCount);
  }

  public void setInternalFuzzyValue(int internalFuzzyValue) {

    provideRealContext().setInternalFuzzyValue(internalFuzzyValue);
  }

  public void
    setLockLeveragedContextMatches(boolean lockLeveragedContextMatches) {

    provideRealContext()
      .setLockLeveragedContextMatches(lockLeveragedContextMatches);
  }

  public void
    setLockLeveragedExactMatches(boolean lockLeveragedExactMatches) {

    provideRealContext()
      .setLockLeveragedExactMatches(lockLeveragedExactMatches);
  }

  public void setPretranslate(boolean pretranslate) {

    provideRealContext().setPretranslate(pretranslate);
  }

  public void setPretranslateValue(int pretranslateValue) {

    provideRealContext().setPretranslateValue(pretranslateValue);
  }

  public void setRemovedFiles(List<String> files) {

    provideRealContext().setRemovedFiles(files);
  }

  public void setReportFileLocation(String reportFileLocation) {

    provideRealContext().setReportFileLocation(reportFileLocation);
  }

  public void setReportLocationOption(String reportLocationOption) {

    provideRealContext().setReportLocationOption(reportLocationOption);
  }

  public void setReportType(String reportType) {

    provideRealContext().setReportType(reportType);
  }

  public void setTmLessSourceLocale(String tmLessSourceLocale) {

    provideRealContext().setTmLessSourceLocale(tmLessSourceLocale);
  }

  public void setTmLessTargetLocale(String tmLessTargetLocale) {

    provideRealContext().setTmLessTargetLocale(tmLessTargetLocale);
  }

  public void setTxlfFilesLocation(String txlfFilesLocation) {

    provideRealContext().setTxlfFilesLocation(txlfFilesLocation);
  }

  private QtAnalyzeWuiDataHandler getAnalyzeWuiDataHandler() {

    return _analyzeWuiDataHandler;
  }

  /**
   * Builds a fresh map on each call from the current getter values, so later setter calls do not
   * change a map already placed in a state. Booleans and ints are autoboxed. Null strings are
   * stored as null values, which HashMap accepts, so all 22 keys are always present.
   */
  private Map<String, Object> packAnalysisOptions() {

    Map<String, Object> options = new HashMap<String, Object>();
    // INFORMATION: Pretranslate options
    options.put(TM_LESS_SOURCE_LOCALE, getTmLessSourceLocale());
    options.put(TM_LESS_TARGET_LOCALE, getTmLessTargetLocale());
    options.put(PRETRANSLATE, isPretranslate());
    options.put(PRETRANSLATE_VALUE, getPretranslateValue());
    options.put(LOCK_LEVERAGED_EXACT_MATCHES, isLockLeveragedExactMatches());
    options.put(
      LOCK_LEVERAGED_CONTEXT_MATCHES, isLockLeveragedContextMatches());
    options.put(IGNORE_LOCKED, isIgnoreLocked());
    options.put(IGNORE_TRANSLATED, isIgnoreTranslated());
    options.put(
      IGNORE_TRANSLATED_EXACTS, isIgnoreTranslatedExacts());
    options.put(CREATE_XLIFF, isCreateXliff());

    // INFORMATION: Analysis options
    options.put(ANALYZE_BY, getAnalyzeBy());
    options.put(REPORT_TYPE, getReportType());
    options.put(CALCULATE_INTERNAL_FUZZY, isCalculateInternalFuzzy());
    options.put(INTERNAL_FUZZY_VALUE, getInternalFuzzyValue());
    options.put(INCLUDE_FUZZY_AS_TM, isIncludeFuzzyAsTm());
    options.put(
      INCLUDE_WHITESPACES_IN_TOTAL_CHARACTER_COUNT,
      isIncludeWhitespacesInTotalCharacterCount());
    // Stored under "storingType", per the TXLF_FILES_LOCATION constant.
    options.put(TXLF_FILES_LOCATION, getTxlfFilesLocation());

    options.put(REPORT_LOCATION_OPTION, getReportLocationOption());
    options.put(REPORT_FILE_LOCATION, getReportFileLocation());
    // The no-match action is stored under the key "actionOnNoTmMatch".
    options.put(NO_MATCH_ACTION, getActionOnNoTmMatch());

    // INFORMATION: Other options
    options.put(EXACT_MATCHES_AS_TRANSLATED, isExactMatchesAsTranslated());
    options.put(
      CONTEXT_MATCHES_AS_TRANSLATED, isContextMatchesAsTranslated());
    return options;
  }

  /**
   * Passes the languages from getAvailableLanguagesSortedByName into createLocaleList, keeping the
   * order that call returns. It is built anew on every clear-all refresh.
   */
  private List<Object> packLanguages() {

    return LocaleUtils
      .createLocaleList(LocaleUtils.getAvailableLanguagesSortedByName());
  }

  /**
   * Produces one map per ReportFileType constant, in declaration order as Enum.values()
   * guarantees. With three constants, for example, the list holds three two-entry maps.
   */
  private List<Object> packReportTypes() {

    ReportFileType[] reportFileTypes = ReportFileType.values();
    // Presized to the number of constants, since exactly one entry is added per constant.
    List<Object> reportTypesSet = new ArrayList<Object>(reportFileTypes.length);
    for (ReportFileType reportType : reportFileTypes) {
      Map<String, Object> reportTypeMap = new HashMap<String, Object>();
      reportTypeMap.put(REPORT_EXTENSION, reportType.getName());
      reportTypeMap.put(REPORT_DISPLAY_TYPE, reportType.getName());
      reportTypesSet.add(reportTypeMap);
    }

    return reportTypesSet;
  }

  /**
   * Every access to the element's state funnels through here. The class passed matches the one
   * createNewElementContext returns.
   */
  private QtAnalyzeContext provideRealContext() {

    return provideContext(QtAnalyzeContext.class);
  }

  /**
   * The private overload that actually writes the flag. It is used by the public no-argument
   * setter with true and by postProcessReading with false.
   */
  private void setClearAllNeeded(boolean clearAllNeeded) {

    provideRealContext().setClearAllNeeded(clearAllNeeded);
  }

  /**
   * Supplies a holder with all default values, as described on QtAnalyzeContext, whenever the
   * superclass needs a new context.
   */
  protected CacheableElementContext createNewElementContext() {

    return new QtAnalyzeContext();
  }

  /**
   * Builds the state map in two layers: deltas that are included whenever non-null, and a full
   * refresh that is included only when clear-all is raised. A state with no deltas and the flag
   * down is sent as an empty map under the element name.
   */
  @Override
  protected WuiState createState() {

    Map<String, Object> stateMap = new HashMap<String, Object>();

    // The null check keeps FILES_TO_ADD out of the map when no files were set. A non-null empty
    // list is still converted and sent.
    List<QtStructure<FileInfo>> addedFiles = getAddedFiles();
    if (addedFiles != null) {
      stateMap.put(
        FILES_TO_ADD,
        getAnalyzeWuiDataHandler().prepareFilesList(addedFiles));
    }
    // Removed files are sent as given, with no conversion, unlike added files.
    List<String> filesToRemove = getRemovedFiles();
    if (filesToRemove != null) {
      stateMap.put(FILES_TO_REMOVE, filesToRemove);
    }
    // The TM deltas of the card's grid follow the same rule as the files.
    if (provideRealContext()._addedTms != null) {
      // The raw added-TM map is not sent as is. It is first converted by the TM handler into its
      // grid form.
      stateMap.put(TMS_TO_ADD, _tmWuiDataHandler.prepareGridTms(provideRealContext()._addedTms));
    }
    if (provideRealContext()._removedTms != null) {
      stateMap.put(TMS_TO_REMOVE, provideRealContext()._removedTms);
    }

    // A full refresh sends the language list, every report type and the full options snapshot
    // together with the clearAll marker. The deltas above are sent alongside it, not replaced by
    // it.
    if (isClearAllNeeded()) {
      stateMap.put(LANGUAGES, packLanguages());
      stateMap.put(REPORT_TYPES, packReportTypes());
      stateMap.put(ANALYSIS_OPTIONS, packAnalysisOptions());
      stateMap.put(CLEAR_ALL, Boolean.TRUE);
    }

    // The map is handed to WuiStateImpl together with the constant element name.
    return new WuiStateImpl(getElementName(), stateMap);
  }

  /**
   * Always returns true. It resets only the four deltas and the clear-all flag, so a later state
   * resends none of them until they are set again. Option values such as pretranslate or
   * reportType are kept and reappear on the next clear-all refresh.
   */
  protected boolean postProcessReading() {

    setAddedFiles(null);
    setRemovedFiles(null);
    setAddedTms(null);
    setRemovedTms(null);
    // Lowering the flag here means a full refresh is sent only in states built while the flag is
    // raised, not in every state after the first.
    setClearAllNeeded(false);

    return true;
  }
}
