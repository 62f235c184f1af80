/*
 * Keeps the editor's remembered file and directory paths, one string per key of a private enum,
 * and tracks whether any of them changed since the flag was last lowered. Each public getter and
 * setter is a thin wrapper that names one enum key. Reads go through getProjectPathFromArray and
 * writes through storePathToArray, and both index one shared array by the key's ordinal.
 * storePathToArray writes and raises the modified flag only when StringUtils.isEquals reports the
 * new value as different from the stored one. A caller that copies the values elsewhere can check
 * isModified and then call clearModified to start a new round. Nothing in this class loads or
 * saves the values.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;

/**
 * A new instance starts with every path null and the flag false. These are the Java defaults for
 * the array elements and the boolean field, and no constructor changes them.
 */
public class ProjectPathsConfigurationItem implements ApplicationConfigurationItem {
  /**
   * Raised by storePathToArray after a real write, or by setModified(true). Lowered only by
   * clearModified or setModified(false). It records neither which key changed nor whether a value
   * was later set back to its earlier text.
   */
  private boolean _isModified;
  /**
   * The keys exist only to index _projectPathsArray by ordinal, so the order of the constants
   * decides array positions. Adding a constant grows the array on its own because the array length
   * comes from values(). The grouping comments are for readers only; the code treats every key
   * alike.
   */
  private enum ProjectPathKeysEnum {
    // Items typical for project management
    ADD_SOURCE_FILE_PATH,
    /**
     * Ordinal 1, just after ADD_SOURCE_FILE_PATH at 0. The single-file and directory variants are
     * separate slots, so setting one leaves the other unchanged.
     */
    ADD_SOURCE_FILES_DIR_PATH,
    BLACKLIST_DIR_PATH,
    EXPORT_BLACKLIST_FILE_PATH,
    EXPORT_GLOSSARY_FILE_PATH,
    EXPORT_NOTES_DIR_PATH,
    EXPORT_PREFERENCES_PATH,
    EXPORT_PROJECT_DIR_PATH,
    EXPORT_REPORT_PATH,
    EXPORT_SDLT_DIR_PATH,
    EXPORT_TM_FILE_PATH,
    GLOSSARY_DIR_PATH,
    IMPORT_BLACKLIST_FILE_PATH,
    IMPORT_GLOSSARY_FILE_PATH,
    IMPORT_PREFERENCES_FILE_PATH,
    IMPORT_PROJECT_FILE_PATH,
    IMPORT_SDL_PROJECT_FILE_PATH,
    IMPORT_TM_FILE_PATH,
    LICENSE_DIR_PATH,
    PREFERENCE_TRANSCHECK_RULE_FILE_PATH,
    PREVIOUS_PROJECT_PATH,
    PROJECT_ANALYZE_REPORT_DIR_PATH,
    PROJECT_BILINGUAL_EXPORT_DIR_PATH,
    PROJECT_DIR_PATH,
    PROJECT_EXPORT_NOTES_DIR_PATH,
    PROJECT_EXPORT_SEGMENT_CHANGES_DIR_PATH,
    PROJECT_TRANSCHECK_REPORT_DIR_PATH,

    // QuickTranslate Advanced items.
    QT_ADVANCED_DIR_PATH,
    /**
     * The split, merge and merge-original locations each get their own slot, ordinals 28 to 30,
     * after QT_ADVANCED_DIR_PATH at 27.
     */
    QT_ADVANCED_SPLIT_LOCATION,
    QT_ADVANCED_MERGE_LOCATION,
    QT_ADVANCED_MERGE_ORIGINAL_LOCATION,

    // QuickTranslate Analyze items.
    QT_ANALYZE_DIR_PATH,
    QT_ANALYZE_REPORT_FILE_PATH,

