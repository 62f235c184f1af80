/*
 * Handles the command that closes the Find & Replace dialog. It first re-enables all four dialog
 * buttons and marks the find/replace element closed. It then tells each registered document's
 * editor to ignore its cursor position and its find/replace mark. Finally, it closes the dialog if
 * it is open and returns an empty model with "simpleWuiView". The registry field is shared by the
 * add/remove hooks and the handler, and is read and written only through synchronized accessors.
 */
package org.brarimex.editor.xliff.mvc.findreplace;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;

public class CloseFindReplaceDialogController extends AbstractWuiController {

    public static final String COMMAND_ID = "closeFindReplaceDialog"; //$NON-NLS-1$

    /**
     * Set by addXliffRegistryService and cleared by removeXliffRegistryService; read through
     * getXliffRegistry so that both hooks and internalHandle go through the same monitor.
     */
    private XliffRegistryService _xliffRegistry;

    @Override
    public Class<?> getParameterClass() {
        return CloseFindReplaceDialogParam.class;
    }

    private synchronized XliffRegistryService getXliffRegistry() {
        return this._xliffRegistry;
    }

    protected void addXliffRegistryService(XliffRegistryService registry) {
        setXliffRegistry(registry);
    }

    @Override
    protected ModelAndView internalHandle(Object commandParameter) {
        FindReplaceElement findReplaceElement = getWuiElementHolder().getElement(FindReplaceElement.class);
        findReplaceElement.setRefreshNeeded();
        findReplaceElement.setButtonStatusForFind(true);
        findReplaceElement.setButtonStatusForHighlightAll(true);
        findReplaceElement.setButtonStatusForReplace(true);
        findReplaceElement.setButtonStatusForReplaceAll(true);
        findReplaceElement.setDialogIsClosed();

        List<String> docIds = getXliffRegistry().getDocIds();
        // Each registered document id selects its own sub-editor, but createState is called on the
        // shared XliffEditor once per document, so two open documents give two state entries.
        for (String currentDocId : docIds) {
            XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
            SingleXliffEditor singleXliffEditor = xliffEditor.getSubElement(currentDocId);
            singleXliffEditor.ignoreCursorPosition();
            singleXliffEditor.ignoreFindReplaceMark();

            createState(xliffEditor);
        }

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.FIND_REPLACE);
        String dialogId = initDialogData.getDialogId();
        // The dialog id comes from the FIND_REPLACE init data, so only that dialog is closed, and
        // its state is created only when it was actually open.
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
        return new ModelAndView(new HashMap<>(), "simpleWuiView"); //$NON-NLS-1$
    }

    protected void removeXliffRegistryService(XliffRegistryService registry) {
        // Clears the field only when the outgoing registry equals the held one, so removing an
        // unrelated registry leaves the current reference in place.
        if (registry.equals(getXliffRegistry())) {
            setXliffRegistry(null);
        }
    }

    private synchronized void setXliffRegistry(XliffRegistryService xliffRegistry) {
        this._xliffRegistry = xliffRegistry;
    }

}
