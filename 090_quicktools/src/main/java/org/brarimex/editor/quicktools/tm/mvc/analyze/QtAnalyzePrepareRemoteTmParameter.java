/*
 * Marker parameter for the analyze prepare-remote-TM controller; adds no members.
 */
package org.brarimex.editor.quicktools.tm.mvc.analyze;

import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareRemoteTmParameter;

public class QtAnalyzePrepareRemoteTmParameter extends AbstractPrepareRemoteTmParameter {

}