    // QuickTranslate Bilingual items
    QT_BILINGUAL_EXPORT_FILES_DIR_PATH,
    QT_BILINGUAL_FILES_PATH,
    QT_BILINGUAL_CUSTOM_INSTRUCTIONS_PATH,
    QT_BILINGUAL_IMPORT_FILES_DIR_PATH,
    QT_BILINGUAL_IMPORT_TXLF_FILES_PATH,
    
    // QuickTranslate Clean up items.
    QT_CLEANUP_DIR_PATH,
    QT_CLEANUP_REPORT_FILE_PATH,

    // QuickTranslate Extract uniques items.
    QT_EXTRACT_UNIQUES_DIR_PATH,
    QT_EXTRACT_UNIQUES_REPORT_PATH,
    QT_EXTRACT_UNIQUES_XLIFF_DIR_PATH,
    
    // QuickTranslate Populate uniques items.
    QT_POPULATE_UNIQUES_DIR_PATH,
    QT_POPULATE_UNIQUES_REPORT_PATH,
    
    // QuickTranslate Pseudotranslate items.
    QT_PSEUDOTRANSLATE_FILE_DIR_PATH,
    
    // QuickTranslate Transcheck items.
    QT_TRANSCHECK_DIR_PATH,
    QT_TRANSCHECK_REPORT_PATH,
    QT_TRANSCHECK_RULE_PATH,
    QT_TRANSLATED_FILE_PATH,
    QT_TXLF_FILE_PATH,

    // Items typical for QuickTranslate.
    REFERENCE_DIR_PATH,
    REFERENCE_FILE_PATH,
    RULE_FILE_PATH,
    SAVE_FILE_DIR_PATH,
    SAVE_TRANSLATED_FILE_DIR_PATH,
    TM_DIR_PATH, 
    
    // QuickTranslate Segment changes items.
    QT_SEGMENT_CHANGES_DIR_PATH,
    /**
     * Ordinal 58. This and the constant before it come after the group headed as typical for
     * QuickTranslate, so the group comments do not mark ranges by prefix.
     */
    QT_SEGMENT_CHANGES_REPORT_PATH,
    
    /**
     * Last of the sixty constants, so its ordinal is 59, the final index of the array.
     */
    SEGMENTATION_RULE_FILE_PATH
  }
  
  /**
   * One slot per key, sixty in all, each starting as null. Only the array reference is final; its
   * elements are replaced by storePathToArray.
   */
  private final String[] _projectPathsArray = new String[ProjectPathKeysEnum.values().length];
  
  /**
   * Stored paths are kept and only the change flag is lowered. A later setter that writes a
   * differing value raises it again.
   */
  public void clearModified() {
    setModified(false);
  }
  
