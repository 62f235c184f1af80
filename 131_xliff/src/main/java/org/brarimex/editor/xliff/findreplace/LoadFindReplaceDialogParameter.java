/*
 * Request parameter for loading the find/replace dialog that carries the name of the card to show;
 * an empty name means the Find card.
 */
package org.brarimex.editor.xliff.findreplace;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class LoadFindReplaceDialogParameter extends AbstractXliffControllerParameters {

    private String _dialogCard;

    public String getDialogCard() {
        return _dialogCard;
    }

    public void setDialogCard(String dialogCard) {
        this._dialogCard = dialogCard;
    }
    
}
