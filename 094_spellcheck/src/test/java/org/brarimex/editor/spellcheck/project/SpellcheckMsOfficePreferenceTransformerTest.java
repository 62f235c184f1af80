/*
 * Calls the MS Office spellcheck preference transformer twice on one shared configuration item.
 * With no project, it must yield exactly the two flags; with a project proxy, the target locale
 * code is added as well.
 */
package org.brarimex.editor.spellcheck.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.spellcheck.services.item.SpellcheckMsOfficeConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

/**
 * The preferences dialog reads the MS Office spellcheck flags with or without an opened project;
 * the target locale is given only when a project is opened.
 */
class SpellcheckMsOfficePreferenceTransformerTest {

    /**
     * Hands out the same single MS Office item for that class and null for any other class, so
     * both calls read the same flags.
     */
    private final ConfigurationItemHolder _items = new ConfigurationItemHolder() {
        private final SpellcheckMsOfficeConfigurationItem _item = new SpellcheckMsOfficeConfigurationItem();

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ConfigurationItem> T getProjectConfigurationItem(Class<T> clazz) {
            return clazz == SpellcheckMsOfficeConfigurationItem.class ? (T) _item : null;
        }

        @Override
        public List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses() {
            return Collections.singletonList(SpellcheckMsOfficeConfigurationItem.class);
        }
    };

    @Test
    void targetLocaleOnlyWithAnOpenedProject() {
        SpellcheckMsOfficePreferenceTransformer transformer = new SpellcheckMsOfficePreferenceTransformer();

        Map<String, Object> preferences = transformer.getPreferences(
                TransformerGetPreferencesConfiguration.prepareConfigWithoutOpenedProjectData(PreferencesType.DEFAULT, _items));
        // This is an exact map match, so any extra key, such as targetLocale, makes the test fail
        // when no project is open.
        assertEquals(Map.of("msOfficeSpellcheck", false, "msOfficeSpellAsYouType", true), preferences);

        // The proxy answers only getTargetLocales, with a single German locale; every other call
        // returns null.
        MlProject project = (MlProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MlProject.class},
                (proxy, method, args) -> "getTargetLocales".equals(method.getName())
                        ? Collections.singletonList(Locale.GERMAN) : null);
        preferences = transformer.getPreferences(TransformerGetPreferencesConfiguration.prepareConfigWithOpenedProjectData(
                PreferencesType.USER, _items, project, Collections.emptyList()));
        // The preference holds the locale's code, not the Locale object.
        assertEquals(Locale.GERMAN.getCode(), preferences.get("targetLocale"));
    }
}
