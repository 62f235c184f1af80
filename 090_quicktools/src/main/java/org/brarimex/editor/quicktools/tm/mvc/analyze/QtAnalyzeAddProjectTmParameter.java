/*
 * Marker parameter for the analyze add-project-TM controller; adds no members.
 */
package org.brarimex.editor.quicktools.tm.mvc.analyze;

import org.brarimex.editor.quicktools.tm.mvc.AbstractAddProjectTmParameter;

public class QtAnalyzeAddProjectTmParameter extends AbstractAddProjectTmParameter {

}
