/*
 * Decides whether multi-language projects may be created or opened, based on one license check.
 * Both ObjectHolder overloads report refusal through the holder, and the no-argument overload
 * returns the same answer without a message. All three rely on the private check, which returns
 * true when the MLR license check for DEMO succeeds.
 */
package org.brarimex.editor.project.impl;

import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.project.services.ProjectRestrictionsService;
import org.brarimex.editor.workbench.mlr.LicenseType;
import org.brarimex.editor.workbench.mlr.MlrFactory;

public class ProjectRestrictionsServiceImpl implements ProjectRestrictionsService {

    protected static final String CANNOT_CREATE_MULTY_LANGUAGE_PROJECT_MESSAGE_VIEWABLE = Messages
            .getString("ProjectRestrictionsServiceImpl.0"); //$NON-NLS-1$

    protected static final String CANNOT_OPEN_MULTY_LANGUAGE_PROJECT_MESSAGE_VIEWABLE = Messages
            .getString("ProjectRestrictionsServiceImpl.1"); //$NON-NLS-1$

    /**
     * Gives the same answer as the ObjectHolder overload but never supplies a message.
     */
    public boolean canCreateMultiLanguageProject() {
        return !isMultyTargetLanguageForbidden();
    }

    @Override
    public boolean canCreateMultiLanguageProject(ObjectHolder<String> errorMessage) {
        boolean canWork = true;
        if (isMultyTargetLanguageForbidden()) {

            canWork = false;
            errorMessage.setObject(CANNOT_CREATE_MULTY_LANGUAGE_PROJECT_MESSAGE_VIEWABLE);
        }

        return canWork;
    }

    @Override
    public boolean canOpenMultiLanguageProject(ObjectHolder<String> errorMessage) {
        boolean canOpen = true;
        if (isMultyTargetLanguageForbidden()) {
            canOpen = false;
            errorMessage.setObject(CANNOT_OPEN_MULTY_LANGUAGE_PROJECT_MESSAGE_VIEWABLE);
        }

        return canOpen;
    }

    /**
     * A true result from checkLicense(LicenseType.DEMO) counts as forbidden, so each public method
     * returns the negation of this value.
     */
    private boolean isMultyTargetLanguageForbidden() {
        return MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO);
    }
}
