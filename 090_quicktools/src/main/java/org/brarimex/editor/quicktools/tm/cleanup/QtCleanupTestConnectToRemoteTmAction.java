/*
 * Binds the shared test-remote-TM-connection action to the cleanup card's parameter type and
 * overrides nothing else.
 */
package org.brarimex.editor.quicktools.tm.cleanup;

import org.brarimex.editor.quicktools.tm.AbstractTestConnectToRemoteTmAction;

public class QtCleanupTestConnectToRemoteTmAction extends AbstractTestConnectToRemoteTmAction {

    public Class<?> getParameterClass() {
        return QtCleanupTestConnectToRemoteTmParameter.class;
    }
}
