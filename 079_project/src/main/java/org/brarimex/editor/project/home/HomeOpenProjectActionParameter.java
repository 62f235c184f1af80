/*
 * Parameter for the home open-project action; adds nothing to its base.
 */
package org.brarimex.editor.project.home;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class HomeOpenProjectActionParameter extends AbstractProjectActionParameter {
}
