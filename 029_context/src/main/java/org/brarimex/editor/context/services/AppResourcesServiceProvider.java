/*
 * Supplies an AppResourcesService through a single accessor.
 */
package org.brarimex.editor.context.services;

public interface AppResourcesServiceProvider {

    AppResourcesService getAppResourcesService();
}
