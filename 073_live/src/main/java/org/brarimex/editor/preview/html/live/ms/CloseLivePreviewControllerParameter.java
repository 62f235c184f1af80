/*
 * Empty parameter type that the close live preview controller declares.
 */
package org.brarimex.editor.preview.html.live.ms;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class CloseLivePreviewControllerParameter extends AbstractWuiControllerParameter {

}
