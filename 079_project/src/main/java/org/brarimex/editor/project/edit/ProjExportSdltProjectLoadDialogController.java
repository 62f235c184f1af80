/*
 * Opens the SDLT export dialog prefilled with two paths. One is the export directory from the
 * application's project paths configuration; the other is the original package path stored in the
 * project's SdlProjectConfigurationItem. Both go into a single map that openDialog writes into the
 * dialog element before creating its state. An empty "simpleWuiView" model is returned.
 */
package org.brarimex.editor.project.edit;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.SdlProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class ProjExportSdltProjectLoadDialogController extends
        AbstractWuiController {

    /**
     * Dialog map keys for the two prefilled paths.
     */
    private static final String EXPORT_SDLT_DIR_PATH = "exportSdltDirPath";
    private static final String SDLT_PPX_FILE_PATH = "sdltPpxFilePath";

    public Class<?> getParameterClass() {
        return ProjExportSdltProjectLoadDialogControllerParameter.class;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder itemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();

        return itemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * Opens the dialog, applies the map, then creates the state, in that order.
     */
    private void openDialog(InitDialogData initDialogData,
            Map<String, Object> response) {
        WuiDialog dialog = getWuiElementHolder().getElement(
                WuiDialog.class);
        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);

    }

    protected ModelAndView internalHandle(Object parameter) {
        ProjectPathsConfigurationItem pathsItem = getProjectPathsConfigurationItem();

        String exportSdltDirPath = pathsItem.getExportSdltDirPath();

        Map<String, Object> map = new HashMap<String, Object>();

        map.put(
                ProjExportSdltProjectLoadDialogController.EXPORT_SDLT_DIR_PATH,
                exportSdltDirPath);

        ProjExportSdltProjectLoadDialogControllerParameter loadDialogParameter = (ProjExportSdltProjectLoadDialogControllerParameter) parameter;

        // The id must name an existing project, because the result is dereferenced on the next
        // line without a check.
        MlProject mlProject = getProjectManager().getMlProject(
                loadDialogParameter.getMlProjectId());

        SdlProjectConfigurationItem item = mlProject.getProjectConfigurationItem(SdlProjectConfigurationItem.class);

        String sdltPpxFilePath = item.getOriginalPackagePath();

        // A missing package path becomes an empty string, so the dialog always receives a string
        // for this key.
        map.put(
                SDLT_PPX_FILE_PATH,
                sdltPpxFilePath != null ? sdltPpxFilePath : "");

        InitDialogData initDialogData = loadDialogParameter.getInitDialogData();

        openDialog(
                initDialogData,
                map);

        return new ModelAndView(
                new HashMap<String, Object>(),
                "simpleWuiView");
    }
}
