/*
 * Marker parameter for the cleanup remove-TM controller; adds no members.
 */
package org.brarimex.editor.quicktools.tm.mvc.cleanup;

import org.brarimex.editor.quicktools.tm.mvc.AbstractRemoveTmParameter;

public class QtCleanupRemoveTmParameter extends AbstractRemoveTmParameter {

}
