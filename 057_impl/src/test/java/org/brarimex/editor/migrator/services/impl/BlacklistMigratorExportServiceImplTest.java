/*
 * Exercises the blacklist export service against a small repository written into a temporary
 * directory. A helper writes a blacklist header, loads the store, adds numbered terms and saves
 * them. Each test then exports through a process monitor whose listener either never aborts or
 * always aborts. The tests check the final progress percentage and the exported text, and that
 * both an abort and a missing repository end in TmException.
 */
package org.brarimex.editor.migrator.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.brarimex.editor.commons.process.DefaultProcessMonitor;
import org.brarimex.editor.commons.process.ProcessEvent;
import org.brarimex.editor.commons.process.ProcessListener;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.solr.RepositoryStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlacklistMigratorExportServiceImplTest {

    @TempDir
    Path _dir;

    /**
     * Builds a repository holding count terms named term0, term1 and so on, each with one
     * replacement better0, better1 and so on, all in en-US.
     */
    private Path blacklistWithTerms(int count) throws TmException {
        Path repository = _dir.resolve("blacklist");
        Locale locale = Locale.get("en-US");
        // The header is written first, so the store created below opens a repository that already
        // declares a local blacklist.
        RepositoryStore.writeHeader(repository,
                new SolrServerHeader("old", locale, locale, SolrServerType.LOCAL_BLACKLIST, 1, 0L));
        RepositoryStore<BlacklistTerm> store = new RepositoryStore<>(repository, BlacklistTerm.class);
        store.load();
        for (int i = 0; i < count; i++) {
            store.getEntries().add(new BlacklistTerm("term" + i, new String[] { "better" + i }, locale));
        }
        store.save();
        return repository;
    }

    /** A user who has or has not pressed abort. */
    private static final class Listener implements ProcessListener {
        private final boolean _aborted;

        Listener(boolean aborted) {
            _aborted = aborted;
        }

        /**
         * Answers every event with the same flag that isAborted reports, so an aborting listener
         * says so at each event as well as when polled.
         */
        @Override
        public boolean handleProcessEvent(ProcessEvent event) {
            return _aborted;
        }

        @Override
        public boolean isAborted() {
            return _aborted;
        }
    }

    @Test
    void exportReportsProgressUpToTheWholeAndWritesTheTerms() throws Exception {
        Path repository = blacklistWithTerms(4);
        File export = _dir.resolve("export.txt").toFile();
        DefaultProcessMonitor monitor = new DefaultProcessMonitor(new Listener(false));

        new BlacklistMigratorExportServiceImpl().export(repository.toString(), export.getPath(), monitor);

        // cumulative 25, 50, 75, 100 reach the monitor as increments, so it ends at 100, not 250
        assertEquals(100.0, monitor.getCurrentPercentage(), 0.001);
        // Reads the export as UTF-8 text and looks for the first and the last of the four terms.
        String text = new String(Files.readAllBytes(export.toPath()), "UTF-8");
        assertTrue(text.contains("term0") && text.contains("term3"), text);
    }

    @Test
    void abortAndMissingRepositoryEndAsTmException() throws Exception {
        Path repository = blacklistWithTerms(4);
        DefaultProcessMonitor monitor = new DefaultProcessMonitor(new Listener(true));
        // With an aborting listener the export must end in TmException rather than return
        // normally.
        assertThrows(TmException.class, () -> new BlacklistMigratorExportServiceImpl().export(repository.toString(),
                _dir.resolve("aborted.txt").toString(), monitor));

        // A path with no repository under it must end the same way.
        assertThrows(TmException.class, () -> new BlacklistMigratorExportServiceImpl().export(
                _dir.resolve("none").toString(), _dir.resolve("none.txt").toString(),
                new DefaultProcessMonitor(new Listener(false))));
    }
}
