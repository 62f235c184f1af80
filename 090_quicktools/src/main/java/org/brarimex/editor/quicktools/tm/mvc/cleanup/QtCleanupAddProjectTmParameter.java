/*
 * Marker parameter for the cleanup add-project-TM controller; adds no members.
 */
package org.brarimex.editor.quicktools.tm.mvc.cleanup;

import org.brarimex.editor.quicktools.tm.mvc.AbstractAddProjectTmParameter;

public class QtCleanupAddProjectTmParameter extends AbstractAddProjectTmParameter {

}
