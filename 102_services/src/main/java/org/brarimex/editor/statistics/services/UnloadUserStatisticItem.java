/*
 * Marks a user unload event that carries only session, user and timestamp, with no extra fields,
 * and reports action name "unloadUser" and INTERNAL scope.
 */
package org.brarimex.editor.statistics.services;

public class UnloadUserStatisticItem extends StatisticItem {

    private static final String UNLOAD_USER = "unloadUser";

    public UnloadUserStatisticItem(String httpSessionId, String httpUser, long timestamp) {
        super(httpSessionId, httpUser, timestamp);
    }

    public String getActionName() {
        return UNLOAD_USER;
    }

    @Override
    public StatisticRequestScopeType getRequestScopeType() {
        return StatisticRequestScopeType.INTERNAL;
    }

}
