/*
 * Reports the application's name, whether it runs clustered, and whether it was marked unhealthy.
 */
package org.brarimex.editor.context.services;

public interface AppContextService {

    String getAppName();

    boolean isClustered();

    boolean isMarkedAsUnhealthy();
}
