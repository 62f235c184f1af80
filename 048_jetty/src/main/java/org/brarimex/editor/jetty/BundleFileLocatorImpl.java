/*
 * Resolves the file or directory an OSGi bundle is loaded from, using the Equinox FileLocator.
 */
package org.brarimex.editor.jetty;

import java.io.File;

import org.eclipse.core.runtime.FileLocator;
import org.brarimex.editor.webserver.services.BundleLocator;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link BundleLocator} using Eclipse Equinox FileLocator class.
 */

public class BundleFileLocatorImpl implements BundleLocator {

    private static final Logger LOG = LoggerFactory
            .getLogger(BundleFileLocatorImpl.class);

    @Override
    public File getBundleLocation(Bundle bundle) {
        // Stays null if the lookup throws; the exception is logged, not rethrown, so callers must
        // handle a null result.
        File bundleFile = null;
        try {
            bundleFile = FileLocator.getBundleFile(bundle);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }

        return bundleFile;
    }
}
