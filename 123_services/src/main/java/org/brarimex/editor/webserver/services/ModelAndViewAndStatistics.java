/*
 * Extends ModelAndView so that a result carries a statistics map alongside its model and view
 * name.
 */
package org.brarimex.editor.webserver.services;

import java.util.Map;

public class ModelAndViewAndStatistics extends ModelAndView {

    private final Map<String, Object> _statisticsMap;

    public ModelAndViewAndStatistics(final Map<?, ?> model, final String viewName,
            final Map<String, Object> statisticsMap) {
        super(model, viewName);
        // The map reference is stored as given, so later changes by the caller show through
        // getStatisticsMap.
        _statisticsMap = statisticsMap;
    }

    public Map<String, Object> getStatisticsMap() {
        return _statisticsMap;
    }
}
