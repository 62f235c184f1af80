/*
 * Tests that file holders registered with the keeper are given out through
 * FileDownloadServiceImpl. Before each test the user context "first" is set in ContextHolder, so
 * registrations belong to it. After each test the context is cleared.
 */
package org.brarimex.editor.download;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperServiceException;
import org.brarimex.editor.webserver.services.FileDownloadParameter;
import org.brarimex.editor.webserver.services.FileDownloadServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A file registered for download is handed out once, by its id, to the user context that
 * registered it.
 */
class SafeFileReferencesKeeperServiceImplTest {

    private final SafeFileReferencesKeeperServiceImpl _keeper = new SafeFileReferencesKeeperServiceImpl();

    /**
     * Each user context gets its own TemporaryContext before use.
     */
    private static UserContext newContext(String id) {
        UserContext context = new UserContext(id);
        context.setTemporaryContext(new TemporaryContext());
        return context;
    }

    @BeforeEach
    void setContext() {
        ContextHolder.setContext(newContext("first"));
    }

    @AfterEach
    void clearContext() {
        // Clearing here keeps a context set by one test, including the switch to "second", from
        // still being set when a later test runs.
        ContextHolder.clearContext();
    }

    @Test
    void aRegisteredFileIsHandedOutOnceAndOnlyInItsContext() throws Exception {
        FileHolder report = new FileHolder(new File("report.html"), false);
        FileHolder other = new FileHolder(new File("other.html"), false);
        String reportId = _keeper.registerFileHolder(report);
        String otherId = _keeper.registerFileHolder(other);
        // Two registrations in the same context must get distinct ids.
        assertNotEquals(reportId, otherId);

        FileDownloadServiceImpl download = new FileDownloadServiceImpl();
        // The keeper is added to the download service by hand; downloading reportId returns the
        // very holder registered.
        download.addSafeFileReferencesKeeperService(_keeper);
        assertSame(report, download.download(new FileDownloadParameter(reportId)));
        // The same id fails the second time, so an id serves a single download.
        assertThrows(FileDownloadServiceException.class, () -> download.download(new FileDownloadParameter(reportId)));

        ContextHolder.setContext(newContext("second"));
        // otherId was registered under "first", so under "second" the keeper refuses to provide it
        // even though it was never downloaded.
        assertThrows(SafeFileReferencesKeeperServiceException.class, () -> _keeper.provideFileHolder(otherId));
        // A null holder is refused outright with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> _keeper.registerFileHolder(null));
    }
}
