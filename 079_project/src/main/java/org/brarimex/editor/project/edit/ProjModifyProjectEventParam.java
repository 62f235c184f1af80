/*
 * Immutable event parameter holding one flag, set only by the constructor, that tells whether a
 * new locale is added.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.actions.services.sequence.EventParameter;

public class ProjModifyProjectEventParam implements EventParameter {

    private final boolean _addNewLocale;

    public ProjModifyProjectEventParam(boolean addNewLocale) {
        _addNewLocale = addNewLocale;
    }

    public boolean isAddNewLocale() {
        return _addNewLocale;
    }
}
