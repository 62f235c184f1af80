/*
 * Extends the user context manager with blocking cleanup, of all contexts or of a single id, and a
 * map of per-context info for administration.
 */
package org.brarimex.editor.context.manager;

import java.util.Map;

import org.brarimex.editor.context.services.UserContextManager;

public interface AdministratableUserContextManager extends UserContextManager {

    void contextCleaningSynchronously();

    void contextCleaningByIdSynchronously(String userContextId);

    Map<String, UserContextInfo> getContextInfoMap();

}
