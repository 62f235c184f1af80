/*
 * Migrates a blacklist through the given processor, with credentials, monitor, locale, path, and
 * read-only and selected flags; it may throw TmException.
 */
package org.brarimex.editor.blacklist.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;

public interface BlacklistMigratorService {

	void migrateBlacklist(BlacklistConnectorProcessor processor, String username, String password,
			ProcessMonitor processMonitor, Locale locale, String blPathToCheck, boolean readOnly, boolean selected)
			throws TmException;

}
