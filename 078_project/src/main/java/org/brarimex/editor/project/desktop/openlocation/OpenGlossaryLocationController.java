/*
 * Opens the folder containing a local glossary for one target language of a project.
 * checkParameter requires both an entity id and a target locale. getLocation converts the locale,
 * takes that language's project, reads its glossary configuration, finds the descriptor by id and
 * returns the parent directory of its URL.
 */
package org.brarimex.editor.project.desktop.openlocation;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenGlossaryLocationController extends AbstractOpenLocationController<OpenGlossaryLocationParameter> {

    private static final Logger LOG = LoggerFactory.getLogger(OpenGlossaryLocationController.class);

    @Override
    protected void checkParameter(OpenGlossaryLocationParameter parameters) {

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
    protected String getLocation(MlProject mlProject, OpenGlossaryLocationParameter parameters) {

        String glossaryId = parameters.getEntityId();
        String targetLocale = parameters.getTargetLocale();

        // Uses Locale.get, whereas the blacklist controller converts the same kind of input with
        // Locale.makeLocale.
        Locale targetLanguage = Locale.get(targetLocale);

        BlProject blProject = mlProject.getBlProject(targetLanguage);

        GlossaryProjectConfigurationItem configurationItem = blProject
                .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

        // The cast requires the descriptor for this id to be a LocalGlossaryConnectionDescriptor;
        // a ClassCastException is not among the exceptions the base controller catches.
        LocalGlossaryConnectionDescriptor glossaryDescriptor = (LocalGlossaryConnectionDescriptor) configurationItem
                .getGlossaryConnectionDescriptorById(glossaryId);

        // The parent directory of the URL is returned, so the folder is opened rather than the
        // glossary file.
        return FilePathUtils.provideParentDir(glossaryDescriptor.getUrl());
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

}
