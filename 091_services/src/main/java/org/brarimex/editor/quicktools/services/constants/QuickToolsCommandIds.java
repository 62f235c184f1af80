/*
 * Holds the string identifiers of the quick-tools commands as constants, grouped by tool. Most
 * tools get a pair: one identifier for adding individual files and one for adding a whole folder.
 * Populate Uniques has two such pairs, one for the original TXLF files and one for the uniques
 * files. Blacklist, glossary and TM each get an import, a create-local and a prepare-local
 * identifier, and a few more cover loading dialogs and reports. The class has no state or
 * behaviour; callers only read its static fields.
 */
package org.brarimex.editor.quicktools.services.constants;

/**
 * The values are string literals, so code that uses them embeds the value when it is compiled. A
 * changed value therefore takes effect only in callers that are rebuilt.
 */
public final class QuickToolsCommandIds {

  /**
   * The prefix case is not uniform: some values start with "Qt" and others with "qt". Copy a value
   * exactly rather than deriving it from the constant's name.
   */
  public static final String ANALYZER_ADD_FILES = "QtAnalyzeAddFiles";

  public static final String ANALYZER_ADD_FOLDER = "QtAnalyzeAddFolder";

  public static final String BILINGUAL_EXPORT_ADD_FILES = "QtBilingualExportAddFiles";

  public static final String BILINGUAL_EXPORT_ADD_FOLDER = "QtBilingualExportAddFolder";

  public static final String BILINGUAL_IMPORT_ADD_FILES = "QtBilingualImportAddFiles";

  public static final String BILINGUAL_IMPORT_ADD_FOLDER = "QtBilingualImportAddFolder";

  /**
   * The blacklist, glossary and TM groups below share one pattern: create-local, import and
   * prepare-local. The prepare-local constant of blacklist and glossary is named
   * LOAD_CREATE_LOCAL.
   */
  public static final String BLACKLIST_CREATE_LOCAL = "qtCreateLocalBlacklist";

  public static final String BLACKLIST_IMPORT = "qtImportBlacklist";

  public static final String BLACKLIST_LOAD_CREATE_LOCAL = "qtPrepareLocalBlacklist";

  public static final String CLEANUP_ADD_FILES = "QtCleanupAddFiles";

  public static final String CLEANUP_ADD_FOLDER = "QtCleanupAddFolder";

  public static final String EXTRACT_UNIQUES_ADD_FILES = "QtExtractUniquesAddFiles";

  public static final String EXTRACT_UNIQUES_ADD_FOLDER = "QtExtractUniquesAddFolder";

  public static final String POPULATE_UNIQUES_ADD_ORIGINAL_FILES = "QtPopulateUniquesAddOriginalTxlfFiles";

  public static final String POPULATE_UNIQUES_ADD_ORIGINAL_FOLDER = "QtPopulateUniquesAddOriginalTxlfFolder";

  public static final String POPULATE_UNIQUES_ADD_UNIQUES_FILES = "QtPopulateUniquesAddUniqueFiles";

  public static final String POPULATE_UNIQUES_ADD_UNIQUES_FOLDER = "QtPopulateUniquesAddUniqueFolder";

  public static final String ADVANCED_ADD_FILES = "QtAdvancedAddFiles";

  public static final String ADVANCED_ADD_FOLDER = "QtAdvancedAddFolder";

  public static final String GLOSSARY_CREATE_LOCAL = "qtCreateLocalGlossary";

  public static final String GLOSSARY_IMPORT = "qtImportGlossary";

  public static final String GLOSSARY_LOAD_CREATE_LOCAL = "qtPrepareLocalGlossary";

  public static final String LOAD_REPORT_DIALOG = "loadReportDialog";

  public static final String LOAD_DIALOG = "qtLoadDialog";

  public static final String LOAD_REPORT = "loadReport";

  public static final String PREPARE_QUICKTOOLS_ELEMENTS_ACTION = "prepareQuickToolsElements";

  public static final String PSEUDOTRANSLATE_ADD_FILES = "QtPseudoTranslateAddFiles";

  public static final String PSEUDOTRANSLATE_ADD_FOLDER = "QtPseudoTranslateAddFolder";

  public static final String TRANSCHECK_ADD_FILES = "qtTranscheckAddFiles";

  public static final String TRANSCHECK_ADD_FOLDER = "qtTranscheckAddFolder";

  public static final String SEGMENT_CHANGES_ADD_FILES = "qtSegmentChangesAddFiles";

  public static final String SEGMENT_CHANGES_ADD_FOLDER = "qtSegmentChangesAddFolder";

  public static final String TM_CREATE_LOCAL = "qtCreateLocalTm";

  public static final String TM_IMPORT = "qtImportTm";

  public static final String TM_PREPARE_LOCAL_TM = "qtPrepareLocalTm";

  /**
   * The private empty constructor and the final class together stop instances and subclasses.
   */
  private QuickToolsCommandIds() {
  }
}
