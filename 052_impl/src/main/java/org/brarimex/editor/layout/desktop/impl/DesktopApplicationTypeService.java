/*
 * Tells callers of the application-type service that this code runs as a desktop application, by
 * always returning a fixed constant.
 */
package org.brarimex.editor.layout.desktop.impl;

import org.brarimex.editor.layout.services.ApplicationType;
import org.brarimex.editor.layout.services.ApplicationTypeService;

public class DesktopApplicationTypeService implements ApplicationTypeService {

    @Override
    public ApplicationType getApplicationType() {
        return ApplicationType.DESKTOP;
    }

}
