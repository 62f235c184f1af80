/*
 * Opens the folder containing a local blacklist for one target language of a project.
 * checkParameter requires both an entity id and a target locale. getLocation turns the locale
 * string into a Locale, takes that language's project, reads its blacklist configuration, finds
 * the descriptor by id and returns the parent directory of its URL.
 */
package org.brarimex.editor.project.desktop.openlocation;

import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenBlacklistLocationController extends AbstractOpenLocationController<OpenBlacklistLocationParameter> {

    private static final Logger LOG = LoggerFactory.getLogger(OpenBlacklistLocationController.class);

    @Override
    protected void checkParameter(OpenBlacklistLocationParameter parameters) {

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
    protected String getLocation(MlProject mlProject, OpenBlacklistLocationParameter parameters) {

        String blacklistId = parameters.getEntityId();
        String targetLocale = parameters.getTargetLocale();

        // Uses Locale.makeLocale, whereas the glossary, source-file and report controllers convert
        // their locale strings with Locale.get.
        Locale targetLanguage = Locale.makeLocale(targetLocale);

        BlProject blProject = mlProject.getBlProject(targetLanguage);

        BlacklistProjectConfigurationItem configurationItem = blProject
                .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

        // The cast requires the descriptor for this id to be a LocalBlacklistConnectionDescriptor;
        // a ClassCastException is not among the exceptions the base controller catches.
        LocalBlacklistConnectionDescriptor blacklistDescriptor = (LocalBlacklistConnectionDescriptor) configurationItem
                .getBlacklistConnectionDescriptorById(blacklistId);

        // The parent directory of the URL is returned, so the folder is opened rather than the
        // blacklist file itself.
        return FilePathUtils.provideParentDir(blacklistDescriptor.getUrl());
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

}
