/*
 * Renders a UI view that either reports an error or opens a dialog, then returns whatever flush
 * produces from the states queued during rendering. Error data is checked first, so a model
 * carrying both keys only shows the error; a model with neither key just flushes.
 */
package org.brarimex.editor.actions.commons;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.webserver.services.ViewServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;

public class SimpleWuiView extends AbstractWuiView {

    public static final String DATA = "data";

    public static final String SIMPLE_WUI_OPEN_DIALOG_DATA = "simpleWuiOpenDialogData";

    public static final String VIEW_NAME = "simpleWuiView";

    /**
     * One processor shared by all instances of the view.
     */
    private static WuiErrorProcessor _errorProcessor = new WuiErrorProcessor();

    private static WuiErrorProcessor getErrorProcessor() {
        return _errorProcessor;
    }

    @Override
    public String render(Map<?, ?> model) throws ViewServiceException {
        if (model.containsKey("errorModelData1234567890")) {
            errorRender(model);
        } else if (model.containsKey(SIMPLE_WUI_OPEN_DIALOG_DATA)) {
            initDialogRender(model);
        }
        return flush();
    }

    private void errorRender(Map<?, ?> model) {
        // The error data map must hold a String message and a Boolean showErrorMessage flag.
        Map<String, Object> errorModelData = (Map<String, Object>) model.get("errorModelData1234567890");
        String message = (String) errorModelData.get("errorModelMessage");
        boolean showMessage = (boolean) errorModelData.get("showErrorMessage");
        getErrorProcessor().processViewErrorMessage(message, showMessage, this);
    }

    private void initDialogRender(Map<?, ?> model) {
        // The whole model is passed to the dialog under the data key.
        Map<String, Object> data = new HashMap<>();
        data.put(DATA, model);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = (InitDialogData) model.get(SIMPLE_WUI_OPEN_DIALOG_DATA);

        // A state is queued after opening and again after updating, so the client receives the
        // open before the filled-in content.
        dialog.openDialog(initDialogData);
        createState(dialog);

        updateDialog(dialog, data, initDialogData);
        createState(dialog);
    }

}
