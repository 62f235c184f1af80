/*
 * Converts segment-editing preferences between project configuration items and a flat key/value
 * form used by the web UI. getPreferences reads the editor layout, quotation and placeables items,
 * plus the committed-state and reviewed-state items when present, into a map of flags, separator
 * selections and separator option lists. updatePreferences reads a JSON object with the same keys
 * and writes each value onto those items, passing each item's current value as the helper's
 * fallback argument. It then stores the items back into the holder and, for most preference types,
 * pushes the quotation and capitalization settings into every open editor. The registry service
 * field is only set and cleared through synchronized accessors.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.CommittedSegmentStateOptionsItem;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.QuotationConfigurationItem;
import org.brarimex.editor.preferences.services.items.ReviewedSegmentStateOptionsConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.foundation.locale.Locale;

/**
 * Relies on the base class for getWuiElementHolder and createState, both used when refreshing open
 * editors after an update.
 */
public class SegmentPreferenceTransformer extends AbstractWuiPreferenceTransformer {
    /**
     * Each key below is used both as a map key in getPreferences and as a JSON member name in
     * updatePreferences, so changing one literal changes what is sent to and expected from the UI.
     */
    protected static final String AUTOMATICALLY_LEVERAGE_FIRST_SEGMENT = "automaticallyLeverageFirstSegment";
    protected static final String AUTOMATICALLY_LEVERAGE_NEXT_SEGMENT = "automaticallyLeverageNextSegment";
    protected static final String AUTOMATICALLY_OPEN_LAST_EDITED_SEGMENT = "automaticallyOpenLastEditedSegment";
    protected static final String CAPITALIZE_FIRST_LETTER = "capitalizeFirstLetter";
    protected static final String COMMITTED_EMPTY_SEGMENTS_AS_TRANSLATED = "committedEmptySegmentsAsTranslated";
    protected static final String COMMITTED_SEGMENTS_AS_TRANSLATED = "committedSegmentsAsTranslated";
    protected static final String CURSOR_ON_THE_END = "cursorOnTheEnd";
    /**
     * Carries the quotation item's enable flag, which wuiProcessing applies as the editors'
     * punctuation setting.
     */
    protected static final String ENABLE = "enable";
    protected static final String NON_COMMITTED_SEGMENTS_AS_SIGNED_OFF = "nonCommittedSegmentsAsSignedOff";
    protected static final String SKIP_CONTEXT_MATCH_SEGMENT = "skipContextMatchSegment";
    protected static final String SKIP_EXACT_MATCH_SEGMENT = "skipExactMatchSegment";
    protected static final String SKIP_LOCKED_SEGMENT = "skipLockedSegment";

    /**
     * The string literal, not the constant name, is the key on the wire, and the two differ here.
     */
    protected static final String AUTO_COMPLETE_GROUP_DIGITS = "autoCompleteGroupFourDigitNumbers";

    /**
     * Holds the value string of the selected entry from the decimal separator option list, not the
     * separator character stored on the item.
     */
    protected static final String SELECTED_DECIMAL_SEPARATOR = "autoCompleteDecimalSeparator";

    protected static final String AUTO_COMPLETE_DECIMAL_SEPARATOR_OPTIONS = "autoCompleteDecimalSeparatorOptions";
    protected static final String SELECTED_GROUP_SEPARATOR = "autoCompleteGroupSeparator";
    protected static final String AUTO_COMPLETE_GROUP_SEPARATOR_OPTIONS = "autoCompleteGroupSeparatorOptions";

    /**
     * The literal must match the key clients send exactly, whatever its spelling.
     */
    protected static final String AUTO_COMPLETE_CUSTOM_LOCALIZED_SEPARATORS = "autoCompleteCustomLoclizedSeparators";

    protected static final String COPY_SOURCE_NUMBER_CONVERSIONS = "copySourceNumberConversions";

    /**
     * Filled once in the static block with one map per enum constant, each holding a display and a
     * value entry. The same list instance goes into every map that getPreferences returns, so any
     * change a caller makes to it shows up in later responses.
     */
    protected static final List<Object> GROUPING_SEPARATOR_OPTIONS = new ArrayList<>();
    /**
     * Assigned in the static block rather than inline, so it stays unset until that block runs.
     */
    protected static final List<Object> DECIMAL_SEPARATOR_OPTIONS;

