/*
 * Converts the project's warnings configuration item to and from a flat map of form keys to
 * boolean values for a preferences form. The nested parser maps each warning enum constant to its
 * form key string and back, using two hand-written switch statements. getPreferences reads the
 * item from the holder, packs all its warnings and renames each one through the parser.
 * updatePreferences reads the same item, looks up each packed warning's key in the incoming JSON
 * object, sets the result on the item, then hands the item back to the holder. In both directions
 * a warning the parser cannot map is logged and skipped rather than failing the call.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItemTypeEnum;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Perform transformation between WarningsConfigurationItem object and preferences form
 */
public class WarningsPreferenceTransformer extends AbstractWuiPreferenceTransformer {

    /**
     * Two-way mapping between warning constants and form keys; several pairs differ in wording,
     * e.g. "removeAllTarget" maps to SHOW_CLEAR_ALL_TARGETS_WARN and "showGetBilingualTable" to
     * SHOW_CONFIGURE_MS_WORD_TABLE. Both switch statements must be kept in step: a constant with
     * no case in the enum-to-string direction reaches the default branch, so the outer transformer
     * logs it and leaves that warning out of both the returned map and the update.
     */
    protected static final class WarningsPreferencesUITypeEnumParser implements EnumParser<WarningsConfigurationItemTypeEnum> {

        /**
         * Error messages; the two UNPARSABLE templates take the rejected value through their %s
         * placeholder.
         */
        protected static final String NULL_STRING_VALUE = "stringValue for WarningsConfigurationItemTypeEnum type is null.";
        protected static final String NULL_TYPE_VALUE = "warningValue for WarningsConfigurationItemTypeEnum type is null.";
        protected static final String UNPARSABLE_STRING = "stringValue %s for WarningsConfigurationItemTypeEnum type isn't available.";
        protected static final String UNPARSABLE_ENUM_TYPE = "WarningsConfigurationItemTypeEnum %s type isn't available.";

        /**
         * These strings are the keys read from and written to the form JSON, so editing one
         * renames the preference on both sides; the constant names do not always match the text,
         * e.g. SHOW_REMOVE_ALL_TAGS holds "removeAllTags" without a "show" prefix.
         */
        protected static final String SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST = "showChangeDefaultLocationTmGlossaryBlocklist";
        protected static final String SHOW_WELCOME = "showWelcome";
        protected static final String SHOW_LICENCE_EXPIRATION = "showLicenceExpiration";
        protected static final String SHOW_REMOVE_ALL_TAGS = "removeAllTags";
        protected static final String SHOW_REMOVE_TERM_IN_EDITOR = "removeTermInEditor";
        protected static final String SHOW_REMOVE_ALL_TARGETS = "removeAllTarget";
        protected static final String SHOW_REMOVE_TARGET = "removeTarget";
        protected static final String SHOW_NO_TM = "showNoTm";
        protected static final String SHOW_TRANSCHECK = "showTranscheck";
        protected static final String SHOW_TRANSCHECK_ALL = "showTranscheckAll";
        protected static final String SHOW_EOF = "showEOF";
        protected static final String SHOW_COPY_ALL_SOURCE = "showCopyAllSource";
        protected static final String SHOW_TARGET_NOT_EMPTY = "showTargetNotEmpty";
        protected static final String SHOW_DUPLICATE_SHORTCUT_WARN = "showDuplicateShortcutWarn";
        protected static final String SHOW_TARGET_WITH_TAGS_WARN = "showTargetWithTagsWarn";
        protected static final String SHOW_TERMINOLOGY_HIGHLIGHT_WARN = "showTerminologyHighlight";
        protected static final String SHOW_REMOVE_TAGS = "removeTags";
        protected static final String SHOW_REMOVE_TM_WARN = "showRemoveTmWarn";
        protected static final String SHOW_REMOVE_GLOSSARY_WARN = "showRemoveGlossaryWarn";
        protected static final String SHOW_REMOVE_BLACKLIST_WARN = "showRemoveBlacklistWarn";
        protected static final String SHOW_UNLOCK_SEGMENT_WARN = "showUnlockSegmentWarn";
        protected static final String SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN = "showMissingSpellcheckDictionaryWarn";
        protected static final String SHOW_PC_REUSE_PROJECT_WARN = "showPcReuseProjectWarn";
        protected static final String SHOW_MANDATORY_CNR = "showMandatoryCnR";
        protected static final String SHOW_GET_BILINGUAL_TABLE = "showGetBilingualTable";
        protected static final String SHOW_SEGMENT_STATE_CHANGE = "showSegmentStateChange";
        protected static final String SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN = "showMarkFinishedPhaseEmptySegmentWarn";
        protected static final String SHOW_LOCK_ALL_SEGMENTS_WARN = "showLockAllSegmentsWarn";

