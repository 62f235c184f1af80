package org.brarimex.editor.webserver.services;

import java.io.InputStream;

/**
 * Opens a web client resource from the webapp's resource locations.
 */
public interface ResourceLocatorService {

    /**
     * Returns null when no location holds the resource.
     */
    InputStream getResource(String resourceName, String secondaryLocationKey);
}
