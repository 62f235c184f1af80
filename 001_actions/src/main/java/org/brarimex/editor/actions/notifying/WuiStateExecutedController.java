/*
 * Handles the notice that a WUI state has run by passing the parameter's executed state id to the
 * nonlinear queue's executedElement, then returning an empty model with simpleWuiView. The cast
 * relies on getParameterClass naming this parameter type.
 */
package org.brarimex.editor.actions.notifying;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.webserver.services.ModelAndView;

public class WuiStateExecutedController extends AbstractWuiController {

    @Override
    public Class<?> getParameterClass() {
        return WuiStateExecutedParameter.class;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        WuiStateExecutedParameter param = (WuiStateExecutedParameter) parameter;
        getNonlinearQueue().executedElement(param.getExecutedStateId());
        return new ModelAndView(new HashMap<String, Object>(0), "simpleWuiView");
    }
}