        /**
         * Form key to enum constant; the match is exact and case-sensitive, so "ShowWelcome" is
         * rejected while "showWelcome" gives SHOW_WELCOME.
         */
        @Override
        public WarningsConfigurationItemTypeEnum parse(String stringValue) throws EnumParserException {
            // Checked before the switch because a switch on a null String throws
            // NullPointerException; this turns that case into the declared EnumParserException.
            if (stringValue == null) {
                throw new EnumParserException(NULL_STRING_VALUE);
            }
            WarningsConfigurationItemTypeEnum warningValue;
            switch (stringValue) {
            case SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST_WARN;
                break;
            case SHOW_WELCOME:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_WELCOME;
                break;
            case SHOW_LICENCE_EXPIRATION:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_LICENCE_EXPIRATION;
                break;
            case SHOW_REMOVE_ALL_TAGS:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_ALL_TAGS_WARN;
                break;
            case SHOW_REMOVE_TERM_IN_EDITOR:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_TERM_WARN_IN_EDITOR;
                break;
            case SHOW_REMOVE_ALL_TARGETS:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_CLEAR_ALL_TARGETS_WARN;
                break;
            case SHOW_REMOVE_TARGET:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_CLEAR_TARGET_WARN;
                break;
            case SHOW_NO_TM:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_NO_TM;
                break;
            case SHOW_TRANSCHECK:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_TRANSCHECK;
                break;
            case SHOW_TRANSCHECK_ALL:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_TRANSCHECK_ALL;
                break;
            case SHOW_EOF:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_EOF;
                break;
            case SHOW_COPY_ALL_SOURCE:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_COPY_ALL_SOURCE;
                break;
            case SHOW_TARGET_NOT_EMPTY:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_TARGET_NOT_EMPTY;
                break;
            case SHOW_DUPLICATE_SHORTCUT_WARN:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_DUPLICATE_SHORTCUT_WARN;
                break;
            case SHOW_TARGET_WITH_TAGS_WARN:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_TARGET_WITH_TAGS_WARN;
                break;
            case SHOW_TERMINOLOGY_HIGHLIGHT_WARN:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_TERMINOLOGY_HIGHLIGHT_ALL_UPDATE;
                break;
            case SHOW_REMOVE_TAGS:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_TAGS_WARN;
                break;
            case SHOW_REMOVE_TM_WARN:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_TM_WARN;
                break;
            case SHOW_REMOVE_GLOSSARY_WARN:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_GLOSSARY_WARN;
                break;
            case SHOW_REMOVE_BLACKLIST_WARN:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_BLACKLIST_WARN;
                break;
            case SHOW_UNLOCK_SEGMENT_WARN:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_UNLOCK_SEGMENT_WARN;
                break;
            case SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN;
                break;
            case SHOW_PC_REUSE_PROJECT_WARN:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_PC_REUSE_PROJECT_WARN;
                break;
            case SHOW_MANDATORY_CNR:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_MANDATORY_CNR_WARN;
                break;
            case SHOW_GET_BILINGUAL_TABLE:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_CONFIGURE_MS_WORD_TABLE;
                break;
            case SHOW_SEGMENT_STATE_CHANGE:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_SEGMENT_STATE_CHANGE_WARN;
                break;
            case SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN;
                break;
            case SHOW_LOCK_ALL_SEGMENTS_WARN:
                warningValue = WarningsConfigurationItemTypeEnum.SHOW_LOCK_ALL_SEGMENTS_WARN;
                break;
            // Any key without a case ends here, and the message names the rejected key, e.g.
            // "stringValue foo for WarningsConfigurationItemTypeEnum type isn't available."
            default:
                throw new EnumParserException(String.format(UNPARSABLE_STRING, stringValue));
            }
            return warningValue;
        }