    protected static final String DISPLAY = "display";
    private static final String VALUE = "value";

    static {
        // Entries follow the enum's declaration order, which sets the order in which the options
        // are listed.
        for (GroupingSeparatorUIPreferenceType groupingSeparator : GroupingSeparatorUIPreferenceType.values()) {
            Map<String, Object> groupingSeparatorItem = new HashMap<>();
            groupingSeparatorItem.put(DISPLAY, groupingSeparator.getDisplayName());
            groupingSeparatorItem.put(VALUE, groupingSeparator.getValue());
            GROUPING_SEPARATOR_OPTIONS.add(groupingSeparatorItem);
        }

        DECIMAL_SEPARATOR_OPTIONS = new ArrayList<>();
        for (DecimalSeparatorUIPreferenceType decimalSperatorOption : DecimalSeparatorUIPreferenceType.values()) {
            Map<String, Object> decimalSeparatorItem = new HashMap<>();
            decimalSeparatorItem.put(DISPLAY, decimalSperatorOption.getDisplayName());
            decimalSeparatorItem.put(VALUE, decimalSperatorOption.getValue());
            DECIMAL_SEPARATOR_OPTIONS.add(decimalSeparatorItem);
        }
    }

    /**
     * Read and written only through the synchronized accessors below, so a thread reading it sees
     * the latest value set by add or remove.
     */
    private XliffRegistryService _xliffRegistryService;

    /**
     * Builds a new map on each call; the three items read first are dereferenced without a null
     * check, so the holder must supply them.
     */
    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        final ConfigurationItemHolder itemHolder = config.getItemHolder();
        final EditorLayoutConfigurationItem editorItem = itemHolder
                .getProjectConfigurationItem(EditorLayoutConfigurationItem.class);

        final Map<String, Object> preferences = new HashMap<>();
        preferences.put(AUTOMATICALLY_LEVERAGE_FIRST_SEGMENT, editorItem.isAutomaticallyLeverageFirstSegment());
        preferences.put(AUTOMATICALLY_LEVERAGE_NEXT_SEGMENT, editorItem.isAutomaticallyLeverageNextSegment());
        preferences.put(SKIP_CONTEXT_MATCH_SEGMENT, editorItem.isSkipContextMatchSegment());
        preferences.put(SKIP_EXACT_MATCH_SEGMENT, editorItem.isSkipExactMatchSegment());
        preferences.put(SKIP_LOCKED_SEGMENT, editorItem.isSkipLockedSegment());
        preferences.put(AUTOMATICALLY_OPEN_LAST_EDITED_SEGMENT, editorItem.isAutomaticallyOpenLastEditedSegment());
        preferences.put(CURSOR_ON_THE_END, editorItem.isCursorOnTheEnd());
        preferences.put(AUTO_COMPLETE_GROUP_DIGITS, editorItem.isAutoCompleteGroupFourDigitNumbers());
        preferences.put(AUTO_COMPLETE_CUSTOM_LOCALIZED_SEPARATORS, editorItem.isCustomLocalizedSeparators());
        // The option list and the selected value are sent together. The selected value is the
        // getValue of the enum constant converted from the stored separator, so it equals the
        // value entry of one option in the list.
        preferences.put(AUTO_COMPLETE_DECIMAL_SEPARATOR_OPTIONS, DECIMAL_SEPARATOR_OPTIONS);
        // Example: a stored decimal separator is converted to its UI enum constant, and that
        // constant's value string, not the raw separator, is what the map carries.
        preferences.put(SELECTED_DECIMAL_SEPARATOR,
                DecimalSeparatorUIPreferenceTypeUtils
                        .convertToDecimalSeparatorUIPreferenceType(editorItem.getAutoCompleteDecimalSeparator())
                        .getValue());
        preferences.put(AUTO_COMPLETE_GROUP_SEPARATOR_OPTIONS, GROUPING_SEPARATOR_OPTIONS);
        preferences.put(SELECTED_GROUP_SEPARATOR,
                GroupingSeparatorUIPreferenceTypeUtils
                        .convertToGroupingSeparatorUIPreferenceType(editorItem.getAutoCompleteGroupSeparator())
                        .getValue());
        preferences.put(COPY_SOURCE_NUMBER_CONVERSIONS, editorItem.isCopySourceNumberConversions());

        final QuotationConfigurationItem quotationItem = itemHolder
                .getProjectConfigurationItem(QuotationConfigurationItem.class);
        preferences.put(ENABLE, quotationItem.isEnable());

