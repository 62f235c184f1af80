/*
 * Two request scopes, each paired with the lowercase string that getType returns.
 */
package org.brarimex.editor.statistics.services;

public enum StatisticRequestScopeType {
    EXTERNAL("external"), INTERNAL("internal");

    private final String _type;

    private StatisticRequestScopeType(String type) {
        _type = type;
    }

    public String getType() {
        return _type;
    }
}
