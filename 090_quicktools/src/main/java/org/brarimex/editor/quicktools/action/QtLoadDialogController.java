/*
 * Opens a web UI dialog. getParameterClass names QtLoadDialogParameter as the input type, and
 * internalHandle opens, fills and records the state of the dialog, then returns the simpleWuiView
 * view with an empty model.
 */
package org.brarimex.editor.quicktools.action;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class QtLoadDialogController extends AbstractWuiController {

    @Override
    public Class<?> getParameterClass() {
        return QtLoadDialogParameter.class;
    }

    @Override
    protected void activate(final Map<String, Object> elements) {
        // Checks the command id against qtLoadDialog before saving it.
        validateCommandId("qtLoadDialog", elements);
        saveCommandId(elements);
    }

    @Override
    protected ModelAndView internalHandle(final Object parameter) {
        // A parameter of any other type fails here with ClassCastException.
        final QtLoadDialogParameter param = (QtLoadDialogParameter) parameter;

        final InitDialogData initDialogData = param.getInitDialogData();
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        // The dialog is opened first, then filled from the content map, then its state is
        // recorded; all three steps act on the same dialog element taken from the holder.
        openDialog(dialog, initDialogData);
        updateDialog(dialog, param.getDialogContentMap(), initDialogData);
        createState(dialog);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
