package org.brarimex.editor.webserver.services;

import java.util.Map;

/**
 * What a ControllerService hands back: the model to render and the name of the ViewService
 * (its "viewName" property) that renders it.
 */
public class ModelAndView {

    private final Map<?, ?> _model;

    private final String _viewName;

    /**
     * The map is kept as given, not copied, so later changes to it reach the view.
     */
    public ModelAndView(final Map<?, ?> model, final String viewName) {
        _model = model;
        _viewName = viewName;
    }

    public Map<?, ?> getModel() {
        return _model;
    }

    public String getViewName() {
        return _viewName;
    }
}
