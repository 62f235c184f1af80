/*
 * Action parameter carrying the TM directory path, which AbstractAddLocalTmAction reads and
 * validates only outside desktop mode.
 */
package org.brarimex.editor.quicktools.tm;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public abstract class AbstractAddLocalTmParameter extends AbstractProgressActionParameter {

	private String _tmPath;

	public String getTmPath() {
		return _tmPath;
	}

	public void setTmPath(String tmPath) {
		_tmPath = tmPath;
	}
}