        final PlaceablesProjectConfigurationItem placeablesItem = itemHolder
                .getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class);
        preferences.put(CAPITALIZE_FIRST_LETTER, placeablesItem.isCapitalizeFirstLetter());

        // This item and the reviewed-state item are optional. When the holder returns null, their
        // keys are left out of the map instead of being sent with default values.
        final CommittedSegmentStateOptionsItem committedSegmentTranslatedStateItem = itemHolder
                .getProjectConfigurationItem(CommittedSegmentStateOptionsItem.class);
        if (committedSegmentTranslatedStateItem != null) {
            preferences.put(COMMITTED_SEGMENTS_AS_TRANSLATED,
                    committedSegmentTranslatedStateItem.isMarkCommitedSegmentsAsTranslated());
            preferences.put(COMMITTED_EMPTY_SEGMENTS_AS_TRANSLATED,
                    committedSegmentTranslatedStateItem.isMarkEmptySegmentsAsTranslated());
        }

        final ReviewedSegmentStateOptionsConfigurationItem reviewedSegmentStateOptionsItem = itemHolder
                .getProjectConfigurationItem(ReviewedSegmentStateOptionsConfigurationItem.class);
        if (reviewedSegmentStateOptionsItem != null) {
            preferences.put(NON_COMMITTED_SEGMENTS_AS_SIGNED_OFF,
                    reviewedSegmentStateOptionsItem.isMarkAsSignedOffOnNextSegmentWithoutCommit());
        }

        return preferences;
    }

    /**
     * Each item is read, changed in place, then written back. Keys missing from the JSON leave the
     * item's fields at whatever the helper returns for the current-value fallback.
     */
    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        final UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
        final Object obj = config.getJsonPreferences();
        final PreferencesType type = config.getType();

        // Checked before the cast below. A non-null object that is not a JsonObject fails at the
        // cast with a ClassCastException instead.
        if (obj == null) {
            throw new PreferencesTransformerException("Null preferences object");
        }

        EditorLayoutConfigurationItem editorLayoutItem = itemHolder
                .getProjectConfigurationItem(EditorLayoutConfigurationItem.class);
        QuotationConfigurationItem quotationItem = itemHolder
                .getProjectConfigurationItem(QuotationConfigurationItem.class);
        PlaceablesProjectConfigurationItem placeableItem = itemHolder
                .getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class);

        final JsonObject json = (JsonObject) obj;

        // The populate calls only change the fetched item objects. Nothing reaches the holder
        // until the update calls that follow.
        populateEditorLayoutConfigurationItem(editorLayoutItem, json);
        populateQuotationConfigurationItem(quotationItem, json);
        populatePlaceablesProjectConfigurationItem(placeableItem, json);

        // The three mandatory items are stored before the optional ones are fetched, so a failure
        // while handling the optional items leaves these already updated.
        itemHolder.updateProjectConfigurationItem(editorLayoutItem);
        itemHolder.updateProjectConfigurationItem(quotationItem);
        itemHolder.updateProjectConfigurationItem(placeableItem);

        // Fetched only after the mandatory items are stored. When the holder has no such item, its
        // JSON keys are ignored without error.
        final CommittedSegmentStateOptionsItem committedSegmentTranslatedStateItem = itemHolder
                .getProjectConfigurationItem(CommittedSegmentStateOptionsItem.class);
        if (committedSegmentTranslatedStateItem != null) {
            populateCommittedSegmentTranslatedStateItem(committedSegmentTranslatedStateItem, json);

            itemHolder.updateProjectConfigurationItem(committedSegmentTranslatedStateItem);
        }

        final ReviewedSegmentStateOptionsConfigurationItem reviewedSegmentStateOptionsItem = itemHolder
                .getProjectConfigurationItem(ReviewedSegmentStateOptionsConfigurationItem.class);
        if (reviewedSegmentStateOptionsItem != null) {
            populateReviewedSegmentStateOptionsItem(json, reviewedSegmentStateOptionsItem);

            itemHolder.updateProjectConfigurationItem(reviewedSegmentStateOptionsItem);
        }

        // Open editors are refreshed only for preference types other than factory and dummy.
        if (PreferencesType.FACTORY != type && PreferencesType.DUMMY != type) {
            // Uses the same in-memory quotation and placeables objects that were just stored, so
            // the editors get the values that were written.
            wuiProcessing(quotationItem, placeableItem);
        }

        // No per-key errors are reported. Failures surface only as the exception thrown above or
        // as exceptions from the helpers.
        return Collections.emptyList();
    }

    private synchronized XliffRegistryService getXliffRegistryService() {
        return _xliffRegistryService;
    }

    /**
     * Example: if the JSON lacks committedSegmentsAsTranslated, the item's current
     * mark-as-translated value is passed as the fallback, and the same applies to the
     * empty-segments key.
     */
    private void populateCommittedSegmentTranslatedStateItem(
            final CommittedSegmentStateOptionsItem committedSegmentTranslatedStateItem, final JsonObject jsonObj) {
        committedSegmentTranslatedStateItem.setMarkCommitedSegmentsAsTranslated(PreferenceTransformerHelper.getBoolean(
                jsonObj, COMMITTED_SEGMENTS_AS_TRANSLATED,
                committedSegmentTranslatedStateItem.isMarkCommitedSegmentsAsTranslated()));
        committedSegmentTranslatedStateItem.setMarkEmptySegmentsAsTranslated(PreferenceTransformerHelper.getBoolean(
                jsonObj, COMMITTED_EMPTY_SEGMENTS_AS_TRANSLATED,
                committedSegmentTranslatedStateItem.isMarkEmptySegmentsAsTranslated()));
    }

    /**
     * Covers the boolean flags and both number separators. Each flag is read with the item's
     * current value as its fallback.
     */
    private void populateEditorLayoutConfigurationItem(final EditorLayoutConfigurationItem item,
            final JsonObject json) {
        item.setAutomaticallyLeverageFirstSegment(PreferenceTransformerHelper.getBoolean(json,
                AUTOMATICALLY_LEVERAGE_FIRST_SEGMENT, item.isAutomaticallyLeverageFirstSegment()));
        item.setAutomaticallyLeverageNextSegment(PreferenceTransformerHelper.getBoolean(json,
                AUTOMATICALLY_LEVERAGE_NEXT_SEGMENT, item.isAutomaticallyLeverageNextSegment()));
        item.setSkipContextMatchSegment(PreferenceTransformerHelper.getBoolean(json, SKIP_CONTEXT_MATCH_SEGMENT,
                item.isSkipContextMatchSegment()));
        item.setSkipExactMatchSegment(
                PreferenceTransformerHelper.getBoolean(json, SKIP_EXACT_MATCH_SEGMENT, item.isSkipExactMatchSegment()));
        item.setSkipLockedSegment(
                PreferenceTransformerHelper.getBoolean(json, SKIP_LOCKED_SEGMENT, item.isSkipLockedSegment()));
        item.setAutomaticallyOpenLastEditedSegment(PreferenceTransformerHelper.getBoolean(json,
                AUTOMATICALLY_OPEN_LAST_EDITED_SEGMENT, item.isAutomaticallyOpenLastEditedSegment()));
        item.setCursorOnTheEnd(PreferenceTransformerHelper.getBoolean(json, CURSOR_ON_THE_END, item.isCursorOnTheEnd()));
        item.setAutoCompleteGroupFourDigitNumbers(PreferenceTransformerHelper.getBoolean(json, AUTO_COMPLETE_GROUP_DIGITS,
                item.isAutoCompleteGroupFourDigitNumbers()));
        item.setCustomLocalizedSeparators(
                PreferenceTransformerHelper.getBoolean(json, AUTO_COMPLETE_CUSTOM_LOCALIZED_SEPARATORS, item.isCustomLocalizedSeparators()));

        // The stored decimal separator is turned into its UI value string and used as the
        // fallback. The chosen string is then parsed back into a UI type and converted to a
        // separator. With no JSON key, the stored separator makes a round trip through the UI
        // enum.
        String decSepPrefType = DecimalSeparatorUIPreferenceTypeUtils
                .convertToDecimalSeparatorUIPreferenceType(item.getAutoCompleteDecimalSeparator())
                .getValue();
        String decimalSeparator = PreferenceTransformerHelper.getString(json, SELECTED_DECIMAL_SEPARATOR, decSepPrefType);
        DecimalSeparatorUIPreferenceType decSepUIType = DecimalSeparatorUIPreferenceType.parse(decimalSeparator);
        item.setAutoCompleteDecimalSeparator(DecimalSeparatorUIPreferenceTypeUtils.convertToDecimalSeparator(decSepUIType));

        // The grouping separator follows the same round trip as the decimal one, using the
        // grouping enum and its utility class.
        String groupSepPrefType = GroupingSeparatorUIPreferenceTypeUtils
                .convertToGroupingSeparatorUIPreferenceType(item.getAutoCompleteGroupSeparator())
                .getValue();
        String groupingSeparator = PreferenceTransformerHelper.getString(json, SELECTED_GROUP_SEPARATOR, groupSepPrefType);
        GroupingSeparatorUIPreferenceType groupSepUIType = GroupingSeparatorUIPreferenceType.parse(groupingSeparator);
        item.setAutoCompleteGroupSeparator(GroupingSeparatorUIPreferenceTypeUtils.convertToGroupingSeparator(groupSepUIType));

        item.setCopySourceNumberConversions(PreferenceTransformerHelper.getBoolean(json, COPY_SOURCE_NUMBER_CONVERSIONS,
                item.isCopySourceNumberConversions()));
    }

    private void populatePlaceablesProjectConfigurationItem(final PlaceablesProjectConfigurationItem placeableItem,
            final JsonObject jsonObj) {
        placeableItem.setCapitalizeFirstLetter(PreferenceTransformerHelper.getBoolean(jsonObj, CAPITALIZE_FIRST_LETTER,
                placeableItem.isCapitalizeFirstLetter()));
    }

    private void populateQuotationConfigurationItem(final QuotationConfigurationItem quotationItem,
            final JsonObject jsonObj) {
        quotationItem.setEnable(PreferenceTransformerHelper.getBoolean(jsonObj, ENABLE, quotationItem.isEnable()));
    }

    private void populateReviewedSegmentStateOptionsItem(final JsonObject json,
            final ReviewedSegmentStateOptionsConfigurationItem reviewedSegmentStateOptionsItem) {
        reviewedSegmentStateOptionsItem.setMarkAsSignedOffOnNextSegmentWithoutCommit(
                PreferenceTransformerHelper.getBoolean(json, NON_COMMITTED_SEGMENTS_AS_SIGNED_OFF,
                        reviewedSegmentStateOptionsItem.isMarkAsSignedOffOnNextSegmentWithoutCommit()));
    }

    private synchronized void setXliffRegistryService(XliffRegistryService xliffRegistryService) {
        _xliffRegistryService = xliffRegistryService;
    }

    /**
     * Applies only capitalization and punctuation to each open editor, and then rebuilds the UI
     * state once after the loop, not once per editor.
     */
    private void wuiProcessing(final QuotationConfigurationItem quotationItem,
            final PlaceablesProjectConfigurationItem placeableItem) {
        // The editor element comes from the base class's element holder. Each sub-element is one
        // editor with its own target locale.
        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        List<SingleXliffEditor> editors = xliffEditor.getSubElements();

        final boolean quotationEnabled = quotationItem.isEnable();
        for (SingleXliffEditor singleEditor : editors) {
            Locale targetLocale = singleEditor.getTargetLocale();
            // A target locale for which isFarEast is true always gets capitalization off, whatever
            // the placeables preference says. All other locales follow the preference.
            singleEditor.setCapitalizeFirstLetter(
                    targetLocale.isFarEast() ? false : placeableItem.isCapitalizeFirstLetter());
            // setEnablePunctuation reports whether the setting actually changed, and only then is
            // the editor flagged for refresh. The capitalization change above never sets the
            // refresh flag by itself.
            boolean changed = singleEditor.setEnablePunctuation(quotationEnabled);
            if (changed) {
                singleEditor.setRefreshNeeded();
            }
        }
        // Runs even when no editor changed, so the state is rebuilt after every non-factory,
        // non-dummy update.
        createState(xliffEditor);
    }

    /**
     * Replaces any service held before.
     */
    protected void addXliffRegistryService(XliffRegistryService xliffRegistryService) {
        setXliffRegistryService(xliffRegistryService);
    }

    /**
     * Clears the field only when the given service equals the one held. Removing a different
     * instance leaves the current service in place.
     */
    protected void removeXliffRegistryService(XliffRegistryService xliffRegistryService) {
        if (xliffRegistryService.equals(getXliffRegistryService())) {
            setXliffRegistryService(null);
        }
    }
}
