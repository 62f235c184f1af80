package org.brarimex.editor.actions.timer;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

/**
 * The tick controller's parameter: whether the tick comes from the desktop window.
 */
public class TickParameter extends AbstractWuiControllerParameter {

	private boolean _desktop;

	public boolean isDesktop() {
		return _desktop;
	}

	public void setDesktop(boolean desktop) {
		_desktop = desktop;
	}
}
