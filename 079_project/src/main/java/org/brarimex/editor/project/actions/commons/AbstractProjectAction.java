/*
 * Base class for project actions. The final checkParameter(Object) casts the incoming parameter
 * and, unless a subclass turns the check off, requires its ML project id to name the currently
 * opened project. It then hands the cast parameter to the subclass's own checkParameter.
 * getOpenedFiles gathers the open XLIFF descriptors for a set of grid items, going through each
 * target locale's BlProject. The project manager is looked up from the context holder on every
 * call rather than cached.
 */
package org.brarimex.editor.project.actions.commons;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.foundation.locale.Locale;

public abstract class AbstractProjectAction extends AbstractWuiAction {

    public static final String BAD_ML_PROJECT_ID_PARAMETER = "bad mlProjectId parameter";

    protected abstract void checkParameter(AbstractProjectActionParameter param) throws ActionServiceException;

    @Override
    protected final void checkParameter(Object parameter) throws ActionServiceException {

        // A parameter that is not an AbstractProjectActionParameter fails here with a
        // ClassCastException, before any check runs.
        AbstractProjectActionParameter param = (AbstractProjectActionParameter) parameter;

        // The project returned by provideMlProject is discarded; only its exception matters, so a
        // bad or stale id stops the action before subclass validation.
        if (isEnableMlProjectCheck()) {
            provideMlProject(param.getMlProjectId());
        }

        // Subclass validation runs only after the project check has passed, or when that check is
        // turned off.
        checkParameter(param);
    }

    /**
     * Get opened XLIFF documents descriptors
     * 
     * @param filesDescriptors - array of the files descriptors
     * @param openedMlProject - opened project
     * @return - list of XLIFF documents descriptors
     */
    protected List<XliffDocumentDescriptor> getOpenedFiles(GridItem[] filesDescriptors, MlProject openedMlProject) {
        List<XliffDocumentDescriptor> openedFiles = new ArrayList<>();
        // Results follow grid item order and then id order; a single item with ids [a, b] where
        // only b is open yields [b].
        for (GridItem filesDescriptor : filesDescriptors) {
            Locale targetLocale = Locale.get(filesDescriptor.getTargetLanguage());
            // The target language string is turned into a Locale so the opened project can give
            // the BlProject for that locale.
            BlProject blProject = openedMlProject.getBlProject(targetLocale);
            XliffFilesProjectConfigurationItem xliffItem = blProject
                    .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
            for (String docId : filesDescriptor.getIds()) {
                XliffDocumentDescriptor xliffDescriptor = xliffItem.getXliffDescriptorById(docId);
                // Descriptors that are not open are skipped, so the list can be shorter than the
                // total id count, or empty.
                if (xliffDescriptor.isOpen()) {
                    openedFiles.add(xliffDescriptor);
                }
            }
        }
        return openedFiles;
    }

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Subclasses override this to return false when their parameter carries no ML project id to
     * check.
     */
    protected boolean isEnableMlProjectCheck() {
        return true;
    }

    protected MlProject provideMlProject(final String mlProjectId) throws ActionServiceException {

        if (StringUtils.isNotEmpty(mlProjectId)) {
            MlProject mlProject = getProjectManager().getMlProject(mlProjectId);
            MlProject openedMlProject = getProjectManager().getOpenedMlProject();
            // Reference equality: the id must resolve to the very instance that is open, so an id
            // for a known but not opened project is rejected.
            if (mlProject != null && openedMlProject != null && mlProject == openedMlProject) {
                return mlProject;
            }
        }

        // A null or empty id, an unknown id, or no opened project all end here with the same
        // message.
        throw new ActionServiceException(BAD_ML_PROJECT_ID_PARAMETER, false);
    }
}
