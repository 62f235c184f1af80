package org.brarimex.editor.webserver.services;

import java.io.File;

import org.osgi.framework.Bundle;

/**
 * Finds where a bundle lies on disk: a directory when run from the IDE, else its jar.
 */
public interface BundleLocator {

    /**
     * The result may be a directory or a jar file, so callers must handle both.
     */
    File getBundleLocation(Bundle bundle);
}
