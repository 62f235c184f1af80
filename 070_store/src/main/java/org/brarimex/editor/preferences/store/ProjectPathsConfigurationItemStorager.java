/*
 * Persists the path settings of a ProjectPathsConfigurationItem in a ConfigurationStoreService as
 * flat string properties under one child element, and reads them back. Each setting has a
 * protected key constant. storeProjectConfigurationItem writes one property per key from the
 * item's getters, and loadProjectConfigurationItem reads each key back into the matching setter,
 * skipping keys the store returns as null. copyItemData moves the same values between two items in
 * memory, and createFactoryItem supplies an empty item. Store failures are wrapped in
 * ProjectConfigurationItemStoragerException, and a value only round-trips when its key, getter and
 * setter stay matched in all three methods.
 */
package org.brarimex.editor.preferences.store;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies the item-specific parts for AbstractStorager: how to build, copy, load and store a
 * ProjectPathsConfigurationItem, plus the logger and the element name to use. The root element
 * lookup and element recreation come from the inherited getRootElement and
 * recreateStoragerRootElement.
 */
public class ProjectPathsConfigurationItemStorager extends AbstractStorager<ProjectPathsConfigurationItem> {

	/**
	 * Handed out through getLog; nothing in this class logs directly.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ProjectPathsConfigurationItemStorager.class);

	/**
	 * Name of the child element under the store root that holds the path properties;
	 * getStoragerRootElementName returns it, and load looks the child up by this name.
	 */
	private static final String PROJECT_PATHS_ROOT = "projectPaths";

	/**
	 * The string values of these constants are the property names saved in the store. Changing a
	 * value makes previously saved settings unreadable: load gets null for the new name and leaves
	 * the field as it was. The constant names do not always match their values or the item
	 * accessors, so go by the string when tracing a saved key.
	 */
	protected static final String ADD_SOURCE_FILE_PATH = "sourceFilePath";

	protected static final String ADD_SOURCE_FILES_DIR_PATH = "sourceFilesDirPath";

	protected static final String BLACKLIST_DIR_PATH = "blacklistsDirPath";

	protected static final String EXPORT_BLACKLIST_FILE_PATH = "exportBlacklistFilePath";

	protected static final String EXPORT_GLOSSARY_FILE_PATH = "exportGlossaryFilePath";

	protected static final String EXPORT_NOTES_DIR_PATH = "exportNotesDirPath";

	/**
	 * Stored as "exportPreferencesDirPath" but carries the item's export preferences file path,
	 * through getExportPreferencesFilePath and setExportPreferencesFilePath.
	 */
	protected static final String EXPORT_PREFERENCES_PATH = "exportPreferencesDirPath";

	protected static final String SEGMENTATION_RULE_FILE_PATH = "segmentationRuleFilePath";

	protected static final String EXPORT_PROJECT_DIR_PATH = "exportProjectDirPath";

	/**
	 * Holds the value of getExportReportFilePath and setExportReportFilePath, even though the
	 * stored name says directory.
	 */
	protected static final String EXPORT_REPORT_PATH = "exportReportDirPath";

	protected static final String EXPORT_SDLT_DIR_PATH = "exportSdltDirPath";

	protected static final String EXPORT_TM_FILE_PATH = "exportTmFilePath";

	protected static final String GLOSSARY_DIR_PATH = "glossariesDirPath";

	protected static final String IMPORT_BLACKLIST_FILE_PATH = "importBlacklistFilePath";

	protected static final String IMPORT_GLOSSARY_FILE_PATH = "importGlossaryFilePath";

	protected static final String IMPORT_PREFERENCES_FILE_PATH = "importPreferencesFilePath";

	protected static final String IMPORT_PROJECT_FILE_PATH = "importProjectFilePath";

	/**
	 * Read into setSdltProjectFilePath and written from getSdltProjectFilePath; the stored name is
	 * "importSdltProjectFilePath".
	 */
	protected static final String IMPORT_SDL_PROJECT_FILE_PATH = "importSdltProjectFilePath";

	protected static final String IMPORT_TM_FILE_PATH = "importTmFilePath";

	protected static final String LICENSE_DIR_PATH = "licenseDirPath";

	protected static final String PREFERENCE_TRANSCHECK_RULE_FILE_PATH = "preferenceTranscheckRuleFilePath";

	protected static final String PREVIOUS_PROJECT_PATH = "previousProjectDirPath";

	protected static final String PROJECT_ANALYZE_REPORT_DIR_PATH = "projAnalyzeReportDirPath";

	protected static final String PROJECT_BILINGUAL_EXPORT_DIR_PATH = "projBilingualExportDirPath";

