/*
 * Supplies the BlacklistMigratorService implementation to callers.
 */
package org.brarimex.editor.blacklist.services;

public interface BlacklistMigratorServiceProvider {

	BlacklistMigratorService getBlacklistMigratorService();
}
