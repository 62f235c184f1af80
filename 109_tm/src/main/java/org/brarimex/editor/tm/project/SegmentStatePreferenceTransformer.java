/*
 * Maps the project's mark-segment-state options item to a flat map of three booleans and writes
 * the same three keys back from JSON. getPreferences copies the item's flags into a new map.
 * updatePreferences casts the payload to a JsonObject and sets each flag from it, passing the
 * current flag as the helper's default. It then returns the item to the holder. Both directions
 * throw PreferencesTransformerException when the holder has no MarkSegmentStateTmOptionsItem.
 */
package org.brarimex.editor.tm.project;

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
import org.brarimex.editor.tm.services.project.config.MarkSegmentStateTmOptionsItem;

public class SegmentStatePreferenceTransformer extends AbstractSinglePreferenceTransformer {
  /**
   * Keys shared by both directions; they sit at the top level of the map and the JSON, not in
   * nested groups.
   */
  protected static final String AUTOPROPAGATED_AS_TRANSLATED = "autopropagatedAsTranslated";
  protected static final String CONTEXT_MATCHES_AS_TRANSLATED = "contextMatchesAsTranslated";
  protected static final String EXACT_MATCHES_AS_TRANSLATED = "exactMatchesAsTranslated";

  @Override
  public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
                                            throws PreferencesTransformerException {
    // A new map per call, holding exactly three Boolean entries taken from the item's current
    // flags.
    final Map<String, Object> segmentStateOptions = new HashMap<>();

    final ConfigurationItemHolder itemHolder = config.getItemHolder();

    final MarkSegmentStateTmOptionsItem item =
      itemHolder.getProjectConfigurationItem(MarkSegmentStateTmOptionsItem.class);

    if (item == null) {
      throw new PreferencesTransformerException("No MarkSegmentStateTmOptionsItem found");
    }

    segmentStateOptions.put(CONTEXT_MATCHES_AS_TRANSLATED, item.isMarkContextMatchesAsTranslated());
    segmentStateOptions.put(EXACT_MATCHES_AS_TRANSLATED, item.isMarkExactMatchesAsTranslated());
    segmentStateOptions.put(AUTOPROPAGATED_AS_TRANSLATED, item.isMarkAutopropagatedSegmentsAsTranslated());

    return segmentStateOptions;
  }

  @Override
  public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
                                                               throws PreferencesTransformerException {
    final UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();

    final Object obj = config.getJsonPreferences();

    final MarkSegmentStateTmOptionsItem item =
      itemHolder.getProjectConfigurationItem(MarkSegmentStateTmOptionsItem.class);

    if (item == null) {
      throw new PreferencesTransformerException("No MarkSegmentStateTmOptionsItem found");
    }

    // The payload must be a Gson JsonObject, or this cast throws ClassCastException.
    final JsonObject json = (JsonObject) obj;

    // Each setter receives the JSON value, with the item's current flag passed as the helper's
    // default.
    item.setMarkContextMatchesAsTranslated(PreferenceTransformerHelper.getBoolean(json, CONTEXT_MATCHES_AS_TRANSLATED,
                                                                                  item.isMarkContextMatchesAsTranslated()));
    item.setMarkExactMatchesAsTranslated(PreferenceTransformerHelper.getBoolean(json, EXACT_MATCHES_AS_TRANSLATED,
                                                                                item.isMarkExactMatchesAsTranslated()));
    item.setMarkAutopropagatedSegmentsAsTranslated(PreferenceTransformerHelper.getBoolean(json,
                                                                                          AUTOPROPAGATED_AS_TRANSLATED,
                                                                                          item.isMarkAutopropagatedSegmentsAsTranslated()));
    // Runs after all three setters, so the holder receives the item with every flag already
    // updated.
    itemHolder.updateProjectConfigurationItem(item);

    // No per-field errors are reported; an empty list signals success.
    return Collections.emptyList();
  }
}