	protected static final String PROJECT_DIR_PATH = "projectDirPath";

	protected static final String PROJECT_EXPORT_NOTES_DIR_PATH = "projExportNotesDirPath";

	protected static final String PROJECT_EXPORT_SEGMENT_CHANGES_DIR_PATH = "projExportSegmentChangesDirPath";

	protected static final String PROJECT_TRANSCHECK_REPORT_DIR_PATH = "projTranscheckReportDirPath";

	protected static final String QT_ADVANCED_DIR_PATH = "qtAdvancedDirPath";

	protected static final String QT_ADVANCED_SPLIT_LOCATION = "qtAdvancedSplitLocation";

	protected static final String QT_ADVANCED_MERGE_LOCATION = "qtAdvancedMergeLocation";

	protected static final String QT_ADVANCED_ORIGINAL_LOCATION = "qtAdvancedOriginalLocation";

	protected static final String QT_ANALYZE_DIR_PATH = "qtAnalyzeDirPath";

	protected static final String QT_ANALYZE_REPORT_FILE_PATH = "qtAnalyzeReportFilePath";

	protected static final String QT_BILINGUAL_EXPORT_FILES_DIR_PATH = "qtBilingualExportFilesDirPath";

	protected static final String QT_BILINGUAL_FILES_PATH = "qtBilingualFilesPath";

	protected static final String QT_BILINGUAL_IMPORT_TXLF_FILES_PATH = "qtBilingualImportTxlfFilesPath";

	protected static final String QT_BILINGUAL_CUSTOM_INSTRUCTIONS_PATH = "qtBilingualCustomInstructionsPath";

	/**
	 * The stored name orders its words differently from the constant
	 * ("qtBilingualFilesImportDirPath"); it maps to the item's qtBilingualImportDirPath accessors.
	 */
	protected static final String QT_BILINGUAL_IMPORT_FILES_DIR_PATH = "qtBilingualFilesImportDirPath";

	protected static final String QT_CLEANUP_DIR_PATH = "qtCleanupDirPath";

	protected static final String QT_CLEANUP_REPORT_FILE_PATH = "qtCleanupReportFilePath";

	protected static final String QT_EXTRACT_UNIQUES_DIR_PATH = "qtExtractUniquesDirPath";

	protected static final String QT_EXTRACT_UNIQUES_REPORT_PATH = "qtExtractUniquesReportPath";

	protected static final String QT_EXTRACT_UNIQUES_XLIFF_DIR_PATH = "qtExtractUniquesXliffDirPath";

	protected static final String QT_POPULATE_UNIQUES_DIR_PATH = "qtPopulateUniquesDirPath";

	protected static final String QT_POPULATE_UNIQUES_REPORT_PATH = "qtPopulateUniquesReportFilePath";

	/**
	 * Stored as "qtPseudotranslateFilePath" but maps to the item's qtPseudotranslateFileDirPath
	 * accessors.
	 */
	protected static final String QT_PSEUDOTRANSLATE_FILE_DIR_PATH = "qtPseudotranslateFilePath";

	protected static final String QT_TRANSCHECK_DIR_PATH = "qtTranscheckDirPath";

	protected static final String QT_TRANSCHECK_REPORT_FILE_PATH = "qtTranscheckReportFilePath";

	/**
	 * Constant name used as it stands; its stored key is "qtTranscheckRuleFilePath", and both load
	 * and store go through this constant.
	 */
	protected static final String QT_TRANSCHECK_RULE_FULE_PATH = "qtTranscheckRuleFilePath";

	protected static final String QT_TRANSLATED_FILE_PATH = "qtTranslatedFilePath";

	protected static final String REFERENCE_DIR_PATH = "referenceDirPath";

	protected static final String REFERENCE_FILE_PATH = "referenceFilePath";

	protected static final String RULE_FILE_PATH = "ruleFilePath";

	protected static final String SAVE_FILE_DIR_PATH = "saveFileDirPath";

	protected static final String SAVE_TRANSLATED_FILE_DIR_PATH = "saveTranslatedFileDirPath";

	protected static final String TM_DIR_PATH = "tmsDirPath";

