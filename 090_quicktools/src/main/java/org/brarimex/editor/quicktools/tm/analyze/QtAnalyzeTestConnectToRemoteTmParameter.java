/*
 * Analyze-card test-connection parameter; declares nothing beyond its abstract base.
 */
package org.brarimex.editor.quicktools.tm.analyze;

import org.brarimex.editor.quicktools.tm.AbstractTestConnectToRemoteTmParameter;

public class QtAnalyzeTestConnectToRemoteTmParameter extends AbstractTestConnectToRemoteTmParameter {

}
