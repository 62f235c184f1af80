/*
 * Builds preference items directly and drives them through setters: the warnings item made from a
 * map, the project paths item, and the user selections item through its segment changes
 * descriptor. It also checks how PreferenceGroup looks up names and orders its values. After each
 * change the modified flag is read, and clearModified resets it.
 */
package org.brarimex.editor.preferences.services.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferenceGroup;
import org.junit.jupiter.api.Test;

/**
 * Preference items change only through their setters, and report a change only when a stored value
 * really changed.
 */
class PreferenceItemsTest {

    @Test
    void warningsChangeOnlyForKnownTypesAndDifferentValues() {
        Map<WarningsConfigurationItemTypeEnum, Boolean> given = new HashMap<>();
        given.put(WarningsConfigurationItemTypeEnum.SHOW_WELCOME, Boolean.TRUE);
        // A key mapped to null: getWarning returns null for it, just as it does for a type never
        // given.
        given.put(WarningsConfigurationItemTypeEnum.SHOW_EOF, null);
        WarningsConfigurationItem item = new WarningsConfigurationItem(given);

        assertTrue(item.isShowWelcome());
        assertFalse(item.isShowNoTm());
        assertNull(item.getWarning(WarningsConfigurationItemTypeEnum.SHOW_NO_TM));
        assertNull(item.getWarning(WarningsConfigurationItemTypeEnum.SHOW_EOF));

        // The test expects none of these three calls to count as a change, and setShowNoTm(TRUE)
        // still leaves no-tm unset.
        item.setShowWelcome(Boolean.TRUE);
        item.setShowNoTm(Boolean.TRUE);
        item.setShowWelcome(null);
        assertFalse(item.isModified());
        assertNull(item.getWarning(WarningsConfigurationItemTypeEnum.SHOW_NO_TM));

        item.setWarning(WarningsConfigurationItemTypeEnum.SHOW_WELCOME, Boolean.FALSE);
        assertTrue(item.isModified());
        assertFalse(item.isShowWelcome());
        // The change goes to the item, not to the map it was built from, which still holds TRUE.
        assertEquals(Boolean.TRUE, given.get(WarningsConfigurationItemTypeEnum.SHOW_WELCOME));
        // packAllWarnings returns only the welcome entry; the null-valued SHOW_EOF entry is left
        // out.
        assertEquals(Map.of(WarningsConfigurationItemTypeEnum.SHOW_WELCOME, Boolean.FALSE), item.packAllWarnings());

        item.clearModified();
        assertFalse(item.isModified());
        // A null map is accepted and reads as welcome off.
        assertFalse(new WarningsConfigurationItem(null).isShowWelcome());
    }

    @Test
    void pathsAreKeptPerSlotAndMarkTheItemModifiedOnlyWhenChanged() {
        ProjectPathsConfigurationItem item = new ProjectPathsConfigurationItem();
        assertNull(item.getQtTxlfFilePath());

        item.setQtTxlfFilePath("/work/txlf");
        // The two setters fill separate slots, and each getter reads its own value back unchanged.
        item.setQtBilingualImportTxlfFilesPath("/work/import");
        assertTrue(item.isModified());
        assertEquals("/work/txlf", item.getQtTxlfFilePath());
        assertEquals("/work/import", item.getQtBilingualImportTxlfFilesPath());

        item.clearModified();
        // Setting the same path again after clearModified does not count as a change.
        item.setQtTxlfFilePath("/work/txlf");
        assertFalse(item.isModified());
    }

    @Test
    void userSelectionsAreSavedAfterASegmentChangesOptionChanged() {
        UserSelectionsConfigurationItem item = new UserSelectionsConfigurationItem();
        // Flips the open-report option on the descriptor taken from the item, and the item itself
        // then reports the change.
        item.getSegmentChangesDescriptor().setOpenReport(!item.getSegmentChangesDescriptor().isOpenReport());
        assertTrue(item.isModified());

        item.clearModified();
        assertFalse(item.isModified());
    }

    @Test
    void preferenceGroupsAreFoundByNameAndListedInDisplayOrder() {
        assertEquals(PreferenceGroup.WARNINGS, PreferenceGroup.parseName("Warnings"));
        // Lookup is by exact display name, so lower case and the empty string both throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> PreferenceGroup.parseName("warnings"));
        assertThrows(IllegalArgumentException.class, () -> PreferenceGroup.parseName(""));

        PreferenceGroup[] sorted = PreferenceGroup.sortedValues();
        assertEquals(PreferenceGroup.GENERAL_LABEL, sorted[0]);
        assertEquals(PreferenceGroup.COLORS, sorted[1]);
        assertEquals(PreferenceGroup.ADVANCED_SETTINGS, sorted[sorted.length - 1]);
        assertEquals("Warnings", PreferenceGroup.WARNINGS.getDisplayName());
    }
}
