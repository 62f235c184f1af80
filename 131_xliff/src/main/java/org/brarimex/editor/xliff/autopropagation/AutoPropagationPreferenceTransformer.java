/*
 * Converts the project's auto-propagation settings between their configuration items and a flat
 * preference form keyed by the string constants below. getPreferences reads the required
 * AutoPropagationConfigurationItem, plus the optional comments-and-ratings item, into a map of
 * booleans. updatePreferences reads the same keys from a JSON object and writes them back through
 * the item holder, passing each current value as the fallback to
 * PreferenceTransformerHelper.getBoolean. Both methods throw PreferencesTransformerException when
 * the main item is missing, while a missing comments-and-ratings item just leaves its key out.
 * Because one set of constants serves both directions, changing a key string changes the read and
 * the write format together.
 */
package org.brarimex.editor.xliff.autopropagation;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.xliff.services.autopropagation.AutoPropagateCommentsAndRatingsConfigurationItem;
import org.brarimex.editor.xliff.services.autopropagation.AutoPropagationConfigurationItem;

public class AutoPropagationPreferenceTransformer extends AbstractSinglePreferenceTransformer {

    /**
     * Each constant is the exact key used both in the map returned by getPreferences and in the
     * JSON read by updatePreferences, so clients must use these spellings verbatim.
     */
    private static final String AUTOPROPAGATED_MATCHES = "autopropagatedMatches"; //$NON-NLS-1$

    /**
     * The stored spelling is what clients see and send; altering it here changes both directions
     * at once and stops older JSON from being read under this key.
     */
    private static final String COMMITED_SEGMENTS = "commitedSegements"; //$NON-NLS-1$

    private static final String CONTEXT_MATCHES = "contextMatches"; //$NON-NLS-1$

    private static final String EDITED_SEGMENTS = "editedSegments"; //$NON-NLS-1$

    private static final String ENABLED = "enabled"; //$NON-NLS-1$

    private static final String ENABLED_ACROSS_ALL_FILES = "enabledAcrossAllFiles"; //$NON-NLS-1$

    private static final String FUZZY_MATCHES = "fuzzyMatches"; //$NON-NLS-1$

    private static final String HUNDRED_PERCENT_MATCHES = "hundredPercentMatches"; //$NON-NLS-1$

    private static final String MACHINE_TRANSLATED_SEGEMENTS = "machineTranslatedSegments"; //$NON-NLS-1$

    private static final String SEGMENTS_WITH_COMMENTS_AND_RATINGS = "segmentsWithCommentsAndRatings"; //$NON-NLS-1$

    private static final String NO_MATCHES = "noMatches"; //$NON-NLS-1$

    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        // A fresh map is built on each call, so callers may change it without touching the
        // configuration items.
        Map<String, Object> autoPropagation = new HashMap<String, Object>();
        ConfigurationItemHolder itemHolder = config.getItemHolder();

        AutoPropagationConfigurationItem apItem = itemHolder
                .getProjectConfigurationItem(AutoPropagationConfigurationItem.class);
        // The main item is required; without it no partial map is returned and the caller gets an
        // exception instead.
        if (apItem == null) {
            throw new PreferencesTransformerException("No AutoPropagationProjectConfigurationItem found"); //$NON-NLS-1$
        }
        // The values are the boolean results of the item's getters, stored as Object entries in
        // the map.
        autoPropagation.put(AUTOPROPAGATED_MATCHES, apItem.isAutopropagatedMatches());
        autoPropagation.put(COMMITED_SEGMENTS, apItem.isCommitedSegments());
        autoPropagation.put(EDITED_SEGMENTS, apItem.isEditedSegments());
        autoPropagation.put(FUZZY_MATCHES, apItem.isFuzzyMatches());
        autoPropagation.put(HUNDRED_PERCENT_MATCHES, apItem.isHundredPercentMatches());
        autoPropagation.put(CONTEXT_MATCHES, apItem.isContextMatches());
        autoPropagation.put(MACHINE_TRANSLATED_SEGEMENTS, apItem.isMachineTranslatedSegments());
        autoPropagation.put(NO_MATCHES, apItem.isNoMatches());
        autoPropagation.put(ENABLED, apItem.isEnabled());
        autoPropagation.put(ENABLED_ACROSS_ALL_FILES, apItem.isEnabledAcrossAllFiles());

