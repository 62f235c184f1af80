/*
 * Calls the private update check by reflection with a parameter whose name and URL match a stored
 * remote blacklist connection but whose target locale differs. It then checks that the item
 * accepts a replacement descriptor carrying the new locale.
 */
package org.brarimex.editor.quicktools.blacklist.modify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

/**
 * Modifying a remote blacklist connection: a new target locale alone is saved.
 */
class QtModifyBlacklistServerConnectionActionTest {

    @Test
    void changingOnlyTheTargetLocaleIsStored() throws Exception {
        QtBlacklistConfigurationItem item = new QtBlacklistConfigurationItem();
        // Adding returns the id by which the descriptor is later looked up and updated.
        String id = item.addBlacklistConnectionDescriptor(new HttpBlacklistConnectionDescriptor("http://host/bl", "bl",
                Locale.makeLocale("fr-FR"), false, true, false));
        QtModifyBlacklistServerConnectionParameter param = new QtModifyBlacklistServerConnectionParameter();
        param.setBlacklistName("bl");
        param.setBlacklistUrl("http://host/bl");
        // Only the target locale differs from the stored fr-FR.
        param.setBlacklistTargetLocale("de-DE");

        // The parameter types must match the private method exactly, or getDeclaredMethod throws
        // NoSuchMethodException.
        Method method = QtModifyBlacklistServerConnectionAction.class.getDeclaredMethod("isBlacklistUpdatable",
                QtModifyBlacklistServerConnectionParameter.class, BlacklistConnectionDescriptor.class);
        method.setAccessible(true);
        assertEquals(Boolean.TRUE, method.invoke(new QtModifyBlacklistServerConnectionAction(), param,
                item.getBlacklistConnectionDescriptorById(id)));
        // The update by id returns true for the descriptor carrying de-DE.
        assertTrue(item.updateBlacklistConnectionDescriptor(id, new HttpBlacklistConnectionDescriptor("http://host/bl",
                "bl", Locale.makeLocale("de-DE"), false, true, false)));
    }
}
