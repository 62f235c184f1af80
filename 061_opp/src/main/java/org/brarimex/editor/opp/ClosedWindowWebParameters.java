/*
 * Carries no fields of its own and only types the closed-window request.
 */
package org.brarimex.editor.opp;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class ClosedWindowWebParameters extends AbstractWuiControllerParameter {

}
