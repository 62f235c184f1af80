/*
 * Request data for MsOfficeToolErrorHandlerController: the error text, which must be non-empty,
 * and a flag that defaults to false; when the flag is true, the controller disables MS Office
 * spellchecking instead of showing the error dialog.
 */
package org.brarimex.editor.xliff.mvc.spellcheck;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class MsOfficeToolErrorHandlerParameter extends AbstractWuiControllerParameter {

    private boolean _disableMsOfficeSpellcheck;
    private String _errorMessage;

    public String getErrorMessage() {

        return _errorMessage;
    }

    public boolean isDisableMsOfficeSpellcheck() {

        return _disableMsOfficeSpellcheck;
    }

    public void setDisableMsOfficeSpellcheck(boolean disableMsOfficeSpellcheck) {

        _disableMsOfficeSpellcheck = disableMsOfficeSpellcheck;
    }

    public void setErrorMessage(String errorMessage) {

        _errorMessage = errorMessage;
    }

}
