/*
 * Marker parameter for the analyze prepare-project-TM controller; adds no members.
 */
package org.brarimex.editor.quicktools.tm.mvc.analyze;

import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareProjectTmParameter;

public class QtAnalyzePrepareProjectTmParameter extends AbstractPrepareProjectTmParameter {

}
