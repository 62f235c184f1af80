/*
 * Marker parameter type for the cancel controller, carrying no fields.
 */
package org.brarimex.editor.project.desktop.creation;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class PcCancelParameter extends AbstractWuiControllerParameter {
}
