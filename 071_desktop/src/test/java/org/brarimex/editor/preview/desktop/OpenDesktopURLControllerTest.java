/*
 * Feeds URLs to the controller's internalHandle and records what reaches the native support
 * service. HTTP and HTTPS URLs, including one with an upper-case scheme, are passed on unchanged
 * and in order, while null, empty and other schemes raise ControllerServiceException and reach
 * nothing.
 */
package org.brarimex.editor.preview.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.junit.jupiter.api.Test;

/**
 * Only web URLs reach the system browser.
 */
class OpenDesktopURLControllerTest {

    private final List<String> _opened = new ArrayList<>();

    private final OpenDesktopURLController _controller = new OpenDesktopURLController();

    OpenDesktopURLControllerTest() {
        // Only openURL records; openDocument and execute throw AssertionError, so a URL routed to
        // either of them fails the test instead of passing unnoticed.
        _controller.addNativeSupportService(new NativeSupportService() {
            public void openURL(String url) {
                _opened.add(url);
            }

            public void openDocument(String document) {
                throw new AssertionError(document);
            }

            public void execute(String command) {
                throw new AssertionError(command);
            }
        });
    }

    private static OpenDesktopURLParameter param(String url) {
        OpenDesktopURLParameter param = new OpenDesktopURLParameter();
        param.setUrl(url);
        return param;
    }

    @Test
    void webUrlIsOpenedAndOtherSchemesAreRefused() {
        _controller.internalHandle(param("HTTPS://example.org/help"));
        _controller.internalHandle(param("http://example.org"));
        assertEquals(List.of("HTTPS://example.org/help", "http://example.org"), _opened);

        for (String bad : new String[] { null, "", "file:///etc/passwd", "javascript:alert(1)", "ftp://x" }) {
            assertThrows(ControllerServiceException.class, () -> _controller.internalHandle(param(bad)));
        }
        // A refused URL could still have been opened before the exception was thrown, and this
        // count of two rules that out.
        assertEquals(2, _opened.size());
        assertTrue(_opened.stream().allMatch(u -> u.toLowerCase().startsWith("http")));
    }
}
