package org.brarimex.editor.quicktools.tm;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * Holds the TM directory path. It is only read when not running on desktop.
 */
public class QtAddLocalTmParameter extends AbstractProgressActionParameter {

    private String _tmPath;

    public String getTmPath() {
        return _tmPath;
    }

    public void setTmPath(String tmPath) {
        _tmPath = tmPath;
    }

}
