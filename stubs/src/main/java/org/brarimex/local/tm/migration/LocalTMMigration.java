// Stand-in for the maker's local-repository migration library: LocalTMMigration.
package org.brarimex.local.tm.migration;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.local.tm.migration.exception.LocalTMMigrationException;

/**
 * Exports a local repository of any format version to a file that the current engine imports.
 */
public interface LocalTMMigration {

    /** Writes the repository at url ("local://&lt;folder&gt;") to the file at exportPath. */
    void migrate(String url, String exportPath, ProcessStatusListener listener) throws LocalTMMigrationException;
}
