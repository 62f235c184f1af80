/*
 * Feeds dialog JSON through SegmentationPreferenceTransformer.updatePreferences and inspects the
 * project's SegmentationConfigurationItem. The nested Holder acts as the project's configuration
 * holder: it returns one item for any requested class and records what is passed back for update.
 * The tests cover the mapping of type, path, flags, end-of-segment characters and abbreviations,
 * the keeping of the stored type when the type is unknown, and the round trip between UI and
 * stored type enums.
 */
package org.brarimex.editor.xliff.desktop.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.xliff.project.config.SegmentationConfigurationItem;
import org.brarimex.editor.xliff.project.config.SegmentationType;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

/**
 * Preferences sent by the dialog are written into the project's segmentation item: the type, the
 * end-of-segment characters one by one and the abbreviations per language; an unknown type keeps
 * the stored one.
 */
class SegmentationPreferenceTransformerTest {

	/**
	 * Returns its single item whatever class is asked for, so the unchecked cast holds only for
	 * SegmentationConfigurationItem. _updated keeps the last item passed to
	 * updateProjectConfigurationItem and is null until then.
	 */
	private static final class Holder implements UpdatableConfigurationItemHolder {
		private final SegmentationConfigurationItem _item = new SegmentationConfigurationItem();
		private ConfigurationItem _updated;

		@Override
		@SuppressWarnings("unchecked")
		public <T extends ConfigurationItem> T getProjectConfigurationItem(Class<T> clazz) {
			return (T) _item;
		}

		@Override
		public List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses() {
			return Collections.singletonList(SegmentationConfigurationItem.class);
		}

		@Override
		public <T extends ConfigurationItem> void updateProjectConfigurationItem(T item) {
			_updated = item;
		}
	}

	/**
	 * Gson's parseString accepts this lenient JSON with unquoted names and single quotes. One
	 * USER-level update then runs against a fresh Holder.
	 */
	private static Holder update(String json) {
		Holder holder = new Holder();
		new SegmentationPreferenceTransformer().updatePreferences(new TransformerUpdatePreferencesConfiguration(
				JsonParser.parseString(json), PreferencesType.USER, holder));
		return holder;
	}

	@Test
	void writesDialogValuesIntoTheItem() {
		// Three languages are sent. en-US has "Mr.,Dr.", de-DE has no abbreviations key, and fr-FR
		// has an empty string. Only en-US is expected in the map, with its value split at the
		// comma.
		Holder holder = update("{segmentationType:'SRX', srxFilePath:'/rules.srx', tabEsm:'true', esmCharacters:'.!?',"
				+ " languages:[{value:'en-US', abbreviations:'Mr.,Dr.'}, {value:'de-DE'}, {value:'fr-FR', abbreviations:''}]}");
		SegmentationConfigurationItem item = holder._item;

		assertSame(item, holder._updated);
		assertEquals(SegmentationType.SRX, item.getSegmentationType());
		assertEquals("/rules.srx", item.getSrxFilePath());
		assertTrue(item.isTabEsm());
		// The esmCharacters value ".!?" is split into one entry per character.
		assertEquals(Arrays.asList(".", "!", "?"), item.getEsmCharacters());
		Map<Locale, List<String>> abbreviations = item.getAbbreviationsMap();
		assertEquals(Collections.singleton(Locale.makeLocale("en-US")), abbreviations.keySet());
		assertEquals(Arrays.asList("Mr.", "Dr."), abbreviations.get(Locale.makeLocale("en-US")));
	}

	@Test
	void unknownTypeKeepsTheStoredOne() {
		// REGEX is no known type, so the fresh item's APPLICATION stays. tabEsm is absent from the
		// JSON and stays false.
		SegmentationConfigurationItem item = update("{segmentationType:'REGEX', esmCharacters:'.', languages:[]}")._item;
		assertEquals(SegmentationType.APPLICATION, item.getSegmentationType());
		assertFalse(item.isTabEsm());
	}

	@Test
	void uiAndStoredTypesMapBothWays() {
		// Converting each UI type to the stored type and back must return the same UI type, so the
		// mapping loses nothing in either direction.
		for (SegmentationUIType uiType : SegmentationUIType.values()) {
			assertEquals(uiType, SegmentationUITypeUtils
					.convertToPrefSegmentationType(SegmentationUITypeUtils.convertToStoreSegmentationType(uiType)));
		}
	}
}
