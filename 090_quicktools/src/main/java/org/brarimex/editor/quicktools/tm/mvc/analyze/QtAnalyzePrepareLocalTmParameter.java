/*
 * Marker parameter for the analyze prepare-local-TM controller; adds no members.
 */
package org.brarimex.editor.quicktools.tm.mvc.analyze;

import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareLocalTmParameter;

public class QtAnalyzePrepareLocalTmParameter extends AbstractPrepareLocalTmParameter {

}
