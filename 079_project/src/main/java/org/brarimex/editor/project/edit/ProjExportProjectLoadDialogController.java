/*
 * Prepares and opens the project-export dialog. internalHandle validates the project id, then
 * gathers the project's name, location, source language and target languages, plus the configured
 * export directory, into one map. openDialog pushes that map into the dialog element before
 * creating its state. The response is an empty model with the "simpleWuiView" view, so the dialog
 * content travels only through the WuiDialog update.
 */
package org.brarimex.editor.project.edit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class ProjExportProjectLoadDialogController extends
        ProjEditAbstractController {

    /**
     * Keys of the dialog map. DISPLAY and VALUE label each entry of the language list; the rest
     * name top-level values.
     */
    private static final String DISPLAY = "display";
    private static final String EMPTY_ML_PROJECT_ID = "Empty mlProjectId";
    private static final String EXPORT_LOCATION = "exportLocation";
    private static final String LANGUAGES = "languagePairs";
    private static final String NO_ML_PROJECT_FOUND = "No MlProject found";
    private static final String PROJECT_LOCATION = "projectLocation";
    private static final String PROJECT_NAME = "projectName";
    private static final String SOURCE_LANGUAGE = "sourceLanguage";
    private static final String SOURCE_LOCALE = "sourceLocale";
    private static final String VALUE = "value";

    public ProjExportProjectLoadDialogController() {
    }

    public Class<?> getParameterClass() {
        return ProjExportProjectLoadDialogControllerParameter.class;
    }

    /**
     * Fails with ControllerServiceException before internalHandle dereferences the project, so an
     * empty or unknown id never reaches getTargetLocales.
     */
    private void checkParameter(
            ProjExportProjectLoadDialogControllerParameter parameter) {
        checkProjEditAbstractControllerParameter(parameter);
    }

    private void checkProjEditAbstractControllerParameter(
            ProjExportProjectLoadDialogControllerParameter param)
            throws ControllerServiceException {
        String id = param.getMlProjectId();
        if (StringUtils.isEmpty(id)) {
            throw new ControllerServiceException(EMPTY_ML_PROJECT_ID);
        }

        MlProject project = getMlProject(param);
        if (project == null) {
            throw new ControllerServiceException(NO_ML_PROJECT_FOUND);
        }
    }

    /**
     * Looks the project up afresh on each call; a request triggers two lookups, one in the check
     * and one in internalHandle.
     */
    private MlProject getMlProject(
            ProjExportProjectLoadDialogControllerParameter param) {
        return getProjectManager().getMlProject(param.getMlProjectId());
    }

    /**
     * Resolves the project manager from the current context on every call instead of caching it.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();

        return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * Order matters: the dialog is opened, then filled with the map, and its state is created last
     * from the updated dialog.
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
        ProjExportProjectLoadDialogControllerParameter param = (ProjExportProjectLoadDialogControllerParameter) parameter;
        checkParameter(param);

        MlProject mlProject = getMlProject(param);
        List<Locale> locales = mlProject.getTargetLocales();
        String exportLocation = getProjectPathsConfigurationItem().getExportProjectDirPath();

        Map<String, Object> dialogMap = new HashMap<String, Object>();

        dialogMap.put(
                PROJECT_NAME,
                mlProject.getProjectName());
        dialogMap.put(
                PROJECT_LOCATION,
                mlProject.getLocation());
        // The display name is rendered in LocaleUtils.DEFAULT_LOCALE, while SOURCE_LOCALE carries
        // the locale's string form.
        dialogMap.put(
                SOURCE_LANGUAGE,
                mlProject.getSourceLocale().getDisplayName(
                        LocaleUtils.DEFAULT_LOCALE));
        dialogMap.put(
                SOURCE_LOCALE,
                mlProject.getSourceLocale().toString());

        // Each target locale becomes a two-entry map, with its string form under "value" and its
        // display name under "display", kept in the project's order.
        List<Object> projectLanguages = new ArrayList<Object>(locales.size());

        for (Locale locale : locales) {
            Map<String, Object> lang = new HashMap<String, Object>();
            lang.put(
                    VALUE,
                    locale.toString());
            lang.put(
                    DISPLAY,
                    locale.getDisplayName(LocaleUtils.DEFAULT_LOCALE));
            projectLanguages.add(lang);
        }

        dialogMap.put(
                LANGUAGES,
                projectLanguages);
        // Default directory taken from the application's project paths configuration.
        dialogMap.put(
                EXPORT_LOCATION,
                exportLocation);

        openDialog(
                param.getInitDialogData(),
                dialogMap);

        return new ModelAndView(
                new HashMap<String, Object>(),
                "simpleWuiView");
    }
}
