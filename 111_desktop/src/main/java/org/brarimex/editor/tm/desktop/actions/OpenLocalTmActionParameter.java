/*
 * Parameter for OpenLocalTmAction holding the local TM directory paths; a null or all-empty array
 * makes the action ask with a dialog.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.tm.actions.AbstractTmActionParameter;

public class OpenLocalTmActionParameter extends AbstractTmActionParameter {

    private String[] _tmPath;

    public String[] getTmPath() {
        return _tmPath;
    }

    public void setTmPath(String[] _tmPath) {
        this._tmPath = _tmPath;
    }

}