	/**
	 * Copies each path value from sourceItem into targetItem by pairing a getter with the setter
	 * of the same setting. The statements are independent, so their order does not matter. A
	 * setting added to the item needs a line here as well as in load and store; otherwise copies
	 * keep the target's old value for it.
	 */
	@Override
	protected void copyItemData(ProjectPathsConfigurationItem sourceItem, ProjectPathsConfigurationItem targetItem) {
		targetItem.setBlacklistPath(sourceItem.getBlacklistPath());
		targetItem.setExportBlacklistFilePath(sourceItem.getExportBlacklistFilePath());
		targetItem.setExportGlossaryFilePath(sourceItem.getExportGlossaryFilePath());
		targetItem.setExportNotesDirPath(sourceItem.getExportNotesDirPath());
		// The export preferences path and the import preferences path (setPreferencesFilePath
		// below) are separate settings with separate keys.
		targetItem.setExportPreferencesFilePath(sourceItem.getExportPreferencesFilePath());
		targetItem.setExportProjectDirPath(sourceItem.getExportProjectDirPath());
		targetItem.setExportReportFilePath(sourceItem.getExportReportFilePath());
		targetItem.setExportSdltDirPath(sourceItem.getExportSdltDirPath());
		targetItem.setExportTmFilePath(sourceItem.getExportTmFilePath());
		targetItem.setGlossaryPath(sourceItem.getGlossaryPath());
		targetItem.setImportBlacklistFilePath(sourceItem.getImportBlacklistFilePath());
		targetItem.setImportGlossaryFilePath(sourceItem.getImportGlossaryFilePath());
		targetItem.setImportProjectFilePath(sourceItem.getImportProjectFilePath());
		targetItem.setImportTmFilePath(sourceItem.getImportTmFilePath());
		targetItem.setLicenseDirPath(sourceItem.getLicenseDirPath());
		targetItem.setPreferencesFilePath(sourceItem.getPreferencesFilePath());
		targetItem.setPreferenceTranscheckRulePath(sourceItem.getPreferenceTranscheckRulePath());
		targetItem.setPreviousProjectDirPath(sourceItem.getPreviousProjectDirPath());
		targetItem.setProjAnalyzeReportDirPath(sourceItem.getProjAnalyzeReportDirPath());
		targetItem.setProjBilingualExportDirPath(sourceItem.getProjBilingualExportDirPath());
		targetItem.setProjectDirPath(sourceItem.getProjectDirPath());
		targetItem.setProjExportNotesPath(sourceItem.getProjExportNotesPath());
		targetItem.setProjExportSegmentChangesDirPath(sourceItem.getProjExportSegmentChangesDirPath());
		targetItem.setProjTranscheckReportDirPath(sourceItem.getProjTranscheckReportDirPath());
		targetItem.setQtAnalyzeAddFilesDirPath(sourceItem.getQtAnalyzeAddFilesDirPath());
		targetItem.setQtAnalyzeReportFilePath(sourceItem.getQtAnalyzeReportFilePath());
		targetItem.setQtBilingualExportDirPath(sourceItem.getQtBilingualExportDirPath());
		targetItem.setQtBilingualFilesPath(sourceItem.getQtBilingualFilesPath());
		targetItem.setQtBilingualImportTxlfFilesPath(sourceItem.getQtBilingualImportTxlfFilesPath());
		targetItem.setQtBilingualCustomInstructionsPath(sourceItem.getQtBilingualCustomInstructionsPath());
		targetItem.setQtBilingualImportDirPath(sourceItem.getQtBilingualImportDirPath());
		targetItem.setQtCleanupDirPath(sourceItem.getQtCleanupDirPath());
		targetItem.setQtCleanupReportFilePath(sourceItem.getQtCleanupReportFilePath());
		targetItem.setQtAdvancedDirPath(sourceItem.getQtAdvancedDirPath());
		targetItem.setQtExtractUniquesDirPath(sourceItem.getQtExtractUniquesDirPath());
		targetItem.setQtExtractUniquesReportPath(sourceItem.getQtExtractUniquesReportPath());
		targetItem.setQtExtractUniquesXliffDirPath(sourceItem.getQtExtractUniquesXliffDirPath());
		targetItem.setQtPopulateUniquesDirPath(sourceItem.getQtPopulateUniquesDirPath());
		// Getter and setter names differ for this setting: the value is read with
		// getQtPopulateReportFilePath and written with setQtPopulateUniquesReportFilePath. The
		// store method uses the same getter.
		targetItem.setQtPopulateUniquesReportFilePath(sourceItem.getQtPopulateReportFilePath());
		targetItem.setQtPseudotranslateFileDirPath(sourceItem.getQtPseudotranslateFileDirPath());
		targetItem.setQtAdvancedSplitLocation(sourceItem.getQtAdvancedSplitLocation());
		targetItem.setQtAdvancedMergeLocation(sourceItem.getQtAdvancedMergeLocation());
		targetItem.setQtAdvancedOriginalLocation(sourceItem.getQtAdvancedOriginalLocation());
		targetItem.setQtTranslatedFilePath(sourceItem.getQtTranslatedFilePath());
		targetItem.setQtTranscheckDirPath(sourceItem.getQtTranscheckDirPath());
		targetItem.setQtTranscheckReportPath(sourceItem.getQtTranscheckReportPath());
		targetItem.setQtTranscheckRuleFilePath(sourceItem.getQtTranscheckRuleFilePath());
		targetItem.setReferenceDirPath(sourceItem.getReferenceDirPath());
		targetItem.setReferenceFilePath(sourceItem.getReferenceFilePath());
		targetItem.setRuleFilePath(sourceItem.getRuleFilePath());
		targetItem.setTmDirPath(sourceItem.getTmDirPath());
		targetItem.setSaveTranslatedFileDirPath(sourceItem.getSaveTranslatedFileDirPath());
		targetItem.setSaveFileDirPath(sourceItem.getSaveFileDirPath());
		targetItem.setSdltProjectFilePath(sourceItem.getSdltProjectFilePath());
		targetItem.setSegmentationRuleFilePath(sourceItem.getSegmentationRuleFilePath());
		targetItem.setSourceFilePath(sourceItem.getSourceFilePath());
		targetItem.setSourceFilesDirPath(sourceItem.getSourceFilesDirPath());
	}

