/*
 * Handles closing of the spellcheck dialog in two steps. It first resets the shared spellcheck UI
 * element by emptying its target content and suggestions and setting its change-action button
 * status. It then finds the document shown in the active editor tab and clears that document's
 * stored spellcheck data. The reply is an empty model rendered with "simpleWuiView". Parameter
 * checking does nothing, because the parameter class adds no fields.
 */
package org.brarimex.editor.xliff.mvc.spellcheck;

import java.util.HashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;

public class CloseSpellcheckDialogController extends AbstractXliffController {

    @Override
    public Class<?> getParameterClass() {
        return CloseSpellcheckDialogParam.class;
    }

    @Override
    protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
            throws ControllerServiceException {

    }

    @Override
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter, XliffDocumentHolderExtended xliffHolder)
            throws ControllerServiceException {

        SpellcheckElement spellcheckElement = getWuiElementHolder().getElement(SpellcheckElement.class);
        spellcheckElement.setTargetContent(null);
        spellcheckElement.setSuggestions(null);
        spellcheckElement.setButtonStatusForChangeActions(true);

        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();
        String docId =  singleXliffEditor.getDocId();
        // The holder is looked up by the active tab's document id, not taken from the xliffHolder
        // argument, so the data cleared belongs to the document currently shown.
        XliffDocumentHolderExtended holder = getXliffRegistry().getDocument(docId);
        holder.clearSpellcheckData();

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

}
