/*
 * Supplies an AppContextService through a single accessor.
 */
package org.brarimex.editor.context.services;

public interface AppContextServiceProvider {

    AppContextService getAppContextService();

}
