/*
 * Drives PreferencesTransformerServiceImpl with stub transformers kept in a test holder and a
 * project configuration that offers only the shared data item. The get test checks that blocks are
 * grouped by group name and ordered by the ordinal number in each transformer's service properties
 * rather than by insertion order. It also checks that a group label appears only where a group
 * follows it, and that a preference strategy on the shared item can hide blocks. The update test
 * checks that each block with non-empty settings reaches its own transformer, and that a block
 * with no transformer stops the update.
 */
package org.brarimex.editor.preferences.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.brarimex.editor.osgi.ServiceData;
import org.brarimex.editor.preferences.services.PreferenceGroup;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.PreferencesUpdateResult;
import org.brarimex.editor.preferences.services.SinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.SinglePreferenceTransformersHolderService;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.strategy.PreferenceStrategy;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.mloptions.FactoryMlProjectOptionsHolder;
import org.junit.jupiter.api.Test;

class PreferencesTransformerServiceImplTest {

    /** A transformer that reports one setting and records the settings it is given. */
    private static final class Transformer implements SinglePreferenceTransformer {
        /**
         * The key serves as the block type and as the key the holder stores the transformer under.
         */
        private final String _key;
        private final String _group;
        /**
         * The JSON text of every settings object passed to updatePreferences, in call order, for
         * the tests to compare.
         */
        private final List<String> _updates = new ArrayList<>();

        Transformer(String key, String group) {
            _key = key;
            _group = group;
        }

        @Override
        public String getPreferenceGroup() {
            return _group;
        }

        @Override
        public String getPreferenceKey() {
            return _key;
        }

        @Override
        public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration configuration) {
            // Reports one setting whose value is the key, so each block's content names the
            // transformer that produced it.
            return Collections.singletonMap("value", _key);
        }

