/*
 * Builds the model for the feedback dialog view and returns it under the view name
 * "simpleWuiView". The model holds the opened project's id, a list of name/id maps for each valid
 * project, and the caller's init dialog data. internalHandle runs checkParams first, so a
 * parameter whose init dialog data is null is rejected before any project lookup. Project data is
 * read fresh on each call from the project manager in the context held by ContextHolder.
 */
package org.brarimex.editor.help.feedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;

@Deprecated
public class LoadSendFeedbackDialogDataController extends AbstractWuiController {

    protected static final String INIT_DIALOG_DATA_IS_NULL = "initDialogData is null";

    protected static final String ML_PROJECT_ID = "id";

    protected static final String ML_PROJECT_NAME = "name";

    /**
     * Model key for the list of per-project maps; each map stores the project under
     * ML_PROJECT_NAME and ML_PROJECT_ID.
     */
    protected static final String ML_PROJECTS = "mlProjects";

    protected static final String OPENED_PROJECT_ID = "openedProjectId";

    public Class<?> getParameterClass() {
        return LoadSendFeedbackDialogDataParameter.class;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        // Validation runs before the cast below, so a parameter of the wrong type fails with
        // ClassCastException inside checkParams.
        checkParams(parameter);
        LoadSendFeedbackDialogDataParameter param = (LoadSendFeedbackDialogDataParameter) parameter;
        Map<String, Object> model = new HashMap<>();
        model.put(OPENED_PROJECT_ID, provideOpenedProjectId());
        model.put(ML_PROJECTS, provideMlProjectsData());
        model.put("simpleWuiOpenDialogData",
                param.getInitDialogData());
        return new ModelAndView(model, "simpleWuiView");
    }

    /**
     * Includes only projects reported as VALID, in the order getMlProjects returns them; yields an
     * empty list when there are none.
     */
    private List<Object> provideMlProjectsData() {
        List<Object> mlProjectsData = new ArrayList<>();
        for (MlProject mlProject : provideProjectManager()
                .getMlProjects(MlProjectsValidity.VALID)) {
            Map<String, String> singleProjectData = new HashMap<>();
            singleProjectData.put(ML_PROJECT_NAME, mlProject.getProjectName());
            singleProjectData.put(ML_PROJECT_ID, mlProject.getProjectId());
            mlProjectsData.add(singleProjectData);
        }
        return mlProjectsData;
    }

    private String provideOpenedProjectId() {
        MlProject openedMlProject = provideProjectManager()
                .getOpenedMlProject();
        // Falls back to an empty string, never null, so the model always holds a String under
        // OPENED_PROJECT_ID even when no project is open.
        return openedMlProject != null ? openedMlProject.getProjectId()
                : "";
    }

    private ProjectManagerService provideProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * A null parameter fails with NullPointerException at the getter call, and any other parameter
     * type fails with ClassCastException.
     */
    protected void checkParams(Object parameter) {
        LoadSendFeedbackDialogDataParameter param = (LoadSendFeedbackDialogDataParameter) parameter;

        InitDialogData initDialogData = param.getInitDialogData();
        if (initDialogData == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_IS_NULL);
        }
    }
}
