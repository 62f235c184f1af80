/*
 * Parameter type for closing a project; adds nothing to inherited project data.
 */
package org.brarimex.editor.project.actions;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class CloseProjectActionParameter extends AbstractProjectActionParameter {
  // nothing to implement
}
