/*
 * Carries the InitDialogData that OpenGenericDialogController opens. It must be non-null, because
 * the controller throws IllegalArgumentException before opening anything when it is null.
 */
package org.brarimex.editor.actions.pending;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class OpenGenericDialogControllerParameter extends
        AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }
}
