/*
 * Opens the export preferences dialog described by the passed init data, unless a dialog with that
 * id is already open. The dialog receives no content of its own here, and the response is an empty
 * model for the simple view.
 */
package org.brarimex.editor.preferences.mvc;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadExportPrefDialogController extends AbstractWuiController {

    protected static final String NULL_INIT_DIALOG_DATA = "initDialogData must be specified";

    @Override
    public Class<?> getParameterClass() {
        return LoadExportPrefDialogParameter.class;
    }

    /**
     * Rejects a request without init data before internalHandle reads the dialog id from it.
     */
    private void checkParam(Object parameter) throws ControllerServiceException {
        LoadExportPrefDialogParameter param = (LoadExportPrefDialogParameter) parameter;

        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(NULL_INIT_DIALOG_DATA, false);
        }
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        checkParam(parameter);
        LoadExportPrefDialogParameter param = (LoadExportPrefDialogParameter) parameter;

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = param.getInitDialogData();
        String dialogId = initDialogData.getDialogId();
        // A repeated request for an already open dialog changes nothing and records no new state.
        if (!dialog.isDialogOpened(dialogId)) {
            dialog.openDialog(initDialogData);
            createState(dialog);
            // Pushes an empty content map so the dialog goes through its update step, with a state
            // snapshot taken after opening and after updating.
            updateDialog(dialog, new HashMap<>(), initDialogData);
            createState(dialog);
        }

        Map<String, Object> map = new HashMap<>();

        return new ModelAndView(map, "simpleWuiView");
    }
}
