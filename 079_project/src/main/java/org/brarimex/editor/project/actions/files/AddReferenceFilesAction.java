/*
 * Adds reference files to the opened ML project as a long-running progress action. It resolves the
 * files, runs a progress monitor, appends the files to the project's reference item and saves the
 * item. It then flags the project grid so the client refreshes its reference file list.
 */
package org.brarimex.editor.project.actions.files;

import java.io.File;
import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.commons.ReferenceFilesProjectDataHelper;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;

public class AddReferenceFilesAction extends AbstractAddReferenceFilesAction {

    /**
     * Declares its own constant with the same text as the inherited one, hiding it inside this
     * class.
     */
    protected static final String BAD_ML_PROJECT_ID_PARAMETER = "bad mlProjectId parameter";

    @Override
    public Class<?> getParameterClass() {
        return AddReferenceFilesParameter.class;
    }

    /**
     * Nothing extra is checked here; the inherited checkParameter still verifies the ML project id
     * first.
     */
    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

        final AddReferenceFilesParameter parameter = (AddReferenceFilesParameter) progressActionData.getActionParam();

        // Get processed files from listener or use native frame
        final List<File> newFiles = provideFilePaths(parameter.getFilePaths(), parameter.isAddDirectory(),
                ContextHolder.getContext().isDesktop());

        // No files, whether from a cancelled dialog or from only missing paths, ends in
        // ProcessCancelledException before notifyStart, so no progress is reported.
        if ((newFiles == null) || newFiles.isEmpty()) {
            throw new ProcessCancelledException();
        }

        // Start process
        notifyStart(progressActionData);
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        monitor.started(Messages.getString("AddReferenceFilesAction.0"));

        // Add files to ProjectConfigurationItem and update
        MlProject mlProject = provideMlProject(parameter.getMlProjectId());
        ReferenceFilesProjectConfigurationItem referenceItem = mlProject
                .getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);
        ReferenceFilesProjectDataHelper.addReferenceFilesToItem(referenceItem, newFiles);
        // The reference item changes only in memory until this update stores it in the project.
        mlProject.updateProjectConfigurationItem(referenceItem);

        // Client-side reference files need an updated project grid
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        // The refresh flag is set before createState so that the state sent to the client includes
        // it.
        projectGrid.setReferencesFilesRefreshNeeded(true);
        createState(projectGrid);

        monitor.finished();
    }

}