	/**
	 * Returns a fresh item with whatever defaults its constructor sets. The options type argument
	 * is not used, so every options type gets the same kind of item.
	 */
	@Override
	protected ProjectPathsConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
		return new ProjectPathsConfigurationItem();
	}

	/**
	 * Returns the logger created for this class.
	 */
	protected Logger getLog() {
		return LOG;
	}

	/**
	 * Load uses this name to find the child element that holds the path properties.
	 */
	protected String getStoragerRootElementName() {
		return PROJECT_PATHS_ROOT;
	}

	/**
	 * Fills targetItem from the properties under the "projectPaths" child of the root at
	 * rootPathInStore. Only keys the store returns as non-null overwrite a field. Absent keys
	 * leave the value already in targetItem, so a pre-filled item keeps those values as fallbacks.
	 * For example, with "projectDirPath" stored as "/work/p1" and no "tmsDirPath" entry, only
	 * setProjectDirPath("/work/p1") runs, and getTmDirPath still returns its earlier value.
	 */
	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
			ProjectPathsConfigurationItem targetItem) {
		// Resolved before the try block, so this lookup is not covered by the
		// ConfigurationStoreException handler below.
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		// Looks up the child by the name from getStoragerRootElementName. Every getProperty call
		// below reads from this one element.
		ElementReference element = store.getElement(rootElement, getStoragerRootElementName());

		// Each key is read the same way: fetch, test for null, then call the matching setter. The
		// single property variable is reused, so a block copied for a new key must reassign it
		// before its null test, or it tests the previous key's value.
		try {
			String property = store.getProperty(element, ADD_SOURCE_FILE_PATH);
			if (property != null) {
				targetItem.setSourceFilePath(property);
			}

			property = store.getProperty(element, ADD_SOURCE_FILES_DIR_PATH);
			if (property != null) {
				targetItem.setSourceFilesDirPath(property);
			}

			property = store.getProperty(element, BLACKLIST_DIR_PATH);
			if (property != null) {
				targetItem.setBlacklistPath(property);
			}

			property = store.getProperty(element, GLOSSARY_DIR_PATH);
			if (property != null) {
				targetItem.setGlossaryPath(property);
			}

			property = store.getProperty(element, IMPORT_BLACKLIST_FILE_PATH);
			if (property != null) {
				targetItem.setImportBlacklistFilePath(property);
			}

			property = store.getProperty(element, IMPORT_GLOSSARY_FILE_PATH);
			if (property != null) {
				targetItem.setImportGlossaryFilePath(property);
			}

			// The import preferences key feeds setPreferencesFilePath, not a setter with "Import"
			// in its name; store writes it from getPreferencesFilePath.
			property = store.getProperty(element, IMPORT_PREFERENCES_FILE_PATH);
			if (property != null) {
				targetItem.setPreferencesFilePath(property);
			}

			property = store.getProperty(element, IMPORT_PROJECT_FILE_PATH);
			if (property != null) {
				targetItem.setImportProjectFilePath(property);
			}

			property = store.getProperty(element, IMPORT_SDL_PROJECT_FILE_PATH);
			if (property != null) {
				targetItem.setSdltProjectFilePath(property);
			}

			property = store.getProperty(element, IMPORT_TM_FILE_PATH);
			if (property != null) {
				targetItem.setImportTmFilePath(property);
			}

			property = store.getProperty(element, EXPORT_NOTES_DIR_PATH);
			if (property != null) {
				targetItem.setExportNotesDirPath(property);
			}

			property = store.getProperty(element, EXPORT_PREFERENCES_PATH);
			if (property != null) {
				targetItem.setExportPreferencesFilePath(property);
			}

			property = store.getProperty(element, EXPORT_PROJECT_DIR_PATH);
			if (property != null) {
				targetItem.setExportProjectDirPath(property);
			}

			property = store.getProperty(element, EXPORT_REPORT_PATH);
			if (property != null) {
				targetItem.setExportReportFilePath(property);
			}

			property = store.getProperty(element, EXPORT_SDLT_DIR_PATH);
			if (property != null) {
				targetItem.setExportSdltDirPath(property);
			}

			property = store.getProperty(element, EXPORT_TM_FILE_PATH);
			if (property != null) {
				targetItem.setExportTmFilePath(property);
			}

			property = store.getProperty(element, EXPORT_GLOSSARY_FILE_PATH);
			if (property != null) {
				targetItem.setExportGlossaryFilePath(property);
			}

			property = store.getProperty(element, EXPORT_BLACKLIST_FILE_PATH);
			if (property != null) {
				targetItem.setExportBlacklistFilePath(property);
			}

			property = store.getProperty(element, LICENSE_DIR_PATH);
			if (property != null) {
				targetItem.setLicenseDirPath(property);
			}

			property = store.getProperty(element, PREFERENCE_TRANSCHECK_RULE_FILE_PATH);
			if (property != null) {
				targetItem.setPreferenceTranscheckRulePath(property);
			}

			property = store.getProperty(element, PREVIOUS_PROJECT_PATH);
			if (property != null) {
				targetItem.setPreviousProjectDirPath(property);
			}

			property = store.getProperty(element, PROJECT_ANALYZE_REPORT_DIR_PATH);
			if (property != null) {
				targetItem.setProjAnalyzeReportDirPath(property);
			}

			property = store.getProperty(element, PROJECT_BILINGUAL_EXPORT_DIR_PATH);
			if (property != null) {
				targetItem.setProjBilingualExportDirPath(property);
			}

			property = store.getProperty(element, PROJECT_DIR_PATH);
			if (property != null) {
				targetItem.setProjectDirPath(property);
			}

			property = store.getProperty(element, PROJECT_EXPORT_NOTES_DIR_PATH);
			if (property != null) {
				targetItem.setProjExportNotesPath(property);
			}

			property = store.getProperty(element, PROJECT_EXPORT_SEGMENT_CHANGES_DIR_PATH);
			if (property != null) {
				targetItem.setProjExportSegmentChangesDirPath(property);
			}

			property = store.getProperty(element, PROJECT_TRANSCHECK_REPORT_DIR_PATH);
			if (property != null) {
				targetItem.setProjTranscheckReportDirPath(property);
			}

			property = store.getProperty(element, QT_ANALYZE_DIR_PATH);
			if (property != null) {
				targetItem.setQtAnalyzeAddFilesDirPath(property);
			}

			property = store.getProperty(element, QT_ANALYZE_REPORT_FILE_PATH);
			if (property != null) {
				targetItem.setQtAnalyzeReportFilePath(property);
			}

			property = store.getProperty(element, QT_BILINGUAL_EXPORT_FILES_DIR_PATH);
			if (property != null) {
				targetItem.setQtBilingualExportDirPath(property);
			}

			property = store.getProperty(element, QT_BILINGUAL_FILES_PATH);
			if (property != null) {
				targetItem.setQtBilingualFilesPath(property);
			}

			property = store.getProperty(element, QT_BILINGUAL_IMPORT_TXLF_FILES_PATH);
			if (property != null) {
				targetItem.setQtBilingualImportTxlfFilesPath(property);
			}

			property = store.getProperty(element, QT_BILINGUAL_CUSTOM_INSTRUCTIONS_PATH);
			if (property != null) {
				targetItem.setQtBilingualCustomInstructionsPath(property);
			}

			property = store.getProperty(element, QT_BILINGUAL_IMPORT_FILES_DIR_PATH);
			if (property != null) {
				targetItem.setQtBilingualImportDirPath(property);
			}

			property = store.getProperty(element, QT_CLEANUP_DIR_PATH);
			if (property != null) {
				targetItem.setQtCleanupDirPath(property);
			}

			property = store.getProperty(element, QT_CLEANUP_REPORT_FILE_PATH);
			if (property != null) {
				targetItem.setQtCleanupReportFilePath(property);
			}

			property = store.getProperty(element, QT_EXTRACT_UNIQUES_DIR_PATH);
			if (property != null) {
				targetItem.setQtExtractUniquesDirPath(property);
			}

			property = store.getProperty(element, QT_EXTRACT_UNIQUES_REPORT_PATH);
			if (property != null) {
				targetItem.setQtExtractUniquesReportPath(property);
			}

			property = store.getProperty(element, QT_EXTRACT_UNIQUES_XLIFF_DIR_PATH);
			if (property != null) {
				targetItem.setQtExtractUniquesXliffDirPath(property);
			}

			property = store.getProperty(element, QT_POPULATE_UNIQUES_DIR_PATH);
			if (property != null) {
				targetItem.setQtPopulateUniquesDirPath(property);
			}

			property = store.getProperty(element, QT_POPULATE_UNIQUES_REPORT_PATH);
			if (property != null) {
				targetItem.setQtPopulateUniquesReportFilePath(property);
			}

			// The four advanced settings are read in the order dir, split, original, merge, and
			// store writes them in a different order. The order has no effect because each is
			// addressed by its own key.
			property = store.getProperty(element, QT_ADVANCED_DIR_PATH);
			if (property != null) {
				targetItem.setQtAdvancedDirPath(property);
			}

			property = store.getProperty(element, QT_ADVANCED_SPLIT_LOCATION);
			if (property != null) {
				targetItem.setQtAdvancedSplitLocation(property);
			}

			property = store.getProperty(element, QT_ADVANCED_ORIGINAL_LOCATION);
			if (property != null) {
				targetItem.setQtAdvancedOriginalLocation(property);
			}

			property = store.getProperty(element, QT_ADVANCED_MERGE_LOCATION);
			if (property != null) {
				targetItem.setQtAdvancedMergeLocation(property);
			}

			property = store.getProperty(element, QT_PSEUDOTRANSLATE_FILE_DIR_PATH);
			if (property != null) {
				targetItem.setQtPseudotranslateFileDirPath(property);
			}

			property = store.getProperty(element, QT_TRANSLATED_FILE_PATH);
			if (property != null) {
				targetItem.setQtTranslatedFilePath(property);
			}

			property = store.getProperty(element, QT_TRANSCHECK_DIR_PATH);
			if (property != null) {
				targetItem.setQtTranscheckDirPath(property);
			}

			property = store.getProperty(element, QT_TRANSCHECK_REPORT_FILE_PATH);
			if (property != null) {
				targetItem.setQtTranscheckReportPath(property);
			}

			// Reads the key held in QT_TRANSCHECK_RULE_FULE_PATH, which store writes from
			// getQtTranscheckRuleFilePath.
			property = store.getProperty(element, QT_TRANSCHECK_RULE_FULE_PATH);
			if (property != null) {
				targetItem.setQtTranscheckRuleFilePath(property);
			}

			property = store.getProperty(element, REFERENCE_DIR_PATH);
			if (property != null) {
				targetItem.setReferenceDirPath(property);
			}

			property = store.getProperty(element, REFERENCE_FILE_PATH);
			if (property != null) {
				targetItem.setReferenceFilePath(property);
			}

			property = store.getProperty(element, RULE_FILE_PATH);
			if (property != null) {
				targetItem.setRuleFilePath(property);
			}

			property = store.getProperty(element, SAVE_TRANSLATED_FILE_DIR_PATH);
			if (property != null) {
				targetItem.setSaveTranslatedFileDirPath(property);
			}

			property = store.getProperty(element, SAVE_FILE_DIR_PATH);
			if (property != null) {
				targetItem.setSaveFileDirPath(property);
			}

			property = store.getProperty(element, SEGMENTATION_RULE_FILE_PATH);
			if (property != null) {
				targetItem.setSegmentationRuleFilePath(property);
			}

			// Last key read. A ConfigurationStoreException from any earlier getProperty ends the
			// sequence at that key. Fields read before the failing key stay updated, and the rest
			// keep their previous values.
			property = store.getProperty(element, TM_DIR_PATH);
			if (property != null) {
				targetItem.setTmDirPath(property);
			}
		} catch (ConfigurationStoreException e) {
			// This method has no throws clause for ProjectConfigurationItemStoragerException, so
			// that exception is unchecked. The caught store exception is passed to its
			// constructor.
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}

	/**
	 * Writes every path setting of item as a property of the element obtained from
	 * recreateStoragerRootElement, under the root at rootPathInStore. Unlike load, there is no
	 * null check: each getter's value is passed to addProperty as returned. The method declares
	 * ProjectConfigurationItemStoragerException, which it throws when any addProperty call fails.
	 */
	@Override
	protected void storeProjectConfigurationItem(ProjectPathsConfigurationItem item,
			ConfigurationStoreService store, String rootPathInStore) throws ProjectConfigurationItemStoragerException {
		// Same root lookup as load, so both sides work below the element named by rootPathInStore.
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		// The returned element receives all the properties below. Load reads from the child found
		// by getStoragerRootElementName, so the two must resolve to the same element for stored
		// values to come back. Whether properties already on the element survive depends on
		// recreateStoragerRootElement, not on this method.
		ElementReference projectPathsElement = recreateStoragerRootElement(store, rootElement);

		try {
			// One addProperty call per key, in a fixed sequence. If a call fails, the calls after
			// it are skipped, so the element holds only the properties written before the failure.
			store.addProperty(projectPathsElement, ADD_SOURCE_FILE_PATH, item.getSourceFilePath());
			store.addProperty(projectPathsElement, ADD_SOURCE_FILES_DIR_PATH, item.getSourceFilesDirPath());
			store.addProperty(projectPathsElement, BLACKLIST_DIR_PATH, item.getBlacklistPath());
			store.addProperty(projectPathsElement, GLOSSARY_DIR_PATH, item.getGlossaryPath());
			store.addProperty(projectPathsElement, IMPORT_BLACKLIST_FILE_PATH, item.getImportBlacklistFilePath());
			store.addProperty(projectPathsElement, IMPORT_GLOSSARY_FILE_PATH, item.getImportGlossaryFilePath());
			// The preferences import key is written from getPreferencesFilePath, mirroring the
			// setter used in load.
			store.addProperty(projectPathsElement, IMPORT_PREFERENCES_FILE_PATH, item.getPreferencesFilePath());
			store.addProperty(projectPathsElement, IMPORT_PROJECT_FILE_PATH, item.getImportProjectFilePath());
			store.addProperty(projectPathsElement, IMPORT_SDL_PROJECT_FILE_PATH, item.getSdltProjectFilePath());
			store.addProperty(projectPathsElement, IMPORT_TM_FILE_PATH, item.getImportTmFilePath());
			store.addProperty(projectPathsElement, EXPORT_NOTES_DIR_PATH, item.getExportNotesDirPath());
			store.addProperty(projectPathsElement, EXPORT_PREFERENCES_PATH, item.getExportPreferencesFilePath());
			store.addProperty(projectPathsElement, EXPORT_PROJECT_DIR_PATH, item.getExportProjectDirPath());
			store.addProperty(projectPathsElement, EXPORT_REPORT_PATH, item.getExportReportFilePath());
			store.addProperty(projectPathsElement, EXPORT_SDLT_DIR_PATH, item.getExportSdltDirPath());
			store.addProperty(projectPathsElement, EXPORT_TM_FILE_PATH, item.getExportTmFilePath());
			store.addProperty(projectPathsElement, EXPORT_GLOSSARY_FILE_PATH, item.getExportGlossaryFilePath());
			store.addProperty(projectPathsElement, EXPORT_BLACKLIST_FILE_PATH, item.getExportBlacklistFilePath());
			store.addProperty(projectPathsElement, LICENSE_DIR_PATH, item.getLicenseDirPath());
			store.addProperty(projectPathsElement, PREFERENCE_TRANSCHECK_RULE_FILE_PATH,
					item.getPreferenceTranscheckRulePath());
			store.addProperty(projectPathsElement, PREVIOUS_PROJECT_PATH, item.getPreviousProjectDirPath());
			store.addProperty(projectPathsElement, PROJECT_ANALYZE_REPORT_DIR_PATH, item.getProjAnalyzeReportDirPath());
			store.addProperty(projectPathsElement, PROJECT_BILINGUAL_EXPORT_DIR_PATH,
					item.getProjBilingualExportDirPath());
			store.addProperty(projectPathsElement, PROJECT_DIR_PATH, item.getProjectDirPath());
			store.addProperty(projectPathsElement, PROJECT_EXPORT_NOTES_DIR_PATH, item.getProjExportNotesPath());
			store.addProperty(projectPathsElement, PROJECT_EXPORT_SEGMENT_CHANGES_DIR_PATH,
					item.getProjExportSegmentChangesDirPath());
			store.addProperty(projectPathsElement, PROJECT_TRANSCHECK_REPORT_DIR_PATH,
					item.getProjTranscheckReportDirPath());
			store.addProperty(projectPathsElement, QT_ANALYZE_DIR_PATH, item.getQtAnalyzeAddFilesDirPath());
			store.addProperty(projectPathsElement, QT_ANALYZE_REPORT_FILE_PATH, item.getQtAnalyzeReportFilePath());
			store.addProperty(projectPathsElement, QT_BILINGUAL_EXPORT_FILES_DIR_PATH,
					item.getQtBilingualExportDirPath());
			store.addProperty(projectPathsElement, QT_BILINGUAL_FILES_PATH, item.getQtBilingualFilesPath());
			store.addProperty(projectPathsElement, QT_BILINGUAL_IMPORT_TXLF_FILES_PATH,
					item.getQtBilingualImportTxlfFilesPath());
			store.addProperty(projectPathsElement, QT_BILINGUAL_CUSTOM_INSTRUCTIONS_PATH,
					item.getQtBilingualCustomInstructionsPath());
			store.addProperty(projectPathsElement, QT_BILINGUAL_IMPORT_FILES_DIR_PATH,
					item.getQtBilingualImportDirPath());
			store.addProperty(projectPathsElement, QT_CLEANUP_DIR_PATH, item.getQtCleanupDirPath());
			store.addProperty(projectPathsElement, QT_CLEANUP_REPORT_FILE_PATH, item.getQtCleanupReportFilePath());
			store.addProperty(projectPathsElement, QT_ADVANCED_DIR_PATH, item.getQtAdvancedDirPath());
			store.addProperty(projectPathsElement, QT_ADVANCED_SPLIT_LOCATION, item.getQtAdvancedSplitLocation());
			store.addProperty(projectPathsElement, QT_ADVANCED_MERGE_LOCATION, item.getQtAdvancedMergeLocation());
			store.addProperty(projectPathsElement, QT_ADVANCED_ORIGINAL_LOCATION,
					item.getQtAdvancedOriginalLocation());
			store.addProperty(projectPathsElement, QT_EXTRACT_UNIQUES_DIR_PATH, item.getQtExtractUniquesDirPath());
			store.addProperty(projectPathsElement, QT_EXTRACT_UNIQUES_REPORT_PATH,
					item.getQtExtractUniquesReportPath());
			store.addProperty(projectPathsElement, QT_EXTRACT_UNIQUES_XLIFF_DIR_PATH,
					item.getQtExtractUniquesXliffDirPath());
			store.addProperty(projectPathsElement, QT_POPULATE_UNIQUES_DIR_PATH, item.getQtPopulateUniquesDirPath());
			// Same getter name as in copyItemData: the populate-uniques report path comes from
			// getQtPopulateReportFilePath.
			store.addProperty(projectPathsElement, QT_POPULATE_UNIQUES_REPORT_PATH,
					item.getQtPopulateReportFilePath());
			store.addProperty(projectPathsElement, QT_PSEUDOTRANSLATE_FILE_DIR_PATH,
					item.getQtPseudotranslateFileDirPath());
			store.addProperty(projectPathsElement, QT_TRANSLATED_FILE_PATH, item.getQtTranslatedFilePath());
			store.addProperty(projectPathsElement, QT_TRANSCHECK_DIR_PATH, item.getQtTranscheckDirPath());
			store.addProperty(projectPathsElement, QT_TRANSCHECK_REPORT_FILE_PATH, item.getQtTranscheckReportPath());
			store.addProperty(projectPathsElement, QT_TRANSCHECK_RULE_FULE_PATH, item.getQtTranscheckRuleFilePath());
			store.addProperty(projectPathsElement, REFERENCE_DIR_PATH, item.getReferenceDirPath());
			store.addProperty(projectPathsElement, REFERENCE_FILE_PATH, item.getReferenceFilePath());
			store.addProperty(projectPathsElement, RULE_FILE_PATH, item.getRuleFilePath());
			store.addProperty(projectPathsElement, SAVE_TRANSLATED_FILE_DIR_PATH,
					item.getSaveTranslatedFileDirPath());
			store.addProperty(projectPathsElement, SAVE_FILE_DIR_PATH, item.getSaveFileDirPath());
			store.addProperty(projectPathsElement, SEGMENTATION_RULE_FILE_PATH, item.getSegmentationRuleFilePath());
			// A new setting needs its key added here, read back in load and copied in
			// copyItemData. Missing any one of the three drops the value on save, load or copy.
			store.addProperty(projectPathsElement, TM_DIR_PATH, item.getTmDirPath());
		} catch (ConfigurationStoreException e) {
			// Same wrapping as in load, so the caller sees only
			// ProjectConfigurationItemStoragerException.
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}
}
