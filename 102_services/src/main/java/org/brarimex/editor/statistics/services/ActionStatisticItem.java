/*
 * Records a statistics event for one command, carrying its command id and a request scope that
 * defaults to EXTERNAL when the caller gives none.
 */
package org.brarimex.editor.statistics.services;

public class ActionStatisticItem extends AdvancedStatisticItem {

    private final String _commandId;

    private final StatisticRequestScopeType _requestScopeType;

    public ActionStatisticItem(String httpSessionId, String httpUser, Long timestamp, String commandId) {
        this(httpSessionId, httpUser, timestamp, commandId, StatisticRequestScopeType.EXTERNAL);
    }

    public ActionStatisticItem(String httpSessionId, String httpUser, Long timestamp, String commandId,
            StatisticRequestScopeType requestScopeType) {
        // The Long timestamp is unboxed for the long parameter here, so a null timestamp throws
        // NullPointerException.
        super(httpSessionId, httpUser, timestamp);
        _commandId = commandId;
        _requestScopeType = requestScopeType;
    }

    public String getCommandId() {
        return _commandId;
    }

    @Override
    public StatisticRequestScopeType getRequestScopeType() {
        return _requestScopeType;
    }

}
