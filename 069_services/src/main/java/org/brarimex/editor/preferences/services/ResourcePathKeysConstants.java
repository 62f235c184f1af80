/*
 * Holds 40 distinct string keys for file and directory path settings. The class only groups the
 * constants, and its constructor throws, so no instance is made.
 */
package org.brarimex.editor.preferences.services;

public class ResourcePathKeysConstants {
	/**
	 * Values follow no single pattern. Most are camelCase, but ExportDirPath, LicenseDirPath and
	 * ProjectDirPath start upper-case, and some drop the Path suffix, such as qtAnalyze or
	 * ruleFile. Refer to the constant rather than retyping its text.
	 */
	public static final String ADD_SOURCE_FILE_PATH = "sourceFilePath";
	public static final String ADD_SOURCE_FILES_DIR_PATH = "sourceDirPath";
	public static final String BLACKLIST_DIR_PATH = "blacklistPath";
	public static final String EXPORT_BLACKLIST_FILE_PATH = "exportBlacklistFilePath";
	public static final String EXPORT_GLOSSARY_FILE_PATH = "exportGlossaryFilePath";
	public static final String EXPORT_NOTES_DIR_PATH = "notesPath";
	/**
	 * Some values are very close, such as preferencesPath here and preferencesFilePath for the
	 * import key, or notesPath and projExportNotesPath. Keep them apart when editing.
	 */
	public static final String EXPORT_PREFERENCES_PATH = "preferencesPath";
	public static final String EXPORT_PROJECT_DIR_PATH = "ExportDirPath";
	public static final String EXPORT_REPORT_PATH = "reportPath";
	public static final String EXPORT_TM_FILE_PATH = "exportTmFilePath";
	public static final String GLOSSARY_DIR_PATH = "glossaryPath";
	public static final String IMPORT_BLACKLIST_FILE_PATH = "importBlacklistFilePath";
	public static final String IMPORT_GLOSSARY_FILE_PATH = "importGlossaryFilePath";
	public static final String IMPORT_PREFERENCES_FILE_PATH = "preferencesFilePath";
	public static final String IMPORT_PROJECT_FILE_PATH = "importProjectFilePath";
	/**
	 * The value's prefix differs from the constant name; keep it exactly as written.
	 */
	public static final String IMPORT_SDL_PROJECT_FILE_PATH = "sdltProjectFilePath";
	public static final String IMPORT_TM_FILE_PATH = "importTmFilePath";
	public static final String LICENSE_DIR_PATH = "LicenseDirPath";
	public static final String PREVIOUS_PROJECT_PATH = "previousProjectPath";
	public static final String PROJECT_ANALYZE_REPORT_DIR_PATH = "projAnalyzeReportPath";
	public static final String PROJECT_BILINGUAL_EXPORT_DIR_PATH = "projBilingualExportPath";
	public static final String PROJECT_DIR_PATH = "ProjectDirPath";
	public static final String PROJECT_EXPORT_NOTES_DIR_PATH = "projExportNotesPath";
	public static final String PROJECT_EXPORT_SEGMENT_CHANGES_DIR_PATH = "projExportSegmentChangesPath";
	public static final String PROJECT_TRANSCHECK_REPORT_DIR_PATH = "projTranscheckReportPath";
	/**
	 * Every constant with the QT_ prefix has a value starting with qt.
	 */
	public static final String QT_ANALYZE_DIR_PATH = "qtAnalyze";
	public static final String QT_ANALYZE_REPORT_FILE_PATH = "qtAnalyzeReportPath";
	public static final String QT_BILINGUAL_EXPORT_FILES_DIR_PATH = "qtBilingualExportFiles";
	public static final String QT_BILINGUAL_FILES_LOCATION = "qtBilingualFilesLocation";
	public static final String QT_BILINGUAL_IMPORT_FILES_DIR_PATH = "qtBilingualImport";
	public static final String QT_CLEANUP_DIR_PATH = "qtCleanup";
	public static final String QT_CLEANUP_REPORT_FILE_PATH = "qtCleanupReportPath";
	public static final String QT_PSEUDOTRANSLATE_FILE_DIR_PATH = "qtPseudoTranslatedFilePath";
	public static final String QT_PSEUDOTRANSLATE_XLIFF_DIR_PATH = "qtXliffPseudotranslate";
	public static final String QT_TRANSLATED_FILE_PATH = "qtTranslatedFilePath";
	public static final String QT_TXLF_FILE_PATH = "qtTxlfFilePath";
	public static final String REFERENCE_DIR_PATH = "referenceDirPath";
	public static final String REFERENCE_FILE_PATH = "referenceFilePath";
	public static final String RULE_FILE_PATH = "ruleFile";
	public static final String TM_DIR_PATH = "tmPath";

	/**
	 * Throwing, rather than leaving the body empty, also stops creation through reflection.
	 */
	private ResourcePathKeysConstants() {
		throw new IllegalStateException("Utility class");
	}
}
