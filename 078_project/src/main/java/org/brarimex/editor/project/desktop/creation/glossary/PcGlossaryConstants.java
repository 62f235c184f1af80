/*
 * Holds string keys for glossary attributes in project creation. The class has only constants, and
 * its private constructor blocks instantiation. Several values, such as dialogId, glossaryName,
 * sourceLocale, targetLocale, readOnly and alreadyAddedGlossaryIds, equal property names of
 * PcCreateLocalGlossaryParameter.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

public class PcGlossaryConstants {

    public static final String ADDITIONAL_SERVER_DATA = "additionalServerData";

    public static final String ALREADY_ADDED_GLOSSARY_IDS = "alreadyAddedGlossaryIds";

    /**
     * Represents the attribute API key
     */
    public static final String API_KEY = "apiKey";

    /**
     * Represents the attribute default value.
     */
    public static final String DEFAULT_VALUE = "defaultValue";
    /**
     * Represents the attribute description.
     */
    public static final String DESCRIPTION = "description";

    /**
     * Represents the attribute descriptor.
     */
    public static final String DESCRIPTOR = "descriptor";
    /**
     * Represents the attribute dialogId.
     */
    public static final String DIALOG_ID = "dialogId";
    public static final String GLOSSARIES = "glossaries";
    /**
     * Represents the attribute glossaryId.
     */
    public static final String GLOSSARY_ID = "glossaryId";
    /**
     * Represents the attribute glossaryName.
     */
    public static final String GLOSSARY_NAME = "glossaryName";
    /**
     * Its text, glossaryType, differs from PcGlossaryWuiDataHandler.TYPE, which is just type, so
     * the two keys are not interchangeable. NAME, GLOSSARY_ID and READ_ONLY, by contrast, have the
     * same text in both classes.
     */
    public static final String GLOSSARY_TYPE = "glossaryType";
    public static final String IMPORT_FILE_LOCATION = "importFileLocation";
    public static final String IMPORTED_TERMS = "importedTerms";
    /**
     * Represents the attribute initDialogData.
     */
    public static final String INIT_DIALOG_DATA = "initDialogData";
    /**
     * Represents the attribute location.
     */
    public static final String LOCATION = "location";

    /**
     * Represents the attribute name.
     */
    public static final String NAME = "name";

    /**
     * The text projectSourceLocale differs from the sourceLocale of SOURCE_LOCALE, so the two keys
     * address separate entries.
     */
    public static final String PROJECT_SOURCE_LOCALE = "projectSourceLocale";

    /**
     * Represents the attribute projectTargetLocales.
     */
    public static final String PROJECT_TARGET_LOCALES = "projectTargetLocales";

    /**
     * Represents the attribute readOnly.
     */
    public static final String READ_ONLY = "readOnly";

    public static final String SOURCE_LOCALE = "sourceLocale";

    public static final String SUPPORTED_EXTENSIONS = "supportedExtensions";

    public static final String SUPPORTED_IMPORT_TYPES = "supportedImportTypes";

    public static final String TARGET_LOCALE = "targetLocale";

    public static final String TARGET_LOCALES = "targetLocales";

    public static final String TEST_MODE = "testMode";

    public static final String TEST_NAME = "testName";

    public static final String TEST_SUCCESS = "testSuccess";

    public static final String TU_IMPORT_OPTIONS = "tuImportOptions";

    public static final String VALUE = "value";

    public static final String WFA_URL = "wfaUrl";

    private PcGlossaryConstants() {
    }
}
