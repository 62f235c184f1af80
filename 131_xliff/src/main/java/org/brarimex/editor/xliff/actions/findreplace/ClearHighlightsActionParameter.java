/*
 * Parameter type for ClearHighlightsAction, adding nothing to its parent.
 */
package org.brarimex.editor.xliff.actions.findreplace;

public class ClearHighlightsActionParameter extends
    AbstractFullFRActionParameter {

}
