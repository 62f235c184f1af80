/*
 * Marker parameter for the cleanup prepare-remote-TM controller; adds no members.
 */
package org.brarimex.editor.quicktools.tm.mvc.cleanup;

import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareRemoteTmParameter;

public class QtCleanupPrepareRemoteTmParameter extends AbstractPrepareRemoteTmParameter {

}
