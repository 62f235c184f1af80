/*
 * Runs the controller against a map-backed keeper of file references. register stores a FileHolder
 * under the next id, t0, t1 and so on, and the keeper's provideFileHolder looks it up and throws
 * for an unknown id. One test loads a page by id, reads its stream and calls complete, after which
 * the file is gone; another shows that load fails both for an unknown id and for an id whose file
 * does not exist. The last one shows that activate accepts only the default command id and refuses
 * another id or none.
 */
package org.brarimex.editor.preview.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.download.services.SafeFileReferencesKeeperService;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.webserver.services.HtmlControllerServiceException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HTML servlet's default command: a page is found by its ticket only, served once, then removed.
 */
class DefaultHtmlControllerTest {

    /**
     * Keyed by the ids that register hands out; the map size gives the next id, so ids stay unique
     * as long as nothing is removed.
     */
    private final Map<String, FileHolder> _tickets = new HashMap<>();

    private final DefaultHtmlController _controller = new DefaultHtmlController();

    DefaultHtmlControllerTest() {
        _controller.addSafeFileReferencesKeeperService(new SafeFileReferencesKeeperService() {
            public String registerFileHolder(FileHolder fileHolder) {
                // The controller is expected only to look files up and never to register one, so
                // any registration fails the test.
                throw new AssertionError();
            }

            public FileHolder provideFileHolder(String fileId) {
                FileHolder holder = _tickets.get(fileId);
                if (holder == null) {
                    throw new SafeFileReferencesKeeperServiceException("Unknown id " + fileId);
                }
                return holder;
            }
        });
    }

    private static DefaultHtmlControllerParameter param(String fileId) {
        DefaultHtmlControllerParameter param = new DefaultHtmlControllerParameter();
        param.setFileId(fileId);
        return param;
    }

    @Test
    void pageIsServedByTicketAndDeletedAfterwards(@TempDir Path dir) throws IOException {
        Path page = Files.writeString(dir.resolve("report.html"), "<p>ok</p>");
        String id = register(page);

        DefaultHtmlControllerResult result = (DefaultHtmlControllerResult) _controller.load(param(id));
        assertEquals("<p>ok</p>", new String(result.getHtmlStream().readAllBytes(), StandardCharsets.UTF_8));
        // complete receives the result after its stream was read fully; the file is expected to be
        // gone only once this call has run.
        _controller.complete(result);

        assertFalse(Files.exists(page));
    }

    @Test
    void unknownTicketOrMissingFileFails(@TempDir Path dir) {
        assertThrows(HtmlControllerServiceException.class, () -> _controller.load(param("nope")));
        // The id is registered for a path that was never written, so the lookup succeeds and the
        // failure must come from the missing file.
        String id = register(dir.resolve("gone.html"));
        assertThrows(HtmlControllerServiceException.class, () -> _controller.load(param(id)));
    }

    @Test
    void onlyTheDefaultCommandIdActivates() {
        _controller.activate(Map.of("commandId", "defaultHtmlController"));
        assertThrows(HtmlControllerServiceException.class, () -> _controller.activate(Map.of("commandId", "other")));
        assertThrows(HtmlControllerServiceException.class, () -> _controller.activate(new HashMap<>()));
    }

    private String register(Path file) {
        String id = "t" + _tickets.size();
        _tickets.put(id, new FileHolder(file.toFile(), true));
        return id;
    }
}
