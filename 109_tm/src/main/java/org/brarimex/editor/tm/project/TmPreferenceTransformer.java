/*
 * Moves translation-memory options between the project's TmOptionsConfigurationItem and a flat
 * key-value preference form. getPreferences reads the item into a map under the string keys
 * declared here and adds a fixed table of copy-source choices; updatePreferences reads the same
 * keys from a JSON object, writes each value back onto the item and then hands the item to the
 * holder. Copy-source values cross between the store enum and preference option strings through
 * CopySourcePreferencesOptionUtils.
 */
package org.brarimex.editor.tm.project;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.copysource.CopySourcePreferencesEnum;
import org.brarimex.editor.tm.copysource.CopySourcePreferencesOptionUtils;
import org.brarimex.editor.tm.services.AnalyzeByOption;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TuUpdateOption;

public class TmPreferenceTransformer extends AbstractSinglePreferenceTransformer {

    private static final Log LOG = LogFactory.getLog(TmPreferenceTransformer.class);

    /**
     * These key names are used both in the outgoing map and in the incoming JSON; renaming one on
     * a single side breaks the round trip.
     */
    private static final String MAX_RESULT_SIZE = "maxResultSize";

    protected static final String ANALYZE_BY = "analyzeBy";

    protected static final String CALCULATE_INTERNAL_FUZZY = "calculateInternalFuzzy";

    protected static final String COPY_SOURCE_NO_MATCH_OPTIONS = "copySourceNoMatchOptions";

    /**
     * One row per copy-source choice, each row holding the option string and then the display
     * text, in rank order; filled once by the static block below and never read by
     * updatePreferences.
     */
    protected static final String[][] COPY_SOURCE_NO_TARGET_MATCH_OPTIONS;

    protected static final String COPY_SOURCE_OPTION = "copySourceOption";

    protected static final String COPY_SRC_NO_MATCH = "copySrcNoMatch";

    protected static final String EDIT_EXIST_TU = "editExistTU";

    protected static final String FUZZY_TRASHOLD = "fuzzyTrashold";

    protected static final String INCLUDE_FUZZY_AS_TM = "includeFuzzyAsTm";

    protected static final String INTERNAL_FUZZY_VALUE = "internalFuzzyValue";

    protected static final String WRITE_EXACT_MATCHES = "writeExactMatches";

    protected static final String WRITE_UNEDITED_AUTOPROPAGATED_FUZZY = "writeUneditedAutopropagatedFuzzy";

    protected static final String WRITE_UNEDITED_FUZZY = "writeUneditedFuzzy";

    protected static final String WRITE_UNEDITED_MT = "writeUneditedMt";

    static {
        CopySourcePreferencesEnum[] sortedCopySourceOptions = CopySourcePreferencesEnum.sortedValues();
        // With the ranks from CopySourcePreferencesEnum, row 0 is COPY_ALL with the display text
        // of TEXT_PLAC, and row 1 is COPY_SOURCE with the display text of TEXT.
        COPY_SOURCE_NO_TARGET_MATCH_OPTIONS = new String[sortedCopySourceOptions.length][2];
        for (int i = 0; i < COPY_SOURCE_NO_TARGET_MATCH_OPTIONS.length; i++) {
            CopySourcePreferencesEnum copySourceOption = sortedCopySourceOptions[i];
            COPY_SOURCE_NO_TARGET_MATCH_OPTIONS[i] = new String[] { copySourceOption.getOption(),
                    copySourceOption.getDisplayText() };
        }
    }

