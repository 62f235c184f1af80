/*
 * Runs the download service against two proxies. The app resources proxy returns the temporary
 * resources proxy for any call, and that one creates and returns a folder named by its first two
 * arguments under the JUnit temp folder. A user context is set for each test and cleared
 * afterwards. The test shows that a path with parent steps and another folder still resolves to
 * the same-named file in the user's preview image folder, and that a name with no file there is
 * refused even when a file of that name exists higher up.
 */
package org.brarimex.editor.preview.html.live.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.context.services.TemporaryResourcesProviderService;
import org.brarimex.editor.preview.html.live.ms.LiveHtmlImageFileDownloadParameters;
import org.brarimex.editor.webserver.services.FileDownloadServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Images of a live preview are served from the user's preview image folder only.
 */
class LiveHtmlImageFileDownloadServiceTest {

    @TempDir
    Path _temp;

    private final LiveHtmlImageFileDownloadService _service = new LiveHtmlImageFileDownloadService();

    LiveHtmlImageFileDownloadServiceTest() {
        TemporaryResourcesProviderService temp = (TemporaryResourcesProviderService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { TemporaryResourcesProviderService.class },
                (proxy, method, args) -> {
                    // args[0] and args[1] are taken as two nested folder names; mkdirs makes sure
                    // the folder exists before the service looks into it.
                    File dir = _temp.resolve((String) args[0]).resolve((String) args[1]).toFile();
                    dir.mkdirs();
                    return dir;
                });
        _service.addAppResourcesService((AppResourcesService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AppResourcesService.class }, (proxy, method, args) -> temp));
        // The context is held statically, so leave() clears it after each test to keep it from
        // reaching other tests.
        ContextHolder.setContext(new UserContext("ctx"));
    }

    @AfterEach
    void leave() {
        ContextHolder.clearContext();
    }

    private static LiveHtmlImageFileDownloadParameters path(String path) {
        LiveHtmlImageFileDownloadParameters param = new LiveHtmlImageFileDownloadParameters();
        param.setPath(path);
        return param;
    }

    @Test
    void onlyTheFileNameIsLookedUpInThePreviewImageFolder() throws IOException {
        String userDir = ContextHolder.getContext().getTempUserDir();
        // Creates the folder the service is expected to read: the user's temp dir, then
        // liveMSHtmlPreview, then imagesForMSHtmlPreview.
        Path images = Files.createDirectories(_temp.resolve(userDir).resolve("liveMSHtmlPreview").resolve("imagesForMSHtmlPreview"));
        Path image = Files.write(images.resolve("pic.png"), new byte[] { 1 });
        Files.write(_temp.resolve("secret.png"), new byte[] { 2 });

        FileHolder served = _service.download(path("../../x/pic.png"));
        assertEquals(image.toFile(), served.getFile());
        // The served image is not flagged for deletion after use, so serving it leaves the file in
        // the folder.
        assertFalse(served.isDeleteFileAfterUse());

        assertThrows(FileDownloadServiceException.class, () -> _service.download(path("../../../secret.png")));
    }
}
