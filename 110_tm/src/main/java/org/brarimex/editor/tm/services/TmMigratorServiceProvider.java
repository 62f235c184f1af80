package org.brarimex.editor.tm.services;

/**
 * Supplies the TmMigratorService in use.
 */
public interface TmMigratorServiceProvider {

    TmMigratorService getTmMigratorService();
}