    /**
     * Builds a new map on each call; throws when the holder has no TM options item, and otherwise
     * copies each setting, turning enum values into their strings.
     */
    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> tmOptions = new HashMap<String, Object>();
        ConfigurationItemHolder itemHolder = config.getItemHolder();
        TmOptionsConfigurationItem tmOptionsItem = (TmOptionsConfigurationItem) itemHolder
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        if (tmOptionsItem == null) {
            throw new PreferencesTransformerException("No TmItem found");
        }
        // The choice table is sent alongside the selected option, under its own key.
        tmOptions.put(COPY_SOURCE_NO_MATCH_OPTIONS, COPY_SOURCE_NO_TARGET_MATCH_OPTIONS);
        tmOptions.put(FUZZY_TRASHOLD, tmOptionsItem.getFuzzyTreshold());
        tmOptions.put(ANALYZE_BY, tmOptionsItem.getAnalyzeBy().getValue());
        tmOptions.put(CALCULATE_INTERNAL_FUZZY, tmOptionsItem.isCalculateInternalFuzzy());
        tmOptions.put(INTERNAL_FUZZY_VALUE, tmOptionsItem.getInternalFuzzyValue());
        tmOptions.put(INCLUDE_FUZZY_AS_TM, tmOptionsItem.isIncludeInternalMatchesAsTmMatches());
        tmOptions.put(COPY_SRC_NO_MATCH, tmOptionsItem.isCopySourceOnNoMatch());
        // The stored option goes through the preference enum to its option string, e.g. store TEXT
        // becomes "COPY_SOURCE".
        tmOptions.put(COPY_SOURCE_OPTION,
                CopySourcePreferencesOptionUtils.convertToPrefCopySource(tmOptionsItem.getCopySourceOption())
                        .getOption());
        tmOptions.put(EDIT_EXIST_TU, tmOptionsItem.getTuUpdateOption().getValue());
        tmOptions.put(WRITE_UNEDITED_FUZZY, tmOptionsItem.isWriteUneditedFuzzy());
        // The key writeExactMatches carries the unedited-exact-matches flag.
        tmOptions.put(WRITE_EXACT_MATCHES, tmOptionsItem.isWriteUneditedExactMatches());
        tmOptions.put(WRITE_UNEDITED_AUTOPROPAGATED_FUZZY, tmOptionsItem.isWriteUneditedAutopropagatedFuzzy());
        tmOptions.put(WRITE_UNEDITED_MT, tmOptionsItem.isWriteUneditedMt());
        tmOptions.put(MAX_RESULT_SIZE, tmOptionsItem.getMaxResultSize());
        return tmOptions;
    }

    /**
     * Each field is read with the item's current value as fallback, so a key absent from the JSON
     * leaves that field unchanged; the fields are changed in place on the item fetched from the
     * holder.
     */
    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
        Object obj = config.getJsonPreferences();
        TmOptionsConfigurationItem tmOptionsItem = (TmOptionsConfigurationItem) itemHolder
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        if (tmOptionsItem == null) {
            throw new PreferencesTransformerException("No TmItem found");
        }
        // The preferences must be a Gson JsonObject; any other type throws ClassCastException
        // here, before any field changes.
        JsonObject jsonPreferences = (JsonObject) obj;
        int intValue = PreferenceTransformerHelper.getIntFromJsonPreferences(jsonPreferences, FUZZY_TRASHOLD,
                tmOptionsItem.getFuzzyTreshold());
        tmOptionsItem.setFuzzyTreshold(intValue);

        String stringValue = PreferenceTransformerHelper.getStringFromJsonPreferences(jsonPreferences, ANALYZE_BY,
                tmOptionsItem.getAnalyzeBy().getValue());
        // When decode yields null the problem is only logged, the previous value stays, and no
        // error reaches the returned list.
        AnalyzeByOption analyzeByOption = AnalyzeByOption.decode(stringValue);
        if (analyzeByOption != null) {
            tmOptionsItem.setAnalyzeBy(analyzeByOption);
        } else {
            LOG.error("Bad value for field " + ANALYZE_BY);
        }

        boolean booleanValue = PreferenceTransformerHelper.getBooleanFromJsonPreferences(jsonPreferences,
                CALCULATE_INTERNAL_FUZZY, tmOptionsItem.isCalculateInternalFuzzy());
        tmOptionsItem.setCalculateInternalFuzzy(booleanValue);

        intValue = PreferenceTransformerHelper.getIntFromJsonPreferences(jsonPreferences, INTERNAL_FUZZY_VALUE,
                tmOptionsItem.getInternalFuzzyValue());
        tmOptionsItem.setInternalFuzzyValue(intValue);
        booleanValue = PreferenceTransformerHelper.getBooleanFromJsonPreferences(jsonPreferences, INCLUDE_FUZZY_AS_TM,
                tmOptionsItem.isIncludeInternalMatchesAsTmMatches());
        tmOptionsItem.setIncludeInternalMatchesAsTmMatches(booleanValue);

        booleanValue = PreferenceTransformerHelper.getBooleanFromJsonPreferences(jsonPreferences, COPY_SRC_NO_MATCH,
                tmOptionsItem.isCopySourceOnNoMatch());
        tmOptionsItem.setCopySourceOnNoMatch(booleanValue);

        // The fallback must be an option string, so the current store value is first converted to
        // its preference form, e.g. TEXT_PLAC becomes "COPY_ALL".
        String defaultCopySourceStoreOptionValue = CopySourcePreferencesOptionUtils
                .convertToPrefCopySource(tmOptionsItem.getCopySourceOption()).getOption();
        stringValue = PreferenceTransformerHelper.getStringFromJsonPreferences(jsonPreferences, COPY_SOURCE_OPTION,
                defaultCopySourceStoreOptionValue);
        // An unknown option string throws IllegalArgumentException here; the fields set above are
        // then already changed on the item, but updateProjectConfigurationItem is never reached.
        CopySourcePreferencesEnum copySourcePreferencesOption = CopySourcePreferencesEnum.parse(stringValue);
        tmOptionsItem.setCopySourceOption(CopySourcePreferencesOptionUtils.convertToStoreCopySource(copySourcePreferencesOption));

        // Falls back to the current option's value string when the key is absent.
        stringValue = PreferenceTransformerHelper.getStringFromJsonPreferences(jsonPreferences, EDIT_EXIST_TU,
                tmOptionsItem.getTuUpdateOption().getValue());
        tmOptionsItem.setTuUpdateOption(TuUpdateOption.decode(stringValue));

        booleanValue = PreferenceTransformerHelper.getBooleanFromJsonPreferences(jsonPreferences, WRITE_UNEDITED_FUZZY,
                tmOptionsItem.isWriteUneditedFuzzy());
        tmOptionsItem.setWriteUneditedFuzzy(booleanValue);

        booleanValue = PreferenceTransformerHelper.getBooleanFromJsonPreferences(jsonPreferences, WRITE_EXACT_MATCHES,
                tmOptionsItem.isWriteUneditedExactMatches());
        tmOptionsItem.setWriteUneditedExactMatches(booleanValue);

        booleanValue = PreferenceTransformerHelper.getBooleanFromJsonPreferences(jsonPreferences, WRITE_UNEDITED_MT,
                tmOptionsItem.isWriteUneditedMt());
        tmOptionsItem.setWriteUneditedMt(booleanValue);

        booleanValue = PreferenceTransformerHelper.getBooleanFromJsonPreferences(jsonPreferences,
                WRITE_UNEDITED_AUTOPROPAGATED_FUZZY, tmOptionsItem.isWriteUneditedAutopropagatedFuzzy());
        tmOptionsItem.setWriteUneditedAutopropagatedFuzzy(booleanValue);

        // Any integer read is stored as is; no range check is made here.
        intValue = PreferenceTransformerHelper.getIntFromJsonPreferences(jsonPreferences, MAX_RESULT_SIZE,
                tmOptionsItem.getMaxResultSize());
        tmOptionsItem.setMaxResultSize(intValue);

        // The holder receives the changes only through this call, made after every field has been
        // set.
        itemHolder.updateProjectConfigurationItem(tmOptionsItem);
        // Always returns an empty list, so callers get no per-field errors from this transformer.
        return Collections.emptyList();
    }

}
