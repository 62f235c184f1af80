/*
 * Root of all statistics items: holds session id, user and timestamp, set once at construction.
 */
package org.brarimex.editor.statistics.services;

public abstract class StatisticItem {
    private final String _httpSessionId;
    private final String _httpUser;
    private final long _timestamp;

    protected StatisticItem(String httpSessionId, String httpUser, long timestamp) {
        _httpSessionId = httpSessionId;
        _httpUser = httpUser;
        _timestamp = timestamp;
    }

    public String getHttpSessionId() {
        return _httpSessionId;
    }

    public String getHttpUser() {
        return _httpUser;
    }

    /**
     * FileStatisticItem and UnloadUserStatisticItem return INTERNAL; ActionStatisticItem returns
     * its constructor-chosen scope.
     */
    public abstract StatisticRequestScopeType getRequestScopeType();

    public long getTimestamp() {
        return _timestamp;
    }
}
