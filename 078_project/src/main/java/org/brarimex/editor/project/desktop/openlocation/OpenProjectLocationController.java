/*
 * Opens the project's own location, as reported by the project, and needs no input beyond the
 * project id.
 */
package org.brarimex.editor.project.desktop.openlocation;

import org.brarimex.editor.project.services.MlProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenProjectLocationController extends AbstractOpenLocationController<OpenProjectLocationParameter> {

    private static final Logger LOG = LoggerFactory.getLogger(OpenProjectLocationController.class);

    /**
     * Nothing to validate, since the base class has already rejected an empty project id.
     */
    @Override
    protected void checkParameter(OpenProjectLocationParameter parameters) {
    }

    @Override
    protected String getLocation(MlProject mlProject, OpenProjectLocationParameter parameters) {
        // Returned as is, with no parent-directory step, unlike the other open-location
        // controllers.
        return mlProject.getLocation();
    }

    @Override
    protected Logger getLog() {
        return OpenProjectLocationController.LOG;
    }

}
