/*
 * Sets up the Aspose license by obtaining the Aspose factory, logging any exception it raises
 * instead of passing it on.
 */
package org.brarimex.editor.preview.ms.image;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.filters3.msoffice.osgi.services.impl.AsposeFactoryHelper;

public class AsposeImageLicenseLoader {

    private static final Log LOG = LogFactory.getLog(AsposeImageLicenseLoader.class);

    /**
     * Only Exceptions are caught and logged, so callers learn nothing from an Exception about
     * whether the license was set up.
     */
    public static final void loadLicenseFile() {

        // obtaining the Aspose factory sets up the license
        try {
            AsposeFactoryHelper.getAsposeFactory();
        } catch (Exception e) {
            LOG.error(e, e);
        }
    }
}
