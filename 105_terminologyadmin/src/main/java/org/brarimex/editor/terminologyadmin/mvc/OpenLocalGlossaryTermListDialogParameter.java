/*
 * Mutable bean carrying the glossary id and target locale code for
 * OpenLocalGlossaryTermListDialogController, which rejects a null or empty id and a null or
 * invalid locale.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class OpenLocalGlossaryTermListDialogParameter extends AbstractWuiControllerParameter {

    private String _glossaryId;

    private String _targetLocale;

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public void setGlossaryId(String glossaryId) {
        _glossaryId = glossaryId;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }
}
