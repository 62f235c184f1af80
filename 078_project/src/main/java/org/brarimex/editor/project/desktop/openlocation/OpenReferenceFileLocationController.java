/*
 * Opens the folder containing a project reference file. Only an entity id is required, and no
 * locale is involved, because the reference-file configuration is read from the MlProject itself
 * rather than from a BlProject. getLocation finds the file by id and returns the parent directory
 * of its path.
 */
package org.brarimex.editor.project.desktop.openlocation;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.ProjectReferenceFile;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenReferenceFileLocationController
        extends AbstractOpenLocationController<OpenReferenceFileLocationParameter> {

    private static final Logger LOG = LoggerFactory.getLogger(OpenReferenceFileLocationController.class);

    @Override
    protected void checkParameter(OpenReferenceFileLocationParameter parameter) {

        // Throwing here happens before the project lookup, and the exception propagates out of
        // internalHandle instead of becoming a dialog.
        if (StringUtils.isEmpty(parameter.getEntityId())) {
            throw new ControllerServiceException(ENTITY_ID_NOT_SENT);
        }

    }

    @Override
    protected String getLocation(MlProject mlProject, OpenReferenceFileLocationParameter parameter) {

        ReferenceFilesProjectConfigurationItem configurationItem = mlProject
                .getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);

        String refId = parameter.getEntityId();

        // The cast requires getRefFile to return a ProjectReferenceFile for this id.
        ProjectReferenceFile referenceFile = (ProjectReferenceFile) configurationItem.getRefFile(refId);

        // Returning the parent directory opens the folder rather than the reference file.
        return FilePathUtils.provideParentDir(referenceFile.getPath());
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

}
