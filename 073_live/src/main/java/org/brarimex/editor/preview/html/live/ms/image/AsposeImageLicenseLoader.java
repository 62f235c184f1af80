/*
 * Static helper that calls AsposeFactoryHelper.getAsposeFactory and logs any Exception from it
 * instead of rethrowing it. The private constructor throws, so the class cannot be instantiated.
 */
package org.brarimex.editor.preview.html.live.ms.image;

import org.brarimex.filters3.msoffice.osgi.services.impl.AsposeFactoryHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsposeImageLicenseLoader {

    private static final Logger LOG = LoggerFactory.getLogger(AsposeImageLicenseLoader.class);

    private AsposeImageLicenseLoader() {
        throw new IllegalStateException("Utility class");
    }

    public static final void loadLicenseFile() {
        try {
            // The returned factory is discarded, and the caller gets no signal of success or
            // failure.
            AsposeFactoryHelper.getAsposeFactory();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }
}