        // The comments-and-ratings item is optional; when it is absent the map has ten entries
        // instead of eleven.
        AutoPropagateCommentsAndRatingsConfigurationItem commentsAndRatingsItem = itemHolder
                .getProjectConfigurationItem(AutoPropagateCommentsAndRatingsConfigurationItem.class);

        if (commentsAndRatingsItem != null) {
            autoPropagation.put(SEGMENTS_WITH_COMMENTS_AND_RATINGS, commentsAndRatingsItem.isCommentsAndRatings());
        }
        // The map holds only what was read here; nothing is written back to the holder.
        return autoPropagation;
    }

    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();

        // The preferences arrive as a plain Object and are cast to a Gson JsonObject below.
        Object jsonPreferences = config.getJsonPreferences();

        AutoPropagationConfigurationItem apItem = itemHolder
                .getProjectConfigurationItem(AutoPropagationConfigurationItem.class);
        // The item is checked before any JSON is read, so a missing item leaves both items
        // untouched.
        if (apItem == null) {
            throw new PreferencesTransformerException("AutoPropagationProjectConfigurationItem"); //$NON-NLS-1$
        }

        // The cast throws ClassCastException if the preferences are not a JsonObject; there is no
        // check for that case.
        JsonObject json = (JsonObject) jsonPreferences;
        // Each flag passes its current value as getBoolean's third argument, so the flags are set
        // one by one in this order on the live item.
        apItem.setEnabled(PreferenceTransformerHelper.getBoolean(json, ENABLED, apItem.isEnabled()));
        apItem.setEnabledAcrossAllFiles(
                PreferenceTransformerHelper.getBoolean(json, ENABLED_ACROSS_ALL_FILES, apItem.isEnabledAcrossAllFiles()));
        apItem.setHundredPercentMatches(
                PreferenceTransformerHelper.getBoolean(json, HUNDRED_PERCENT_MATCHES, apItem.isHundredPercentMatches()));
        apItem.setContextMatches(
                PreferenceTransformerHelper.getBoolean(json, CONTEXT_MATCHES, apItem.isContextMatches()));
        apItem.setFuzzyMatches(
                PreferenceTransformerHelper.getBoolean(json, FUZZY_MATCHES, apItem.isFuzzyMatches()));
        apItem.setAutopropagatedMatches(
                PreferenceTransformerHelper.getBoolean(json, AUTOPROPAGATED_MATCHES, apItem.isAutopropagatedMatches()));
        apItem.setEditedSegments(
                PreferenceTransformerHelper.getBoolean(json, EDITED_SEGMENTS, apItem.isEditedSegments()));
        apItem.setCommitedSegments(
                PreferenceTransformerHelper.getBoolean(json, COMMITED_SEGMENTS, apItem.isCommitedSegments()));
        apItem.setMachineTranslatedSegments(
                PreferenceTransformerHelper.getBoolean(json, MACHINE_TRANSLATED_SEGEMENTS,
                                                       apItem.isMachineTranslatedSegments()));
        apItem.setNoMatches(PreferenceTransformerHelper.getBoolean(json, NO_MATCHES, apItem.isNoMatches()));

        // The optional item is looked up again from the updatable holder, independently of
        // getPreferences.
        AutoPropagateCommentsAndRatingsConfigurationItem commentsAndRatingsItem =
                itemHolder
                        .getProjectConfigurationItem(AutoPropagateCommentsAndRatingsConfigurationItem.class);

        if (commentsAndRatingsItem != null) {
            commentsAndRatingsItem.setCommentsAndRatings(
                    PreferenceTransformerHelper.getBoolean(json, SEGMENTS_WITH_COMMENTS_AND_RATINGS,
                                                           commentsAndRatingsItem.isCommentsAndRatings()));
            // The comments-and-ratings item is stored before the main item, and only when it
            // exists.
            itemHolder.updateProjectConfigurationItem(commentsAndRatingsItem);
        }
        // The main item is stored last, after all of its flags have been set from the JSON.
        itemHolder.updateProjectConfigurationItem(apItem);
        // No per-field errors are ever reported; failures surface only as the exceptions above.
        return Collections.emptyList();
    }
}
