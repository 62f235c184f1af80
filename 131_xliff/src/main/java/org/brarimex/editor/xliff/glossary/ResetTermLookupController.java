/*
 * Clears the term lookup results shown in the editor. The handler empties the hit list of the term
 * lookup pane's active sub-element, then rebuilds the pane's state and renders the generic WUI
 * view.
 */
package org.brarimex.editor.xliff.glossary;

import java.util.ArrayList;
import java.util.HashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;

public class ResetTermLookupController extends AbstractXliffController {

    @Override
    public Class<?> getParameterClass() {
        return ResetTermLookupControllerParameters.class;
    }

    /**
     * Nothing needs validating here, since the request's parameter class declares no fields of its
     * own.
     */
    @Override
    protected void checkParam(final AbstractXliffControllerParameters parameter, final Bilingment document)
            throws ControllerServiceException {
        // there is no parameters
    }

    @Override
    protected ModelAndView extendedHandle(final AbstractXliffControllerParameters parameter,
            final XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
        final TermLookupPane termLookupPane = getWuiElementHolder()
                .getElement(TermLookupPane.class);

        final SingleTermLookup singleTermLookup = termLookupPane.getActiveSubElement();
        // Passing an empty hit list and an empty name map makes the active lookup show no hits
        // instead of keeping the previous search results.
        singleTermLookup.setSearchTermHits(new ArrayList<>(), new HashMap<>());

        // This must come after the reset so that the recorded pane state reflects the cleared
        // hits.
        createState(termLookupPane);

        return new ModelAndView(new HashMap<>(0), "simpleWuiView");
    }
}
