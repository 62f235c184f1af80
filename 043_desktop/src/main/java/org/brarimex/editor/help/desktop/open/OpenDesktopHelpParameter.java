/*
 * Parameter type with no fields of its own, returned by
 * OpenDesktopHelpController.getParameterClass.
 */
package org.brarimex.editor.help.desktop.open;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class OpenDesktopHelpParameter extends AbstractWuiControllerParameter {
}
