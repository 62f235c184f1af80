/*
 * Tests the filter settings built on a FilterManagerServiceImpl. Factory settings must give the
 * Text filter one primary, non-fake configuration with its default encoding. A cloneable type with
 * a configured variant and a fake entry is then registered: the fake keeps the original detector,
 * the variant gets a clone with its own encoding. Unregistering removes the clone from the manager
 * again.
 */
package org.brarimex.editor.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterProperties;
import org.brarimex.editor.filters.services.config.FilterProperty;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.filters3.filtermanager.FilterManagerServiceImpl;
import org.brarimex.filters3.filterservice.FilterService;
import org.junit.jupiter.api.Test;

/**
 * The filter settings: the factory settings come from the registered filters, and each configured
 * variant of a cloneable filter type gets its own configured filter while it is in use.
 */
class FilterSettingsTest {

    /**
     * Property key of the Text filter's encoding, checked in both tests.
     */
    private static final String ENCODING = "converter.extractor.encoding";

    /**
     * JUnit makes a new instance for each test method, so each test starts with its own filter
     * manager.
     */
    private final FilterManagerServiceImpl _filterManager = new FilterManagerServiceImpl();

    @Test
    void factorySettingsHoldOnePrimaryConfigurationPerFilterWithItsDefaults() {
        FactoryFilterManagerSettingsServiceImpl factory = new FactoryFilterManagerSettingsServiceImpl();
        // The factory settings are derived from the filters known to this manager.
        factory.addFilterManagerServiceOSGi(_filterManager);

        FiltersProjectConfigurationItem item = factory.getFilterItem();

        // The list of type names is the failure message, showing what was found when Text is
        // missing.
        assertTrue(item.getFilterTypeNames().contains("Text"), item.getFilterTypeNames().toString());
        FilterConfigurationData text = item.getFilterTypeData("Text").getPrimaryConfiguration();
        assertTrue(text.isPrimary());
        assertFalse(text.isFakeFilter());
        FilterProperty encoding = text.getProperties().getProperty(ENCODING);
        assertEquals("STRING", encoding.getPropertyType());
        // The default encoding is UTF-8, and UTF-16 is among its supported values.
        assertEquals("UTF-8", encoding.getCurrentValue());
        assertTrue(encoding.getSupportedValues().contains("UTF-16"));
    }

    @Test
    void aConfiguredVariantGetsItsOwnFilterUntilItIsUnregistered() {
        CloneableFiltersRegisterServiceImpl register = new CloneableFiltersRegisterServiceImpl();
        register.addFilterManagerServiceOSGi(_filterManager);
        // The original Text detector is fetched before registering, so it can be told apart from
        // the clone.
        FilterService original = _filterManager.getContentDetectorByPrettyName("Text");

        FilterProperties properties = new FilterProperties();
        // The variant's encoding is UTF-16, which must appear in the clone's configuration.
        properties.addFilterProperty(new FilterProperty(ENCODING, "Encoding", "STRING", "UTF-16",
                Arrays.<Object> asList("UTF-8", "UTF-16")));
        FilterTypeData type = new FilterTypeData("Text", true);
        FilterConfigurationData variant = new FilterConfigurationData("Text", "Text UTF-16", properties, false, true, 2L, false);
        // The fake entry is named like its type, "Text", and has no properties.
        FilterConfigurationData fake = new FilterConfigurationData("Text", "Text", new FilterProperties(), true, true, 1L, true);
        type.addFilterConfigurationData(variant);
        type.addFilterConfigurationData(fake);
        FiltersProjectConfigurationItem item = new FiltersProjectConfigurationItem();
        item.addFilterTypeData(type);

        register.registerCloneableContentDetectors(item);

        // The fake entry is bound to the original detector itself, not a copy.
        assertSame(original, fake.getContentDetector());
        FilterService clone = (FilterService) variant.getContentDetector();
        assertNotSame(original, clone);
        assertTrue(clone.isClone());
        assertEquals("UTF-16", clone.getContentDetectionConfiguration().getString(ENCODING));
        // The clone is the only filter service cloned for this item.
        assertEquals(Arrays.asList(clone), register.getClonedFilterServices(item));

        register.unregisterCloneableContentDetectors(item);
        assertFalse(_filterManager.getRegisteredContentDetectors().contains(clone));
        // Unregistering drops only the clone; the original detector stays registered.
        assertTrue(_filterManager.getRegisteredContentDetectors().contains(original));
    }
}
