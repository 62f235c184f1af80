/*
 * Builds the service with a stub Word creator that records each configuration it receives and
 * returns a fixed file, plus a forbid service backed by a set, so a test can see whether the
 * checks let a request through. The @BeforeAll hook picks the simple executors before any test
 * runs. The cases cover the default time limit, a source one byte over the size limit, a forbidden
 * source name, and folders that are null or are a plain file; every refused case leaves the
 * creator unused.
 */
package org.brarimex.editor.preview.html.live.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperatorProvider;
import org.brarimex.editor.preview.html.live.ms.LiveWordHtmlPreviewCreator;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.LivePreviewForbidService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.thread.Executors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checks a live Office preview passes before it is built: folders, source size, forbidden
 * files, time limit.
 */
class LiveHtmlPreviewServiceImplTest {

    /**
     * A proxy document that answers getOriginalSourceFileName with report.docx and returns null
     * for any other method; that name is what the forbid set is checked against.
     */
    private static final Bilingment DOCUMENT = (Bilingment) Proxy.newProxyInstance(Bilingment.class.getClassLoader(),
            new Class<?>[] { Bilingment.class },
            (proxy, method, args) -> "getOriginalSourceFileName".equals(method.getName()) ? "report.docx" : null);

    @TempDir
    Path _dir;

    private final Set<String> _forbidden = new HashSet<>();

    private final List<LiveHtmlPreviewCreationConfiguration> _built = new ArrayList<>();

    private final File _html = new File("WordHtmlPreview.html");

    /**
     * Only the Word creator is supplied; the four further constructor arguments are left null for
     * these tests.
     */
    private final LiveHtmlPreviewServiceImpl _service = new LiveHtmlPreviewServiceImpl(new LiveWordHtmlPreviewCreator() {
        @Override
        public File createHtml(BilingmentOperatorProvider provider, LiveHtmlPreviewCreationConfiguration config) {
            _built.add(config);
            return _html;
        }
    }, null, null, null, null);

    @BeforeAll
    static void simpleThreadPool() {
        // Set once for the class, before any test creates work through Executors.
        System.setProperty(Executors.EXECUTORS_PROPERTY, Executors.EXECUTORS_SIMPLE);
    }

    LiveHtmlPreviewServiceImplTest() {
        _service.addLivePreviewForbidService(new LivePreviewForbidService() {
            public void addSourceToForbidden(String source) {
                _forbidden.add(source);
            }

            public boolean isLivePreviewForbidden(String source) {
                return _forbidden.contains(source);
            }
        });
    }

    private File source(long bytes) throws IOException {
        File file = _dir.resolve("report.docx").toFile();
        // Writes exactly the given number of zero bytes, so the size check sees the precise
        // length; the cast limits the count to the int range.
        Files.write(file.toPath(), new byte[(int) bytes]);
        return file;
    }

    private LiveHtmlPreviewCreationConfiguration config(File source, File images, int limitMB, int seconds) {
        // After the document and source come the temp folder, the image folder, then null, 0 and
        // true, then the limits given as limitMB and seconds.
        return new LiveHtmlPreviewCreationConfiguration(DOCUMENT, source, _dir.toFile(), images, null, 0, true, limitMB,
                seconds);
    }

    @Test
    void previewIsBuiltWithDefaultTimeLimitWhenNoneIsSet() throws Exception {
        // 1024 * 1024 bytes is exactly 1 MB, at the limit and not over it, so the build goes
        // ahead; the time limit of 0 is expected to become 300 seconds.
        LiveHtmlPreviewCreationConfiguration config = config(source(1024 * 1024), _dir.toFile(), 1, 0);

        assertSame(_html, _service.createWordPreviewHtml(config));
        assertEquals(300, config.getTimeLimitSeconds());
        assertEquals(List.of(config), _built);
    }

    @Test
    void oversizedOrForbiddenSourceIsRefusedWithMessageForTheUser() throws Exception {
        PreviewException tooBig = assertThrows(PreviewException.class,
                () -> _service.createWordPreviewHtml(config(source(1024 * 1024 + 1), _dir.toFile(), 1, 30)));
        assertTrue(tooBig.isViewable());
        assertTrue(tooBig.getMessage().contains("1 MB"), tooBig.getMessage());

        // The forbid set is matched on the document's original file name, so adding report.docx
        // refuses even a 10-byte source.
        _forbidden.add("report.docx");
        PreviewException forbidden = assertThrows(PreviewException.class,
                () -> _service.createWordPreviewHtml(config(source(10), _dir.toFile(), 1, 30)));
        assertTrue(forbidden.isViewable());
        assertTrue(_built.isEmpty());
    }

    @Test
    void missingFoldersAreRefused() throws Exception {
        File source = source(10);
        assertThrows(IllegalArgumentException.class, () -> _service.createWordPreviewHtml(config(source, null, 1, 30)));
        // Passing the source file as the image folder is refused just like a null one: a plain
        // file is not accepted as a folder.
        assertThrows(IllegalArgumentException.class,
                () -> _service.createWordPreviewHtml(config(source, source, 1, 30)));
        // The six-argument constructor with the source file in third place, where the other tests
        // pass the temp folder, is refused the same way.
        assertThrows(IllegalArgumentException.class, () -> _service.createWordPreviewHtml(
                new LiveHtmlPreviewCreationConfiguration(DOCUMENT, source, source, _dir.toFile(), null, 0)));
        assertTrue(_built.isEmpty());
    }
}
