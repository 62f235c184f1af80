/*
 * Binds the shared test-remote-TM-connection action to the analyze card's parameter type and
 * overrides nothing else.
 */
package org.brarimex.editor.quicktools.tm.analyze;

import org.brarimex.editor.quicktools.tm.AbstractTestConnectToRemoteTmAction;

public class QtAnalyzeTestConnectToRemoteTmAction extends AbstractTestConnectToRemoteTmAction {

    public Class<?> getParameterClass() {
        return QtAnalyzeTestConnectToRemoteTmParameter.class;
    }

}
