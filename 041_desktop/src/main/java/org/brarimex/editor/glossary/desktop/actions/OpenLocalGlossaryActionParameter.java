/*
 * Action parameter holding the glossary directory paths to open. On the desktop, a null or
 * all-empty array makes the action ask through a dialog.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.glossary.actions.AbstractGlossaryActionParameter;

public class OpenLocalGlossaryActionParameter extends AbstractGlossaryActionParameter {

    private String[] _glossaryPath;

    /**
     * @return the _glossaryPath
     */
    public String[] getGlossaryPath() {
        return _glossaryPath;
    }

    public void setGlossaryPath(String[] glossaryPath) {
        _glossaryPath = glossaryPath;
    }

}
