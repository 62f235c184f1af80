/*
 * Marker parameter for the cleanup prepare-local-TM controller; adds no members.
 */
package org.brarimex.editor.quicktools.tm.mvc.cleanup;

import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareLocalTmParameter;

public class QtCleanupPrepareLocalTmParameter extends AbstractPrepareLocalTmParameter {

}
