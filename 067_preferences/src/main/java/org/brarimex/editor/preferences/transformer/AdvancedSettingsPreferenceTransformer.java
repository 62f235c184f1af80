/*
 * Transformer that exposes no values: reading returns an empty map and updating ignores the
 * supplied configuration.
 */
package org.brarimex.editor.preferences.transformer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;

public class AdvancedSettingsPreferenceTransformer extends AbstractWuiPreferenceTransformer {

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        // Immutable empty map, so callers cannot add entries to it.
        return Collections.emptyMap();
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        // Also immutable; an empty list means no error messages, and no exception is thrown even
        // for a null payload.
        return Collections.emptyList();
    }
}