  /**
   * Each getter returns whatever its slot holds, or null if no setter has written it. None checks
   * that the path exists or is well formed.
   */
  public String getBlacklistPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.BLACKLIST_DIR_PATH);
  }
  
  public String getExportBlacklistFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.EXPORT_BLACKLIST_FILE_PATH);
  }
  
  public String getExportGlossaryFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.EXPORT_GLOSSARY_FILE_PATH);
  }
  
  public String getExportNotesDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.EXPORT_NOTES_DIR_PATH);
  }
  
  public String getExportPreferencesFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.EXPORT_PREFERENCES_PATH);
  }
  
  public String getExportProjectDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.EXPORT_PROJECT_DIR_PATH);
  }
  
  public String getExportReportFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.EXPORT_REPORT_PATH);
  }
  
  public String getExportSdltDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.EXPORT_SDLT_DIR_PATH);
  }
  
  public String getExportTmFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.EXPORT_TM_FILE_PATH);
  }
  
  /**
   * Reads GLOSSARY_DIR_PATH. The import and export glossary file paths live in their own slots,
   * and this value does not follow them.
   */
  public String getGlossaryPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.GLOSSARY_DIR_PATH);
  }
  
  public String getImportBlacklistFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.IMPORT_BLACKLIST_FILE_PATH);
  }
  
  public String getImportGlossaryFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.IMPORT_GLOSSARY_FILE_PATH);
  }
  
  public String getImportProjectFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.IMPORT_PROJECT_FILE_PATH);
  }
  
  public String getImportTmFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.IMPORT_TM_FILE_PATH);
  }
  
  public String getLicenseDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.LICENSE_DIR_PATH);
  }
  
  /**
   * True once any setter has written a differing value since the flag was last lowered. Setting a
   * path to the text it already holds does not count.
   */
  public boolean isModified() {
    return _isModified;
  }
  
  /**
   * Reads IMPORT_PREFERENCES_FILE_PATH, the same slot setPreferencesFilePath writes. The export
   * preferences path is a separate slot.
   */
  public String getPreferencesFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.IMPORT_PREFERENCES_FILE_PATH);
  }
  
  public String getPreferenceTranscheckRulePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.PREFERENCE_TRANSCHECK_RULE_FILE_PATH);
  }
  
  /**
   * PREVIOUS_PROJECT_PATH and PROJECT_DIR_PATH are separate slots, and nothing in this class
   * copies one into the other.
   */
  public String getPreviousProjectDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.PREVIOUS_PROJECT_PATH);
  }
  
  public String getProjAnalyzeReportDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.PROJECT_ANALYZE_REPORT_DIR_PATH);
  }
  
  public String getProjBilingualExportDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.PROJECT_BILINGUAL_EXPORT_DIR_PATH);
  }
  
  public String getProjectDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.PROJECT_DIR_PATH);
  }
  
  public String getProjExportNotesPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.PROJECT_EXPORT_NOTES_DIR_PATH);
  }
  
  public String getProjExportSegmentChangesDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.PROJECT_EXPORT_SEGMENT_CHANGES_DIR_PATH);
  }
  
  public String getProjTranscheckReportDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.PROJECT_TRANSCHECK_REPORT_DIR_PATH);
  }
  
  /**
   * QT_ADVANCED_DIR_PATH is the 28th constant, so this reads array index 27. That shows how a
   * key's ordinal maps to its slot.
   */
  public String getQtAdvancedDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_ADVANCED_DIR_PATH);
  }
  
  public String getQtAdvancedMergeLocation() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_ADVANCED_MERGE_LOCATION);
  }
  
  /**
   * Pairs with setQtAdvancedOriginalLocation. Both use QT_ADVANCED_MERGE_ORIGINAL_LOCATION, which
   * has no key of its own without the merge part.
   */
  public String getQtAdvancedOriginalLocation() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_ADVANCED_MERGE_ORIGINAL_LOCATION);
  }
  
  public String getQtAdvancedSplitLocation() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_ADVANCED_SPLIT_LOCATION);
  }
  
  /**
   * Reads QT_ANALYZE_DIR_PATH, the slot that setQtAnalyzeAddFilesDirPath writes.
   */
  public String getQtAnalyzeAddFilesDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_ANALYZE_DIR_PATH);
  }
  
  public String getQtAnalyzeReportFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_ANALYZE_REPORT_FILE_PATH);
  }
  
  public String getQtBilingualCustomInstructionsPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_BILINGUAL_CUSTOM_INSTRUCTIONS_PATH);
  }
  
  public String getQtBilingualExportDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_BILINGUAL_EXPORT_FILES_DIR_PATH);
  }
  
  public String getQtBilingualFilesPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_BILINGUAL_FILES_PATH);
  }
  
  public String getQtBilingualImportDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_BILINGUAL_IMPORT_FILES_DIR_PATH);
  }
  
  public String getQtBilingualImportTxlfFilesPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_BILINGUAL_IMPORT_TXLF_FILES_PATH);
  }
  
  public String getQtCleanupDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_CLEANUP_DIR_PATH);
  }
  
  public String getQtCleanupReportFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_CLEANUP_REPORT_FILE_PATH);
  }
  
  public String getQtExtractUniquesDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_EXTRACT_UNIQUES_DIR_PATH);
  }
  
  public String getQtExtractUniquesReportPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_EXTRACT_UNIQUES_REPORT_PATH);
  }
  
  public String getQtExtractUniquesXliffDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_EXTRACT_UNIQUES_XLIFF_DIR_PATH);
  }
  
  /**
   * Reads QT_POPULATE_UNIQUES_REPORT_PATH, the slot written by setQtPopulateUniquesReportFilePath.
   */
  public String getQtPopulateReportFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_POPULATE_UNIQUES_REPORT_PATH);
  }
  
  public String getQtPopulateUniquesDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_POPULATE_UNIQUES_DIR_PATH);
  }
  
  public String getQtPseudotranslateFileDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_PSEUDOTRANSLATE_FILE_DIR_PATH);
  }
  
  public String getQtSegmentChangesDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_SEGMENT_CHANGES_DIR_PATH);
  }
  
  public String getQtSegmentChangesReportPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_SEGMENT_CHANGES_REPORT_PATH);
  }
  
  public String getQtTranscheckDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_TRANSCHECK_DIR_PATH);
  }
  
  public String getQtTranscheckReportPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_TRANSCHECK_REPORT_PATH);
  }
  
  public String getQtTranscheckRuleFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_TRANSCHECK_RULE_PATH);
  }
  
  public String getQtTranslatedFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_TRANSLATED_FILE_PATH);
  }
  
  public String getQtTxlfFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.QT_TXLF_FILE_PATH);
  }
  
  public String getReferenceDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.REFERENCE_DIR_PATH);
  }
  
  public String getReferenceFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.REFERENCE_FILE_PATH);
  }
  
  public String getRuleFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.RULE_FILE_PATH);
  }
  
  public String getSaveFileDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.SAVE_FILE_DIR_PATH);
  }
  
  public String getSaveTranslatedFileDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.SAVE_TRANSLATED_FILE_DIR_PATH);
  }
  
  /**
   * Reads IMPORT_SDL_PROJECT_FILE_PATH, written by setSdltProjectFilePath. EXPORT_SDLT_DIR_PATH is
   * an unrelated slot.
   */
  public String getSdltProjectFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.IMPORT_SDL_PROJECT_FILE_PATH);
  }
  
  public String getSegmentationRuleFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.SEGMENTATION_RULE_FILE_PATH);
  }
  
  /**
   * ADD_SOURCE_FILE_PATH is ordinal 0, the first slot of the array.
   */
  public String getSourceFilePath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.ADD_SOURCE_FILE_PATH);
  }
  
  public String getSourceFilesDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.ADD_SOURCE_FILES_DIR_PATH);
  }
  
  public String getTmDirPath() {
    return getProjectPathFromArray(ProjectPathKeysEnum.TM_DIR_PATH);
  }
  
  /**
   * Each setter hands its value to storePathToArray. So each one writes, and raises the modified
   * flag, only when the new text differs from what the slot holds.
   */
  public void setBlacklistPath(String blacklistPath) {
    storePathToArray(ProjectPathKeysEnum.BLACKLIST_DIR_PATH, blacklistPath);
  }
  
  public void setExportBlacklistFilePath(String exportBlacklistFilePath) {
    storePathToArray(ProjectPathKeysEnum.EXPORT_BLACKLIST_FILE_PATH, exportBlacklistFilePath);
  }

  public void setExportGlossaryFilePath(String exportGlossaryFilePath) {
    storePathToArray(ProjectPathKeysEnum.EXPORT_GLOSSARY_FILE_PATH, exportGlossaryFilePath);
  }

  public void setExportNotesDirPath(String exportNotesDirPath) {
    storePathToArray(ProjectPathKeysEnum.EXPORT_NOTES_DIR_PATH, exportNotesDirPath);
  }

  public void setExportPreferencesFilePath(String exportPreferencesFilePath) {
    storePathToArray(ProjectPathKeysEnum.EXPORT_PREFERENCES_PATH, exportPreferencesFilePath);
  }

  public void setExportProjectDirPath(String exportProjectDirPath) {
    storePathToArray(ProjectPathKeysEnum.EXPORT_PROJECT_DIR_PATH, exportProjectDirPath);
  }

  public void setExportReportFilePath(String exportReportFilePath) {
    storePathToArray(ProjectPathKeysEnum.EXPORT_REPORT_PATH, exportReportFilePath);
  }

  public void setExportSdltDirPath(String exportSdltDirPath) {
    storePathToArray(ProjectPathKeysEnum.EXPORT_SDLT_DIR_PATH, exportSdltDirPath);
  }

  public void setExportTmFilePath(String exportTmFilePath) {
    storePathToArray(ProjectPathKeysEnum.EXPORT_TM_FILE_PATH, exportTmFilePath);
  }

  public void setGlossaryPath(String glossaryPath) {
    storePathToArray(ProjectPathKeysEnum.GLOSSARY_DIR_PATH, glossaryPath);
  }

  public void setImportBlacklistFilePath(String importBlacklistFilePath) {
    storePathToArray(ProjectPathKeysEnum.IMPORT_BLACKLIST_FILE_PATH, importBlacklistFilePath);
  }

  public void setImportGlossaryFilePath(String importGlossaryFilePath) {
    storePathToArray(ProjectPathKeysEnum.IMPORT_GLOSSARY_FILE_PATH, importGlossaryFilePath);
  }

  public void setImportProjectFilePath(String importProjectFilePath) {
    storePathToArray(ProjectPathKeysEnum.IMPORT_PROJECT_FILE_PATH, importProjectFilePath);
  }

  public void setImportTmFilePath(String importTmFilePath) {
    storePathToArray(ProjectPathKeysEnum.IMPORT_TM_FILE_PATH, importTmFilePath);
  }
  
  public void setLicenseDirPath(String licenseDirPath) {
    storePathToArray(ProjectPathKeysEnum.LICENSE_DIR_PATH, licenseDirPath);
  }
  
  /**
   * Sets the flag directly and skips the comparison in storePathToArray. setModified(true)
   * therefore marks the item changed even when no path differs.
   */
  public void setModified(boolean isModified) {
    _isModified = isModified;
  }
  
  /**
   * Writes IMPORT_PREFERENCES_FILE_PATH, the slot that getPreferencesFilePath reads back.
   */
  public void setPreferencesFilePath(String preferencesFilePath) {
    storePathToArray(ProjectPathKeysEnum.IMPORT_PREFERENCES_FILE_PATH, preferencesFilePath);
  }

  /**
   * Writes PREFERENCE_TRANSCHECK_RULE_FILE_PATH, read back by getPreferenceTranscheckRulePath.
   */
  public void setPreferenceTranscheckRulePath(String previousProjectDirPath) {
    storePathToArray(ProjectPathKeysEnum.PREFERENCE_TRANSCHECK_RULE_FILE_PATH, previousProjectDirPath);
  }

  /**
   * Replaces the single stored value, so this class keeps no list of earlier projects.
   */
  public void setPreviousProjectDirPath(String previousProjectDirPath) {
    storePathToArray(ProjectPathKeysEnum.PREVIOUS_PROJECT_PATH, previousProjectDirPath);
  }
  
  public void setProjAnalyzeReportDirPath(String projAnalyzeReportDirPath) {
    storePathToArray(ProjectPathKeysEnum.PROJECT_ANALYZE_REPORT_DIR_PATH, projAnalyzeReportDirPath);
  }
  
  public void setProjBilingualExportDirPath(String projBilingualExportDirPath) {
    storePathToArray(ProjectPathKeysEnum.PROJECT_BILINGUAL_EXPORT_DIR_PATH, projBilingualExportDirPath);
  }
  
  /**
   * Changing the project directory leaves every other path as it was. Nothing here derives one
   * path from another.
   */
  public void setProjectDirPath(String projectDirPath) {
    storePathToArray(ProjectPathKeysEnum.PROJECT_DIR_PATH, projectDirPath);
  }
  
  public void setProjExportNotesPath(String projExportNotesPath) {
    storePathToArray(ProjectPathKeysEnum.PROJECT_EXPORT_NOTES_DIR_PATH, projExportNotesPath);
  }
  
  public void setProjExportSegmentChangesDirPath(String projExportSegmentChangesDirPath) {
    storePathToArray(ProjectPathKeysEnum.PROJECT_EXPORT_SEGMENT_CHANGES_DIR_PATH, projExportSegmentChangesDirPath);
  }
  
  public void setProjTranscheckReportDirPath(String projTranscheckReportDirPath) {
    storePathToArray(ProjectPathKeysEnum.PROJECT_TRANSCHECK_REPORT_DIR_PATH, projTranscheckReportDirPath);
  }
  
  public void setQtAdvancedDirPath(String qtAdvancedDirPath) {
    storePathToArray(ProjectPathKeysEnum.QT_ADVANCED_DIR_PATH, qtAdvancedDirPath);
  }
  
  public void setQtAdvancedMergeLocation(String qtAdvancedMergeLocation) {
    storePathToArray(ProjectPathKeysEnum.QT_ADVANCED_MERGE_LOCATION, qtAdvancedMergeLocation);
  }
  
  /**
   * Writes QT_ADVANCED_MERGE_ORIGINAL_LOCATION, the slot getQtAdvancedOriginalLocation reads.
   */
  public void setQtAdvancedOriginalLocation(String qtAdvancedOriginalLocation) {
    storePathToArray(ProjectPathKeysEnum.QT_ADVANCED_MERGE_ORIGINAL_LOCATION, qtAdvancedOriginalLocation);
  }
  
  public void setQtAdvancedSplitLocation(String qtAdvancedSplitLocation) {
    storePathToArray(ProjectPathKeysEnum.QT_ADVANCED_SPLIT_LOCATION, qtAdvancedSplitLocation);
  }
  
  /**
   * Writes QT_ANALYZE_DIR_PATH, read back by getQtAnalyzeAddFilesDirPath.
   */
  public void setQtAnalyzeAddFilesDirPath(String qtAnalyzeAddFilesDirPath) {
    storePathToArray(ProjectPathKeysEnum.QT_ANALYZE_DIR_PATH, qtAnalyzeAddFilesDirPath);
  }
  
  public void setQtAnalyzeReportFilePath(String qtAnalyzeReportFilePath) {
    storePathToArray(ProjectPathKeysEnum.QT_ANALYZE_REPORT_FILE_PATH, qtAnalyzeReportFilePath);
  }
  
  public void setQtBilingualCustomInstructionsPath(String qtBilingualCustomInstructionsPath) {
    storePathToArray(ProjectPathKeysEnum.QT_BILINGUAL_CUSTOM_INSTRUCTIONS_PATH, qtBilingualCustomInstructionsPath);
  }
  
  public void setQtBilingualExportDirPath(String qtBilingualExportDirPath) {
    storePathToArray(ProjectPathKeysEnum.QT_BILINGUAL_EXPORT_FILES_DIR_PATH, qtBilingualExportDirPath);
  }
  
  public void setQtBilingualFilesPath(String qtBilingualFilesPath) {
    storePathToArray(ProjectPathKeysEnum.QT_BILINGUAL_FILES_PATH, qtBilingualFilesPath);
  }
  
  public void setQtBilingualImportDirPath(String qtBilingualImportDirPath) {
    storePathToArray(ProjectPathKeysEnum.QT_BILINGUAL_IMPORT_FILES_DIR_PATH, qtBilingualImportDirPath);
  }
  
  public void setQtBilingualImportTxlfFilesPath(String qtBilingualImportTxlfFilesPath) {
    storePathToArray(ProjectPathKeysEnum.QT_BILINGUAL_IMPORT_TXLF_FILES_PATH, qtBilingualImportTxlfFilesPath);
  }
  
  public void setQtCleanupDirPath(String qtCleanupDirPath) {
    storePathToArray(ProjectPathKeysEnum.QT_CLEANUP_DIR_PATH, qtCleanupDirPath);
  }
  
  public void setQtCleanupReportFilePath(String qtCleanupReportFilePath) {
    storePathToArray(ProjectPathKeysEnum.QT_CLEANUP_REPORT_FILE_PATH, qtCleanupReportFilePath);
  }
  
  public void setQtExtractUniquesDirPath(String qtExtractUniquesDirPath) {
    storePathToArray(ProjectPathKeysEnum.QT_EXTRACT_UNIQUES_DIR_PATH, qtExtractUniquesDirPath);
  }
  
  public void setQtExtractUniquesReportPath(String reportPath) {
    storePathToArray(ProjectPathKeysEnum.QT_EXTRACT_UNIQUES_REPORT_PATH, reportPath);
  }
  
  public void setQtExtractUniquesXliffDirPath(String qtExtractUniqeusXliffDirPath) {
    storePathToArray(ProjectPathKeysEnum.QT_EXTRACT_UNIQUES_XLIFF_DIR_PATH, qtExtractUniqeusXliffDirPath);
  }
  
  public void setQtPopulateUniquesDirPath(String qtPopulateUniquesDirPath) {
    storePathToArray(ProjectPathKeysEnum.QT_POPULATE_UNIQUES_DIR_PATH, qtPopulateUniquesDirPath);
  }
  
  /**
   * Writes QT_POPULATE_UNIQUES_REPORT_PATH, which getQtPopulateReportFilePath reads.
   */
  public void setQtPopulateUniquesReportFilePath(String qtPopulateUniquesReportPath) {
    storePathToArray(ProjectPathKeysEnum.QT_POPULATE_UNIQUES_REPORT_PATH, qtPopulateUniquesReportPath);
  }
  
  public void setQtPseudotranslateFileDirPath(String qtPseudotranslatedFileDirPath) {
    storePathToArray(ProjectPathKeysEnum.QT_PSEUDOTRANSLATE_FILE_DIR_PATH, qtPseudotranslatedFileDirPath);
  }
  
  public void setQtSegmentChangesDirPath(String qtSegmentChangesDirPath) {
    storePathToArray(ProjectPathKeysEnum.QT_SEGMENT_CHANGES_DIR_PATH, qtSegmentChangesDirPath);
  }
  
  public void setQtSegmentChangesReportPath(String qtSegmentChangesPath) {
    storePathToArray(ProjectPathKeysEnum.QT_SEGMENT_CHANGES_REPORT_PATH, qtSegmentChangesPath);
  }
  
  public void setQtTranscheckDirPath(String qtTranscheckDirPath) {
    storePathToArray(ProjectPathKeysEnum.QT_TRANSCHECK_DIR_PATH, qtTranscheckDirPath);
  }
  
  public void setQtTranscheckReportPath(String qtTranscheckPath) {
    storePathToArray(ProjectPathKeysEnum.QT_TRANSCHECK_REPORT_PATH, qtTranscheckPath);
  }
  
  public void setQtTranscheckRuleFilePath(String qtTranscheckRulePath) {
    storePathToArray(ProjectPathKeysEnum.QT_TRANSCHECK_RULE_PATH, qtTranscheckRulePath);
  }
  
  public void setQtTranslatedFilePath(String qtTranslatedFilePath) {
    storePathToArray(ProjectPathKeysEnum.QT_TRANSLATED_FILE_PATH, qtTranslatedFilePath);
  }
  
  public void setQtTxlfFilePath(String qtTxlfFilePath) {
    storePathToArray(ProjectPathKeysEnum.QT_TXLF_FILE_PATH, qtTxlfFilePath);
  }
  
  public void setReferenceDirPath(String referenceDirPath) {
    storePathToArray(ProjectPathKeysEnum.REFERENCE_DIR_PATH, referenceDirPath);
  }
  
  public void setReferenceFilePath(String referenceFilePath) {
    storePathToArray(ProjectPathKeysEnum.REFERENCE_FILE_PATH, referenceFilePath);
  }
  
  public void setRuleFilePath(String ruleFilePath) {
    storePathToArray(ProjectPathKeysEnum.RULE_FILE_PATH, ruleFilePath);
  }
  
  public void setSaveFileDirPath(String saveFileDirPath) {
    storePathToArray(ProjectPathKeysEnum.SAVE_FILE_DIR_PATH, saveFileDirPath);
  }
  
  public void setSaveTranslatedFileDirPath(String saveTranslatedFileDirPath) {
    storePathToArray(ProjectPathKeysEnum.SAVE_TRANSLATED_FILE_DIR_PATH, saveTranslatedFileDirPath);
  }
  
  /**
   * Writes IMPORT_SDL_PROJECT_FILE_PATH, read by getSdltProjectFilePath.
   */
  public void setSdltProjectFilePath(String sdltProjectFilePath) {
    storePathToArray(ProjectPathKeysEnum.IMPORT_SDL_PROJECT_FILE_PATH, sdltProjectFilePath);
  }
  
  public void setSegmentationRuleFilePath(String segmentationRuleFilePath) {
    storePathToArray(ProjectPathKeysEnum.SEGMENTATION_RULE_FILE_PATH, segmentationRuleFilePath);
  }
  
  public void setSourceFilePath(String sourceFilePath) {
    storePathToArray(ProjectPathKeysEnum.ADD_SOURCE_FILE_PATH, sourceFilePath);
  }
  
  public void setSourceFilesDirPath(String sourceFilesDirPath) {
    storePathToArray(ProjectPathKeysEnum.ADD_SOURCE_FILES_DIR_PATH, sourceFilesDirPath);
  }
  
  /**
   * TM_DIR_PATH is ordinal 56. Like every setter here, this one changes only that slot and
   * possibly the flag.
   */
  public void setTmDirPath(String tmDirPath) {
    storePathToArray(ProjectPathKeysEnum.TM_DIR_PATH, tmDirPath);
  }
  
  /**
   * A plain array read by ordinal. It cannot go out of bounds because the array was sized from
   * values().length. A null key would throw NullPointerException at ordinal(), but only the
   * accessors above call this, each with a constant.
   */
  private String getProjectPathFromArray(ProjectPathKeysEnum projectPathKey) {
    return _projectPathsArray[projectPathKey.ordinal()];
  }
  
  /**
   * The single write path for all setters: compare the values, then store and raise the flag only
   * on a difference.
   */
  private void storePathToArray(ProjectPathKeysEnum projectPathKey, String path) {
    // Whether anything happens depends on what StringUtils.isEquals counts as equal. When it
    // reports a match, neither the slot nor the flag is touched. Example: the slot holds "a" and a
    // setter passes "b", so the values differ, the slot becomes "b" and the flag goes true. After
    // clearModified, passing "b" again changes nothing and isModified stays false.
    if (!StringUtils.isEquals(getProjectPathFromArray(projectPathKey), path)) {
      // The slot is written before the flag is raised. The String is stored as given, with no
      // trimming or other normalization.
      _projectPathsArray[projectPathKey.ordinal()] = path;
      // The flag is raised only here, after an actual write, which is what lets isModified report
      // real changes. This step never lowers it, so writing an earlier value back still leaves the
      // item marked modified.
      setModified(true);
    }
  }
}
