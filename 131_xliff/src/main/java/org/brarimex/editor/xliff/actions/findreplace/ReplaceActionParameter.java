/*
 * Parameter for the replace action, adding nothing to its parent type.
 */
package org.brarimex.editor.xliff.actions.findreplace;

public class ReplaceActionParameter extends AbstractPartialFRActionParameter {

	public ReplaceActionParameter() {
	}
}
