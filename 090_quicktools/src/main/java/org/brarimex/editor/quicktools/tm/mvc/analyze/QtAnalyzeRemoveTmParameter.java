/*
 * Marker parameter for the analyze remove-TM controller; adds no members.
 */
package org.brarimex.editor.quicktools.tm.mvc.analyze;

import org.brarimex.editor.quicktools.tm.mvc.AbstractRemoveTmParameter;

public class QtAnalyzeRemoveTmParameter extends AbstractRemoveTmParameter {

}