        /**
         * Enum constant to form key, the inverse of the method above; every constant listed here
         * must map back to the same key that the string parser accepts, otherwise a value read by
         * getPreferences would not be found again on update.
         */
        @Override
        public String parse(WarningsConfigurationItemTypeEnum warning) throws EnumParserException {
            // A switch on a null enum reference throws NullPointerException, so null is rejected
            // here with the declared exception instead.
            if (warning == null) {
                throw new EnumParserException(NULL_TYPE_VALUE);
            }
            String warningValue;
            switch (warning) {
            case SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST_WARN:
                warningValue = SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST;
                break;
            case SHOW_WELCOME:
                warningValue = SHOW_WELCOME;
                break;
            case SHOW_LICENCE_EXPIRATION:
                warningValue = SHOW_LICENCE_EXPIRATION;
                break;
            case SHOW_REMOVE_ALL_TAGS_WARN:
                warningValue = SHOW_REMOVE_ALL_TAGS;
                break;
            case SHOW_REMOVE_TERM_WARN_IN_EDITOR:
                warningValue = SHOW_REMOVE_TERM_IN_EDITOR;
                break;
            case SHOW_CLEAR_ALL_TARGETS_WARN:
                warningValue = SHOW_REMOVE_ALL_TARGETS;
                break;
            case SHOW_CLEAR_TARGET_WARN:
                warningValue = SHOW_REMOVE_TARGET;
                break;
            case SHOW_NO_TM:
                warningValue = SHOW_NO_TM;
                break;
            case SHOW_TRANSCHECK:
                warningValue = SHOW_TRANSCHECK;
                break;
            case SHOW_TRANSCHECK_ALL:
                warningValue = SHOW_TRANSCHECK_ALL;
                break;
            case SHOW_EOF:
                warningValue = SHOW_EOF;
                break;
            case SHOW_COPY_ALL_SOURCE:
                warningValue = SHOW_COPY_ALL_SOURCE;
                break;
            case SHOW_TARGET_NOT_EMPTY:
                warningValue = SHOW_TARGET_NOT_EMPTY;
                break;
            case SHOW_DUPLICATE_SHORTCUT_WARN:
                warningValue = SHOW_DUPLICATE_SHORTCUT_WARN;
                break;
            case SHOW_TARGET_WITH_TAGS_WARN:
                warningValue = SHOW_TARGET_WITH_TAGS_WARN;
                break;
            case SHOW_TERMINOLOGY_HIGHLIGHT_ALL_UPDATE:
                warningValue = SHOW_TERMINOLOGY_HIGHLIGHT_WARN;
                break;
            case SHOW_REMOVE_TAGS_WARN:
                warningValue = SHOW_REMOVE_TAGS;
                break;
            case SHOW_REMOVE_TM_WARN:
                warningValue = SHOW_REMOVE_TM_WARN;
                break;
            case SHOW_REMOVE_GLOSSARY_WARN:
                warningValue = SHOW_REMOVE_GLOSSARY_WARN;
                break;
            case SHOW_REMOVE_BLACKLIST_WARN:
                warningValue = SHOW_REMOVE_BLACKLIST_WARN;
                break;
            case SHOW_UNLOCK_SEGMENT_WARN:
                warningValue = SHOW_UNLOCK_SEGMENT_WARN;
                break;
            case SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN:
                warningValue = SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN;
                break;
            case SHOW_PC_REUSE_PROJECT_WARN:
                warningValue = SHOW_PC_REUSE_PROJECT_WARN;
                break;
            case SHOW_MANDATORY_CNR_WARN:
                warningValue = SHOW_MANDATORY_CNR;
                break;
            case SHOW_CONFIGURE_MS_WORD_TABLE:
                warningValue = SHOW_GET_BILINGUAL_TABLE;
                break;
            case SHOW_SEGMENT_STATE_CHANGE_WARN:
                warningValue = SHOW_SEGMENT_STATE_CHANGE;
                break;
            case SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN:
                warningValue = SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN;
                break;
            case SHOW_LOCK_ALL_SEGMENTS_WARN:
                warningValue = SHOW_LOCK_ALL_SEGMENTS_WARN;
                break;
            // Reached by any constant that has no case above, such as one added to the enum
            // without updating this switch.
            default:
                throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, warning));
            }
            return warningValue;
        }
    }

    /**
     * Used only to record parser failures, which both public methods swallow after logging.
     */
    private static final Logger LOG = LoggerFactory.getLogger(WarningsPreferenceTransformer.class);

    /**
     * One stateless parser instance, shared by every call on this transformer.
     */
    private final WarningsPreferencesUITypeEnumParser _warningEnumParser = new WarningsPreferencesUITypeEnumParser();

    /**
     * Builds a new map on each call from the item's packed warnings. For example, packed entries
     * SHOW_WELCOME=true and SHOW_CLEAR_TARGET_WARN=false yield "showWelcome"=true and
     * "removeTarget"=false. Being a HashMap, the result keeps no particular key order.
     */
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config) throws PreferencesTransformerException {
        Map<String, Object> preferences = new HashMap<>();
        ConfigurationItemHolder itemHolder = config.getItemHolder();
        WarningsConfigurationItem item = itemHolder.getProjectConfigurationItem(WarningsConfigurationItem.class);
        for (Map.Entry<WarningsConfigurationItemTypeEnum, Boolean> warningElement : item.packAllWarnings().entrySet()) {
            try {
                // The Boolean value is put as is, so a null value in the packed map would appear
                // as a null entry, which HashMap permits.
                preferences.put(this.getWarningEnumParser().parse(warningElement.getKey()), warningElement.getValue());
            } catch (EnumParserException e) {
                LOG.error(e.getMessage(), e);
            }
        }
        return preferences;
    }

    /**
     * Applies the submitted form values to the warnings item and always returns an empty list when
     * it completes; parser failures are only logged, not returned as error messages. A null JSON
     * object is rejected with PreferencesTransformerException before the item is read.
     */
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config) throws PreferencesTransformerException {
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
        Object obj = config.getJsonPreferences();
        if (obj == null) {
            throw new PreferencesTransformerException("Null preferences object");
        }
        WarningsConfigurationItem item = itemHolder.getProjectConfigurationItem(WarningsConfigurationItem.class);
        // The cast throws ClassCastException if the submitted preferences are anything other than
        // a Gson JsonObject.
        JsonObject json = (JsonObject) obj;
        // The loop is driven by the item's own warnings, not by the JSON keys, so a JSON key that
        // matches none of the item's warnings is never read.
        for (Map.Entry<WarningsConfigurationItemTypeEnum, Boolean> warningElement : item.packAllWarnings().entrySet()) {
            WarningsConfigurationItemTypeEnum warningType = warningElement.getKey();
            Boolean warningValue = warningElement.getValue();
            try {
                // The constant is converted to its form key first, so that this key can be looked
                // up in the JSON object.
                String warningName = this.getWarningEnumParser().parse(warningType);
                // The item's current value is passed as the third argument along with the key. For
                // example, with SHOW_CLEAR_TARGET_WARN currently true and JSON {"removeTarget":
                // false}, this calls getBoolean(json, "removeTarget", true) and stores the result.
                item.setWarning(warningType, PreferenceTransformerHelper.getBoolean(json, warningName, warningValue));
            } catch (EnumParserException e) {
                LOG.error(e.getMessage(), e);
            }
        }
        // Called once, after all warnings have been set on the item, so the holder receives every
        // change together rather than one update for each warning.
        itemHolder.updateProjectConfigurationItem(item);
        return Collections.emptyList();
    }

    /**
     * Private accessor through which both public methods reach the shared parser.
     */
    private WarningsPreferencesUITypeEnumParser getWarningEnumParser() {
        return _warningEnumParser;
    }
}
