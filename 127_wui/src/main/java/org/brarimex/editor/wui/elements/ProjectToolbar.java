/*
 * Toolbar contract: a button can be fetched by its enum or set to the given state descriptors, and
 * all buttons can be reset.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiElement;

public interface ProjectToolbar extends WuiElement {

	ActionButtonProjectDescription getActionButton(ActionButtonProjectEnum buttonEnum );

	void resetProjectToolbarButtons();

	void setProjectToolbarButton( AbstractActionButtonEnum buttonEnum, ActionButtonStates.ButtonDescriptor... buttonDescriptors );

}
