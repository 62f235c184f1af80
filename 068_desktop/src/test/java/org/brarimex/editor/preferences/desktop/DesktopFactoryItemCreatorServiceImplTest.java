/*
 * Checks the configuration items that the desktop item creator builds from scratch. The general,
 * layout, warnings and quotation items carry particular defaults, six supported item types come
 * back unmodified, and an unsupported type yields null. A licence holder is initialised once for
 * the whole class, before any item is created.
 */
package org.brarimex.editor.preferences.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.GltmPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.ProjectLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.QuickOpenTxlfChoice;
import org.brarimex.editor.preferences.services.items.QuotationConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItemTypeEnum;
import org.brarimex.editor.preferences.services.items.XliffStoringType;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.workbench.mlr.MlrImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DesktopFactoryItemCreatorServiceImplTest {

    /**
     * One creator per test, because JUnit makes a new instance for each test method by default.
     */
    private final DesktopFactoryItemCreatorServiceImpl _creator = new DesktopFactoryItemCreatorServiceImpl();

    @BeforeAll
    static void initLicenceHolder() {
        // Initialises the factory only when no Mlr is set yet, so one left by an earlier test
        // class is kept.
        if (MlrFactory.getInstance().getMlr() == null) {
            MlrFactory.getInstance().initializeFactory("Brarimex Editor", "1.0", MlrImpl.class);
        }
    }

    @Test
    void factoryItemsCarryTheDesktopDefaultsAndCountAsUnchanged() {
        GeneralPreferencesConfigurationItem general = _creator.createItem(GeneralPreferencesConfigurationItem.class);
        // the user context takes its user name from here on a first start
        assertEquals(System.getProperty("user.name"), general.getUsername());
        // no licence client group: XLIFF files in the project structure
        assertSame(XliffStoringType.PROJECT_STRUCTURE, general.getXliffStoring());
        // Quick open of TXLF files defaults to the quick choice, and the choices are still shown.
        assertSame(QuickOpenTxlfChoice.QUICK, general.getRememberedQuickOpenTxlfChoice());
        assertTrue(general.isShowQuickOpenTxlfChoices());

        EditorLayoutConfigurationItem layout = _creator.createItem(EditorLayoutConfigurationItem.class);
        // Leveraging is expected on when moving to the next segment but off for the first segment.
        assertTrue(layout.isAutomaticallyLeverageNextSegment());
        assertFalse(layout.isAutomaticallyLeverageFirstSegment());

        WarningsConfigurationItem warnings = _creator.createItem(WarningsConfigurationItem.class);
        // The clear-target warning starts enabled.
        assertTrue(warnings.getWarning(WarningsConfigurationItemTypeEnum.SHOW_CLEAR_TARGET_WARN));

        assertTrue(_creator.createItem(QuotationConfigurationItem.class).isEnable());

        // Each listed type must yield an item whose modified flag is clear straight after
        // creation.
        Class<?>[] supported = { GeneralPreferencesConfigurationItem.class, EditorLayoutConfigurationItem.class,
                WarningsConfigurationItem.class, QuotationConfigurationItem.class,
                PlaceablesProjectConfigurationItem.class, ProjectLayoutConfigurationItem.class };
        for (Class<?> c : supported) {
            // The unchecked cast lets one loop call the generic createItem with each class object.
            @SuppressWarnings("unchecked")
            ConfigurationItem item = _creator.createItem((Class<ConfigurationItem>) c);
            // The simple class name labels the failure message, so a failure shows which type
            // failed.
            assertFalse(item.isModified(), c.getSimpleName());
        }
    }

    @Test
    void anUnsupportedItemTypeGivesNoItem() {
        // GltmPreferencesConfigurationItem is not among the types this creator builds, so it
        // returns null rather than throwing.
        assertNull(_creator.createItem(GltmPreferencesConfigurationItem.class));
    }
}
