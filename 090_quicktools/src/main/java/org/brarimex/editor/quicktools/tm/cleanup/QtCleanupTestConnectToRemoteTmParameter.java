/*
 * Cleanup-card test-connection parameter; declares nothing beyond its abstract base.
 */
package org.brarimex.editor.quicktools.tm.cleanup;

import org.brarimex.editor.quicktools.tm.AbstractTestConnectToRemoteTmParameter;

public class QtCleanupTestConnectToRemoteTmParameter extends AbstractTestConnectToRemoteTmParameter {
   
}
