/*
 * Highlight-all parameter that adds nothing to the inherited fields.
 */
package org.brarimex.editor.xliff.actions.findreplace;

public class HighlightAllActionParameter extends AbstractFullFRActionParameter {

}
