/*
 * Error kinds that a TranscheckConfigurationErrors record collects in its list; locales without
 * dictionaries are stored separately there.
 */
package org.brarimex.editor.transcheck.services;

public enum TranscheckConfigurationErrorType {

    MISSING_SPELLCHECK_DICTIONARIES,
    NO_BLACKLIST_SELECTED,
    NO_TERMINOLOGY_SELECTED,
    NO_TESTS_ENABLED,
    SPELLCHECK_NOT_ENABLED,
    BLACKLIST_CHECK_NOT_ENABLED,
    TERMINOLOGY_CHECK_NOT_ENABLED,
    MISTRANSLATION_FILE_DOES_NOT_EXIST
}
