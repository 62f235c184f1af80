/*
 * Opens the folder that holds the original source document behind an XLIFF file of a project, for
 * one target language. checkParameter requires both an entity id and a target locale. getLocation
 * converts the locale, takes that language's project, looks up the XLIFF descriptor by id and
 * returns the parent directory of its original source path.
 */
package org.brarimex.editor.project.desktop.openlocation;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenSourceFileLocationController extends AbstractOpenLocationController<OpenSourceFileLocationParameter> {

    private static final Logger LOG = LoggerFactory.getLogger(OpenSourceFileLocationController.class);

    @Override
    protected void checkParameter(OpenSourceFileLocationParameter parameters) {

        // Both fields are checked before getLocation runs, and the exception thrown here
        // propagates out of internalHandle instead of becoming a dialog.
        if (StringUtils.isEmpty(parameters.getEntityId())) {
            throw new ControllerServiceException(ENTITY_ID_NOT_SENT);
        }

        if (StringUtils.isEmpty(parameters.getTargetLocale())) {
            throw new ControllerServiceException(TARGET_LOCALE_NOT_SENT);
        }

    }

    @Override
    protected String getLocation(MlProject mlProject, OpenSourceFileLocationParameter parameters) {

        String xliffId = parameters.getEntityId();
        String targetLocale = parameters.getTargetLocale();

        // Locale.get, the same conversion the glossary and report controllers use.
        Locale targetLanguage = Locale.get(targetLocale);

        BlProject blProject = mlProject.getBlProject(targetLanguage);

        XliffFilesProjectConfigurationItem configurationItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        XliffDocumentDescriptor xliffDescriptor = configurationItem.getXliffDescriptorById(xliffId);

        // Uses the original source path rather than the XLIFF file's own path, and returns its
        // parent directory, so the folder is opened rather than the file.
        return FilePathUtils.provideParentDir(xliffDescriptor.getOriginalSourcePath());
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

}
