/*
 * Analyze-card remote-TM connect parameter; declares nothing beyond its base.
 */
package org.brarimex.editor.quicktools.tm.analyze;

import org.brarimex.editor.quicktools.tm.AbstractConnectToRemoteTmParameter;

public class QtAnalyzeConnectToRemoteTmParameter extends AbstractConnectToRemoteTmParameter {
}
