/*
 * Maps each loading kind to the string stored as a file item's loading type; for example,
 * GLP_LOADING gives "glpLoading".
 */
package org.brarimex.editor.statistics.services;

public enum GlpLoadingStatisticType {
    GLP_CONTENT("glpContent"), GLP_CONTENT_REMOTE("glpContentRemote"), GLP_LOADING("glpLoading");

    private final String _type;

    private GlpLoadingStatisticType(String type) {
        _type = type;
    }

    public String getType() {
        return _type;
    }
}
