// Stand-in for the maker's local-repository migration library: the common part of the migrations.
package org.brarimex.local.tm.migration.impl;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.local.tm.migration.LocalTMMigration;
import org.brarimex.local.tm.migration.exception.LocalTMMigrationException;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.solr.BaseSolrConnector;
import org.brarimex.tm3.solr.RepositoryStore;

/**
 * Reads the entries of a repository whatever its format version and writes them one by one.
 */
abstract class AbstractLocalMigration<E> implements LocalTMMigration {

    private final Class<E> _entryClass;

    AbstractLocalMigration(Class<E> entryClass) {
        _entryClass = entryClass;
    }

    @Override
    public void migrate(String url, String exportPath, ProcessStatusListener listener)
            throws LocalTMMigrationException {
        Path dir = Paths.get(url.startsWith("local://") ? url.substring("local://".length()) : url);
        try {
            RepositoryStore<E> store = new RepositoryStore<>(dir, _entryClass);
            store.load();
            List<E> entries = store.getEntries();
            try (Output<E> output = open(store, exportPath)) {
                for (int i = 0; i < entries.size(); i++) {
                    output.write(entries.get(i));
                    BaseSolrConnector.progress(listener, i + 1, entries.size(), "Exported " + (i + 1) + " entries");
                }
            }
        } catch (TmException | IOException e) {
            throw new LocalTMMigrationException("Cannot export " + url + ": " + e.getMessage(), e);
        }
    }

    abstract Output<E> open(RepositoryStore<E> store, String exportPath) throws IOException;

    /** Where the entries go. */
    interface Output<E> extends AutoCloseable {

        void write(E entry) throws IOException;

        @Override
        void close();
    }
}
