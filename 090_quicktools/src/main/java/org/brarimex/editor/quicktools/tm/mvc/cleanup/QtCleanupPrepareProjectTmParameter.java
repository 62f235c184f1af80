/*
 * Marker parameter for the cleanup prepare-project-TM controller; adds no members.
 */
package org.brarimex.editor.quicktools.tm.mvc.cleanup;

import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareProjectTmParameter;

public class QtCleanupPrepareProjectTmParameter extends AbstractPrepareProjectTmParameter {

}
