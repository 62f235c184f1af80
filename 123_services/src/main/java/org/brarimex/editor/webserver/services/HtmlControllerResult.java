package org.brarimex.editor.webserver.services;

import java.io.InputStream;

/**
 * The HTML an HtmlControllerService loaded; the HTML servlet streams it out and closes it.
 */
public class HtmlControllerResult {

    private final InputStream _htmlStream;

    /**
     * The stream must stay open until the servlet has sent it.
     */
    public HtmlControllerResult(InputStream htmlStream) {
        _htmlStream = htmlStream;
    }

    public InputStream getHtmlStream() {
        return _htmlStream;
    }
}
