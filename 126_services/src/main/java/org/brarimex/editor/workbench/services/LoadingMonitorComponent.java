/*
 * Startup and shutdown milestones that callers report to the loading monitor service.
 */
package org.brarimex.editor.workbench.services;

public enum LoadingMonitorComponent {
    APPLICATION_STARTING,
    APPLICATION_STORE_LOADED,
    LAST_WINDOW_CLOSING,
    PROJECT_MANAGER_CREATED,
    PROJECT_MANAGER_DESTROYED,
    WEBSERVER_STARTED,
    WINDOWS_LOADED,
    WINDOWS_LOADING_FAILED
}
