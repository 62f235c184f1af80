/*
 * Parameter type for the replace-all action, adding nothing to its base.
 */
package org.brarimex.editor.xliff.actions.findreplace;

public class ReplaceAllActionParameter extends AbstractFullFRActionParameter {

}
