/*
 * Handles a window-closed request. It clears the document id on the OPP element taken from the WUI
 * element holder, then returns an empty model for the simple WUI view.
 */
package org.brarimex.editor.opp;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.OPPElement;

public class ClosedWindowWebController extends AbstractWuiController {

    @Override
    public Class<?> getParameterClass() {
        return ClosedWindowWebParameters.class;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {

        OPPElement element = getWuiElementHolder().getElement(OPPElement.class);
        element.setDocId(null);

        // The map has zero capacity because the view needs no model entries.
        return new ModelAndView(new HashMap<String, Object>(0), "simpleWuiView");
    }
    
}
