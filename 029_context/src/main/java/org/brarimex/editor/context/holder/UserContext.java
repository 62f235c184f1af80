/*
 * Holds one user's session state. The id and cleanup flag are fixed at construction, while
 * services, names, role and flags are filled in later through setters. The configuration store,
 * project manager and temporary context are read and written under the instance lock; the other
 * fields are not.
 */
package org.brarimex.editor.context.holder;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.context.authorisation.UserRole;
import org.brarimex.editor.project.manager.services.ProjectManagerService;

public class UserContext {

    private ConfigurationStoreService _applicationConfigurationStore;
    /**
     * Final and set only by the constructor; the one-argument constructor passes false.
     */
    private final boolean _eradicateOnUnload;
    private String _httpSessionId;
    private final String _userContextId;
    private ProjectManagerService _projectManager;
    private TemporaryContext _temporaryContext;
    private String _username;
    private UserRole _userRole;
    /**
     * Stays false until setDesktop is called.
     */
    private boolean _isDesktop;
    private String _virtualSessionId;

    public UserContext(String userContextId) {
        this(userContextId, false);
    }

    public UserContext(String userContextId, boolean eradicateOnUnload) {
        _userContextId = userContextId;
        _eradicateOnUnload = eradicateOnUnload;
    }

    public synchronized ConfigurationStoreService getApplicationConfigurationStore() {
        return _applicationConfigurationStore;
    }

    public String getHttpSessionId() {
        return _httpSessionId;
    }

    public synchronized ProjectManagerService getProjectManager() {
        return _projectManager;
    }

    public synchronized TemporaryContext getTemporaryContext() {
        return _temporaryContext;
    }

    public String getUserContextId() {
        return _userContextId;
    }

    public String getUsername() {
        return _username;
    }

    /**
     * Joins name and id with an underscore: username "u1" and id "42" give "u1_42". If no username
     * was set yet, string concatenation yields "null_42".
     */
    public String getTempUserDir() {
        return _username + "_" + _userContextId;
    }

    public UserRole getUserRole() {
        return _userRole;
    }

    public String getVirtualSessionId() {
        return _virtualSessionId;
    }

    public boolean isDesktop() {
        return _isDesktop;
    }

    public boolean isEradicateOnUnload() {
        return _eradicateOnUnload;
    }

    /**
     * These synchronized setters share a monitor with the synchronized getters, so a value set on
     * one thread is visible to another thread that reads it through the getter.
     */
    public synchronized void setApplicationConfigurationStore(
                                                              ConfigurationStoreService applicationConfigurationStore) {
        _applicationConfigurationStore = applicationConfigurationStore;
    }

    public void setDesktop(boolean isDesktop) {
        _isDesktop = isDesktop;
    }

    public void setHttpSessionId(String httpSessionId) {
        _httpSessionId = httpSessionId;
    }

    public synchronized void setProjectManager(ProjectManagerService projectManager) {
        _projectManager = projectManager;
    }

    public synchronized void setTemporaryContext(TemporaryContext temporaryContext) {
        _temporaryContext = temporaryContext;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public void setUserRole(UserRole userRole) {
        _userRole = userRole;
    }

    public void setVirtualSessionId(String virtualSessionId) {
        _virtualSessionId = virtualSessionId;
    }

}
