/*
 * Interface for a message response that records the dialog and perspective it affects and the name
 * of a UI method to run after it. The dialog is set as InitDialogData but read back only as its id
 * string.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.services.WuiElement;

public interface WuiMessageResponse extends WuiElement {

	public String getAffectedDialogId();

	public WuiPerspective getAffectedPerspective();

	public String getUiMethodAfter();

	public void setAffectedDialog(InitDialogData affectedDialog);

	public void setAffectedPerspective(WuiPerspective perspective);

	public void setUiMethodAfter(String uiMethod);
}
