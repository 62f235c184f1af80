/*
 * Opens a dialog described by an InitDialogData object on the shared WuiDialog element.
 * internalHandle rejects a missing descriptor, opens the dialog, then runs updateDialog with an
 * empty map and the same descriptor. Only after both steps does it record the element as a new
 * state, so the state reflects them both; it returns an empty model with simpleWuiView.
 */
package org.brarimex.editor.actions.pending;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class OpenGenericDialogController extends AbstractWuiController {

    private static final String INIT_DIALOG_DATA_PARAMETER_IS_NULL = "initDialogData parameter is null!";

    @Override
    public Class<?> getParameterClass() {
        return OpenGenericDialogControllerParameter.class;
    }

    /**
     * Throws IllegalArgumentException before the WuiDialog element is touched, so a null
     * descriptor changes no state.
     */
    private void checkParameter(OpenGenericDialogControllerParameter parameter) {
        if (parameter.getInitDialogData() == null) {
            throw new IllegalArgumentException(
                    INIT_DIALOG_DATA_PARAMETER_IS_NULL);
        }
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        OpenGenericDialogControllerParameter param = (OpenGenericDialogControllerParameter) parameter;
        checkParameter(param);
        InitDialogData initDialogData = param.getInitDialogData();
        WuiDialog dialog = getWuiElementHolder().getElement(
                WuiDialog.class);
        openDialog(dialog, initDialogData);
        updateDialog(dialog, new HashMap<String, Object>(), initDialogData);
        createState(dialog);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
