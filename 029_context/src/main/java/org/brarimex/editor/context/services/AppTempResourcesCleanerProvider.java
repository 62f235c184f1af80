/*
 * Supplies an AppTempResourcesCleaner through a single accessor.
 */
package org.brarimex.editor.context.services;

public interface AppTempResourcesCleanerProvider {

    AppTempResourcesCleaner getAppTempResourcesCleaner();
}
