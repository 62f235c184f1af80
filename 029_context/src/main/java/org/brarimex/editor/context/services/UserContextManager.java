/*
 * Registers UserContext objects under an HTTP session id and finds them by context id, user name
 * or session, with separate lookups for active contexts.
 */
package org.brarimex.editor.context.services;

import java.util.List;

import org.brarimex.editor.context.holder.UserContext;

public interface UserContextManager {

    /**
     * Throws UserContextManagerException when the context cannot be added.
     */
    void addContext(UserContext userContext, String httpSessionId) throws UserContextManagerException;

    UserContext getActiveContext(String userContextId, boolean update);

    List<UserContext> getActiveContexts(List<String> userContextIds);

    UserContext getContext(String userContextId);

    String getContextId(String username, String httpSessionId);

    List<String> getContextIdsWithHttpSessionId(String httpSessionId);

    List<String> getContextIdsWithUsername(String username);

    String getObfuscatedHttpSessionId(String httpSessionId);

    boolean isContextActive(String userContextId);

    /**
     * Returns a boolean result; the blocking cleanup variants are declared on
     * AdministratableUserContextManager.
     */
    boolean contextCleaningByIdAsynchronously(String userContextId);
}
