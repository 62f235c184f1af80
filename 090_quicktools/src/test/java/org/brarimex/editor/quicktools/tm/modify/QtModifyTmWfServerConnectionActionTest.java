/*
 * Checks through reflection that the modify action's non-public check isTmUpdatable reports a
 * change when the stored connection and the requested parameters share URL, TM name and cleanup
 * password, and differ only in the use-cleanup-password flag being turned off.
 */
package org.brarimex.editor.quicktools.tm.modify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.junit.jupiter.api.Test;

/**
 * Modifying a TM server connection: unchecking the stored cleanup password is a change to save.
 */
class QtModifyTmWfServerConnectionActionTest {

    @Test
    void uncheckingCleanupPasswordIsAnUpdate() throws Exception {
        GlTmConnectionDescriptor stored = new GlTmConnectionDescriptor("http://host/tm", "tm", null, null, false,
                true, false, false, "secret", false);
        QtModifyTmWfServerConnectionParameter param = new QtModifyTmWfServerConnectionParameter();
        param.setTmName("tm");
        param.setUrl("http://host/tm");
        param.setCleanupPassword("secret");
        param.setUseCleanupPassword(false);

        // The lookup needs the declared parameter types exactly, so the descriptor is named by the
        // TmConnectionDescriptor interface, not by the GlTmConnectionDescriptor class that is
        // passed in.
        Method method = QtModifyTmWfServerConnectionAction.class.getDeclaredMethod("isTmUpdatable",
                QtModifyTmWfServerConnectionParameter.class, TmConnectionDescriptor.class);
        method.setAccessible(true);
        assertEquals(Boolean.TRUE, method.invoke(new QtModifyTmWfServerConnectionAction(), param, stored));
    }
}
