/*
 * Validates a request naming an Ml project and, if that project is open and allows saving, opens a
 * WuiDialog filled with the project id, the project name, the application's configured project
 * directory and the incoming dialog data. internalHandle runs the checks in a fixed order:
 * checkParameter first, then the open check through the project manager taken from ContextHolder,
 * then canSaveProject. The dialog is built only after all three pass. A failed check throws
 * ControllerServiceException and opens no dialog. The returned view gets an empty model, because
 * the dialog content travels through the dialog map instead.
 */
package org.brarimex.editor.project.desktop.actions;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadSaveProjectController extends AbstractWuiController {

    protected static final String ML_PROJECT_ID = "mlProjectId";

    protected static final String NOT_AVAILABLE_FOR_NON_QUICK_PROJECT = "Save action isn't available for project that isn't QuickProject.";

    protected static final String PARAMETER_ML_PROJECT_ID_INVALID = "Parameter mlProjectId is null or empty.";

    protected static final String PROJECT_MUST_BE_OPENED = "Project must be opened!";

    protected static final String PROJECT_NAME = "projectName";

    protected static final String PROJECT_PATH = "projectPath";

    @Override
    public Class<?> getParameterClass() {
        return LoadSaveProjectParameter.class;
    }

    /**
     * Saving depends only on the isSaveProjectAllowed flag in the project's
     * MlSharedDataConfigurationItem options; when it is false, internalHandle rejects the request.
     */
    private boolean canSaveProject(MlProject mlProject) {
        MlSharedDataConfigurationItem mlSharedData = mlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
        return mlSharedData.getMlProjectOptions().isSaveProjectAllowed();
    }

    private void checkParameter(LoadSaveProjectParameter param) {
        String mlProjectId = param.getMlProjectId();
        // Null and empty ids both fail here, before the project manager is asked about the
        // project.
        if (StringUtils.isEmpty(mlProjectId)) {
            throw new ControllerServiceException(PARAMETER_ML_PROJECT_ID_INVALID);
        }
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * The dialog is opened first, then updated with the response map, and only then recorded
     * through createState.
     */
    private void openDialog(InitDialogData initDialogData, Map<String, Object> response) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        LoadSaveProjectParameter param = (LoadSaveProjectParameter) parameter;
        checkParameter(param);
        // Open status is checked before getMlProject is called, so the lookup only ever runs for
        // an id the project manager reports as opened.
        if (!getProjectManager().isOpened(param.getMlProjectId())) {
            throw new ControllerServiceException(PROJECT_MUST_BE_OPENED);
        } else {
            String mlProjectId = param.getMlProjectId();
            MlProject mlProject = getProjectManager().getMlProject(mlProjectId);
            if (!canSaveProject(mlProject)) {
                throw new ControllerServiceException(NOT_AVAILABLE_FOR_NON_QUICK_PROJECT);
            }
            // The directory path comes from the application-wide configuration holder, not from
            // the project, so any project gets the same PROJECT_PATH value.
            UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
            ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
            String projectDirPath = projectPathsConfigurationItem.getProjectDirPath();
            InitDialogData initDialogData = param.getInitDialogData();

            // These four keys make up the whole model the dialog receives; the init dialog data is
            // passed both here and as a separate argument to openDialog.
            Map<String, Object> modelMap = new HashMap<>();
            modelMap.put(ML_PROJECT_ID, param.getMlProjectId());
            modelMap.put(PROJECT_NAME, mlProject.getProjectName());
            modelMap.put(PROJECT_PATH, projectDirPath);
            modelMap.put("simpleWuiOpenDialogData", initDialogData);

            Map<String, Object> dialogMap = new HashMap<>();
            // updateDialog receives a map whose only key is "data", and that key holds the model
            // map built above.
            dialogMap.put("data", modelMap);

            openDialog(initDialogData, dialogMap);

            // The view model is empty on purpose of flow: everything the dialog shows has already
            // been sent through openDialog.
            return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
        }
    }
}