        @Override
        public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration configuration) {
            _updates.add(configuration.getJsonPreferences().toString());
            return Collections.emptyList();
        }
    }

    /** The transformers as the desktop holder keeps them, with their ordinal numbers. */
    private static final class Holder implements SinglePreferenceTransformersHolderService {
        /**
         * A LinkedHashMap keeps insertion order, so any other order in the service's result has to
         * come from the ordinal numbers.
         */
        private final Map<String, ServiceData<SinglePreferenceTransformer>> _data = new LinkedHashMap<>();

        void add(Transformer transformer, double ordinal) {
            Map<Object, Object> properties = new LinkedHashMap<>();
            // The ordinal is stored as a Double under ORDINAL_NUMBER, the same property that the
            // lookup below casts back.
            properties.put(SinglePreferenceTransformer.ORDINAL_NUMBER, Double.valueOf(ordinal));
            _data.put(transformer.getPreferenceKey(), new ServiceData<>(transformer, properties));
        }

        @Override
        public ServiceData<SinglePreferenceTransformer> getPreferenceTransformerData(String key) {
            return _data.get(key);
        }

        @Override
        public double getPreferenceTransformerOrdinalNumber(ServiceData<SinglePreferenceTransformer> data) {
            // Casts the stored Double back and unboxes it; add stores one for every key.
            return (Double) data.getServiceProperties().get(SinglePreferenceTransformer.ORDINAL_NUMBER);
        }

        @Override
        public Map<String, SinglePreferenceTransformer> getTransformers() {
            Map<String, SinglePreferenceTransformer> result = new LinkedHashMap<>();
            // Copies out only the transformer of each entry, keeping insertion order.
            _data.forEach((k, v) -> result.put(k, v.getService()));
            return result;
        }

        @Override
        public List<String> getTransformersPropertiesKeys() {
            // Returns a new list on each call, so changes to it leave the holder's keys as they
            // are.
            return new ArrayList<>(_data.keySet());
        }
    }

    /**
     * Shared data item built from the standard project options; the second half of the get test
     * adds its preference strategy to this instance.
     */
    private final MlSharedDataConfigurationItem _shared = new MlSharedDataConfigurationItem(
            FactoryMlProjectOptionsHolder.provideMlProjectOptions(MlProjectOptionsType.STANDARD));

    private final UpdatableConfigurationItemHolder _items = new UpdatableConfigurationItemHolder() {
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ConfigurationItem> T getProjectConfigurationItem(Class<T> clazz) {
            // Only the shared data item is served; any other class asked for gives null.
            return clazz == MlSharedDataConfigurationItem.class ? (T) _shared : null;
        }

        @Override
        public List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses() {
            return Collections.singletonList(MlSharedDataConfigurationItem.class);
        }

        // Discards the item it is given, so nothing the service writes back is checked.
        @Override
        public <T extends ConfigurationItem> void updateProjectConfigurationItem(T item) {
        }
    };

    /**
     * Two transformers share the Colors group and a third sits in Advanced Settings, so there are
     * two groups and the Colors pair has to be ordered.
     */
    private final Transformer _colorsLate = new Transformer("colorsLate", "Colors");
    private final Transformer _colorsEarly = new Transformer("colorsEarly", "Colors");
    private final Transformer _advanced = new Transformer("advanced", "Advanced Settings");

    private PreferencesTransformerServiceImpl service() {
        Holder holder = new Holder();
        // colorsLate is added first but with ordinal 2.0, so the expected order, colorsEarly then
        // colorsLate, can only come from sorting by ordinal.
        holder.add(_colorsLate, 2.0);
        holder.add(_colorsEarly, 1.0);
        holder.add(_advanced, 1.0);
        PreferencesTransformerServiceImpl service = new PreferencesTransformerServiceImpl();
        service.addSinglePreferenceTransformersHolderService(holder);
        return service;
    }

    @SuppressWarnings("unchecked")
    private static List<String> blockTypes(Object family) {
        List<String> types = new ArrayList<>();
        for (Map<String, Object> block : (List<Map<String, Object>>) ((Map<String, Object>) family).get("blocks")) {
            types.add((String) block.get("blockType"));
        }
        return types;
    }

    @SuppressWarnings("unchecked")
    private static Object groupName(Object family) {
        return ((Map<String, Object>) family).get("groupName");
    }

    @Test
    void blocksAreGroupedOrderedAndLabelledOnlyWhereAGroupFollows() {
        // Default preferences with no opened project, so project data comes only from the
        // configuration holder above.
        List<Object> result = service().getPreferences(
                TransformerGetPreferencesConfiguration.prepareConfigWithoutOpenedProjectData(PreferencesType.DEFAULT, _items),
                PreferencesType.DEFAULT);

        // the "New Project Preferences" label has no group under it and is left out
        assertEquals(Arrays.asList(PreferenceGroup.GENERAL_LABEL.getDisplayName(), PreferenceGroup.COLORS.getDisplayName(),
                PreferenceGroup.USER_LABEL.getDisplayName(), PreferenceGroup.ADVANCED_SETTINGS.getDisplayName()),
                result.stream().map(PreferencesTransformerServiceImplTest::groupName).toList());
        // Index 1 is the Colors family, since the General label comes first.
        assertEquals(Arrays.asList("colorsEarly", "colorsLate"), blockTypes(result.get(1)));

        // a project's preference strategy hides blocks
        _shared.addFeatureStrategy(PreferenceStrategy.class, (PreferenceStrategy) keys -> keys.remove("advanced"));
        // Once the strategy drops the advanced key, Advanced Settings has no blocks, and the User
        // label, now with no group after it, is expected to go as well.
        result = service().getPreferences(
                TransformerGetPreferencesConfiguration.prepareConfigWithoutOpenedProjectData(PreferencesType.DEFAULT, _items),
                PreferencesType.DEFAULT);
        assertEquals(Arrays.asList(PreferenceGroup.GENERAL_LABEL.getDisplayName(), PreferenceGroup.COLORS.getDisplayName()),
                result.stream().map(PreferencesTransformerServiceImplTest::groupName).toList());
    }

    @Test
    void eachBlockWithSettingsGoesToItsTransformer() {
        // The Colors family names both of its blocks, one with a setting and one with empty
        // settings; the Advanced Settings family has no blocks array.
        JsonObject json = JsonParser.parseString("{\"result\":[{\"groupName\":\"Colors\",\"blocks\":["
                + "{\"blockType\":\"colorsEarly\",\"settings\":{\"color\":\"red\"}},"
                + "{\"blockType\":\"colorsLate\",\"settings\":{}}]},"
                + "{\"groupName\":\"Advanced Settings\"}]}").getAsJsonObject();
        PreferencesUpdateResult result = service().updatePreferences(
                new TransformerUpdatePreferencesConfiguration(json, PreferencesType.USER, _items));

        // Only colorsEarly is listed among the updated block names.
        assertEquals(Collections.singletonList("colorsEarly"), result.getPreferenceBlockNames());
        // The transformer receives just the inner settings object, not the whole block.
        assertEquals(Collections.singletonList("{\"color\":\"red\"}"), _colorsEarly._updates);
        // empty settings change nothing
        assertEquals(Collections.emptyList(), _colorsLate._updates);

        // a block named in the request but served by no transformer stops the update
        JsonObject unknown = JsonParser.parseString(
                "{\"result\":[{\"blocks\":[{\"blockType\":\"gone\",\"settings\":{\"a\":1}}]}]}").getAsJsonObject();
        // This overload also takes a list of block names, here naming the unknown block.
        assertThrows(PreferencesTransformerException.class, () -> service().updatePreferences(
                new TransformerUpdatePreferencesConfiguration(unknown, PreferencesType.USER, _items),
                Collections.singletonList("gone")));
    }
}
