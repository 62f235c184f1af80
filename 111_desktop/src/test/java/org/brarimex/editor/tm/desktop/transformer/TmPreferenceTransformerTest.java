package org.brarimex.editor.tm.desktop.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

class TmPreferenceTransformerTest {

    /** Holds at most one TM options item and remembers what was written back. */
    private static final class Holder implements UpdatableConfigurationItemHolder {
        private final TmOptionsConfigurationItem _item;
        private Object _updated;

        Holder(TmOptionsConfigurationItem item) {
            _item = item;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ConfigurationItem> T getProjectConfigurationItem(Class<T> clazz) {
            return clazz == TmOptionsConfigurationItem.class ? (T) _item : null;
        }

        @Override
        public List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses() {
            return Collections.emptyList();
        }

        @Override
        public <T extends ConfigurationItem> void updateProjectConfigurationItem(T item) {
            _updated = item;
        }
    }

    @Test
    void optionsFromThePreferencesScreenAreStoredAndReadBack() {
        TmOptionsConfigurationItem item = new TmOptionsConfigurationItem();
        Holder holder = new Holder(item);
        boolean writeMt = !item.getCleanupOptions().isWriteUneditedMt();
        JsonObject json = new JsonObject();
        json.addProperty("fuzzyTrashold", 60);
        json.addProperty("writeUneditedMt", writeMt);
        json.addProperty("analyzeBy", "no such unit");

        new TmPreferenceTransformer().updatePreferences(
                new TransformerUpdatePreferencesConfiguration(json, PreferencesType.USER, holder));

        assertSame(item, holder._updated);
        assertEquals(60, item.getLeverageOptions().getFuzzyTreshold());
        assertEquals(writeMt, item.getCleanupOptions().isWriteUneditedMt());
        // keys left out keep their values, and an unknown analyzeBy keeps the old one
        assertEquals(TmOptionsConfigurationItem.DEFAULT_INTERNAL_FUZZY_VALUE,
                item.getLeverageOptions().getInternalFuzzyValue());
        assertEquals(new TmOptionsConfigurationItem().getLeverageOptions().getAnalyzeBy(),
                item.getLeverageOptions().getAnalyzeBy());

        Map<String, Object> shown = new TmPreferenceTransformer().getPreferences(
                TransformerGetPreferencesConfiguration.prepareConfigWithoutOpenedProjectData(PreferencesType.USER, holder));
        assertEquals(60, shown.get("fuzzyTrashold"));
        assertEquals(writeMt, shown.get("writeUneditedMt"));
        assertEquals("words", shown.get("analyzeBy"));
        assertTrue(((String[][]) shown.get("copySourceNoMatchOptions")).length > 0);
    }

    @Test
    void withoutTmOptionsNothingIsReadOrWritten() {
        Holder holder = new Holder(null);
        TmPreferenceTransformer transformer = new TmPreferenceTransformer();

        assertThrows(PreferencesTransformerException.class, () -> transformer.getPreferences(
                TransformerGetPreferencesConfiguration.prepareConfigWithoutOpenedProjectData(PreferencesType.USER, holder)));
        assertThrows(PreferencesTransformerException.class, () -> transformer.updatePreferences(
                new TransformerUpdatePreferencesConfiguration(new JsonObject(), PreferencesType.USER, holder)));
        assertEquals(null, holder._updated);
    }
}
