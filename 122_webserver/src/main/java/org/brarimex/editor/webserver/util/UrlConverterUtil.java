/*
 * Turns a URL into an absolute file-system path by resolving it through the Eclipse FileLocator to
 * a file URL first.
 */
package org.brarimex.editor.webserver.util;

import java.io.File;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlConverterUtil {

    private static final Logger LOG = LoggerFactory.getLogger(UrlConverterUtil.class);

    private UrlConverterUtil() {
    }

    public static String convertUrlToPath(URL entry) {
        String path = "";
        try {
            URL url = FileLocator.toFileURL(entry);
            URI fileUri = url.toURI();
            path = new File(fileUri).getAbsolutePath();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return path;
    }
}
