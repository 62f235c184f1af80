package org.brarimex.editor.actions.timer;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

/**
 * Carries only what the base parameter class holds for the tick controller.
 */
public class TickParameter extends AbstractWuiControllerParameter {
}
