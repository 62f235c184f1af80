/*
 * Checks how the desktop holder stores transformers under their preference key, reads their
 * ordinal numbers and drops them again. Each stub transformer is activated with the same property
 * map that is then handed to addService along with it.
 */
package org.brarimex.editor.preferences.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.SinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.junit.jupiter.api.Test;

class DesktopSinglePreferenceTransformersHolderServiceTest {

    /**
     * Minimal transformer that returns no settings and no update errors; it is activated with the
     * given properties as soon as it is constructed.
     */
    private static final class Transformer extends AbstractSinglePreferenceTransformer {
        Transformer(Map<Object, Object> properties) {
            activate(properties);
        }

        @Override
        public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration configuration) {
            return Collections.emptyMap();
        }

        @Override
        public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration configuration) {
            return Collections.emptyList();
        }
    }

    /**
     * Builds a property map with the given key and ordinal, all in the General group; the ordinal
     * is an Object so that non-Double values can be passed.
     */
    private static Map<Object, Object> properties(String key, Object ordinal) {
        Map<Object, Object> properties = new HashMap<>();
        properties.put(SinglePreferenceTransformer.PREFERENCE_KEY_PROPERTY_NAME, key);
        properties.put(SinglePreferenceTransformer.PREFERENCES_GROUP, "General");
        properties.put(SinglePreferenceTransformer.ORDINAL_NUMBER, ordinal);
        return properties;
    }

    @Test
    void transformersAreFoundByTheirKeyAndOrderedByADoubleOrdinal() {
        DesktopSinglePreferenceTransformersHolderService holder = new DesktopSinglePreferenceTransformersHolderService();
        Map<Object, Object> firstProperties = properties("first", Double.valueOf(2.5));
        Transformer first = new Transformer(firstProperties);
        // The second ordinal is an Integer, not a Double, to check how the holder reads a value of
        // another type.
        Map<Object, Object> secondProperties = properties("second", Integer.valueOf(7));
        Transformer second = new Transformer(secondProperties);
        holder.addService(first, firstProperties);
        holder.addService(second, secondProperties);

        // Lookup by key gives back the very instance that was added, both through its service data
        // and through the map of transformers.
        assertSame(first, holder.getPreferenceTransformerData("first").getService());
        assertSame(second, holder.getTransformers().get("second"));
        assertEquals(2.5, holder.getPreferenceTransformerOrdinalNumber(holder.getPreferenceTransformerData("first")));
        // only a Double counts; anything else orders as 0
        assertEquals(0.0, holder.getPreferenceTransformerOrdinalNumber(holder.getPreferenceTransformerData("second")));

        // Removing by the transformer instance takes its key out of both lookups.
        holder.removeService(first);
        assertEquals(List.of("second"), holder.getTransformersPropertiesKeys());
        // A removed key gives null data rather than an exception.
        assertNull(holder.getPreferenceTransformerData("first"));
    }
}
