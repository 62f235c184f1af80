/*
 * Serves the request that opens the dialog for modifying an MlProject. internalHandle first
 * validates the parameter's project id, refuses while the opened-XLIFF registry reports any open
 * document, then gathers the project name, whether renaming is allowed, the source language, one
 * target language per BlProject and every available language into one map. That map is pushed into
 * the WuiDialog through openDialog, and the returned view carries an empty model. The registry is
 * injected and removed through the add and remove methods and read through synchronized accessors.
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
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.foundation.locale.Locale;

public class ProjLoadModifyDialogController extends ProjEditAbstractController {

    /**
     * Keys under which internalHandle stores values in the map handed to updateDialog; renaming
     * one changes the data the dialog receives.
     */
    private static final String AVAILABLE_LANGUAGES = "availableLanguages";
    /**
     * Exception messages for the parameter check: one for a blank id, one for an id the project
     * manager does not resolve.
     */
    private static final String EMPTY_ML_PROJECT_ID = "Empty mlProjectId";
    private static final String NO_ML_PROJECT_FOUND = "No MlProject found";
    private static final String PROJECT_NAME = "projectName";
    private static final String PROJECT_NAME_MODIFY_ALLOWED = "projectNameModifyAllowed";
    private static final String SOURCE_LANGUAGE = "sourceLanguage";
    private static final String TARGET_LANGUAGES = "targetLanguages";
    /**
     * Read and written only through the synchronized accessors, so a handling thread sees the
     * registry most recently injected or cleared.
     */
    private OpenedXliffRegistryService _openedXliffRegistry;

    @Override
    public Class<?> getParameterClass() {
        return ProjLoadModifyDialogParameter.class;
    }

    private void checkParameter(ProjLoadModifyDialogParameter parameter) {
        checkProjEditAbstractControllerParameter(parameter);
    }

    /**
     * Tests the id with StringUtils.isEmpty before any lookup, so the project manager is asked
     * only for a non-empty id; a null project from that lookup is the second failure case.
     */
    private void checkProjEditAbstractControllerParameter(ProjLoadModifyDialogParameter param)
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

    private MlProject getMlProject(ProjLoadModifyDialogParameter param) {
        return getProjectManager().getMlProject(param.getMlProjectId());
    }

    /**
     * Shares its lock with the setter so reads and writes of the registry field are ordered.
     */
    private synchronized OpenedXliffRegistryService getOpenedXliffRegistry() {
        return _openedXliffRegistry;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * The dialog is opened with its init data before the response map is written into it, and its
     * state is created last, after the data is in place.
     */
    private void openDialog(final InitDialogData initDialogData, final Map<String, Object> response) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);
    }

    private synchronized void setOpenedXliffRegistry(OpenedXliffRegistryService openedXliffRegistry) {
        _openedXliffRegistry = openedXliffRegistry;
    }

    /**
     * Injection hook for the registry; a later call replaces any service set earlier.
     */
    protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        setOpenedXliffRegistry(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        // A parameter of any other type fails here with ClassCastException.
        ProjLoadModifyDialogParameter param = (ProjLoadModifyDialogParameter) parameter;
        checkParameter(param);

        // The project cannot be modified while any document is open
        List<String> openedDocIds = getOpenedXliffRegistry().getOpenedDocIds();
        // Aborts before any dialog data is built, with the localized text under key
        // ProjLoadModifyDialogController.0.
        if (!openedDocIds.isEmpty()) {
            throw new ControllerServiceException(Messages.getString("ProjLoadModifyDialogController.0"), true);
        }

        // Fetched again here; checkParameter has already confirmed that this id resolves to a
        // project.
        MlProject mlProject = getProjectManager().getMlProject(param.getMlProjectId());
        MlSharedDataConfigurationItem mlSharedItem = mlProject
                .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

        Map<String, Object> dialogMap = new HashMap<String, Object>();
        dialogMap.put("status", "ok");
        dialogMap.put(PROJECT_NAME, mlProject.getProjectName());
        // The renaming permission comes from the project's shared-data configuration item rather
        // than from the project itself.
        dialogMap.put(PROJECT_NAME_MODIFY_ALLOWED, mlSharedItem.getMlProjectOptions().isModifyProjectNameAllowed());
        dialogMap.put(SOURCE_LANGUAGE, LocaleUtils.createLocaleInfo(mlProject.getSourceLocale()));

        List<BlProject> blProjects = mlProject.getBlProjects();
        // One locale-info map per BlProject, in getBlProjects order; a project with two BlProjects
        // yields a two-element list, one with none yields an empty list.
        List<Object> targetLanguages = new ArrayList<Object>(blProjects.size());
        for (BlProject blProject : blProjects) {
            Map<String, Object> lang = LocaleUtils.createLocaleInfo(blProject.getTargetLanguage());
            targetLanguages.add(lang);
        }

        List<Object> allLanguages = new ArrayList<Object>();
        // Every locale LocaleUtils reports as available, already sorted by name, converted the
        // same way as the target languages so both lists share one entry format.
        List<Locale> availableLanguages = LocaleUtils.getAvailableLanguagesSortedByName();
        for (Locale locale : availableLanguages) {
            Map<String, Object> lang = LocaleUtils.createLocaleInfo(locale);
            allLanguages.add(lang);
        }

        dialogMap.put(TARGET_LANGUAGES, targetLanguages);

        dialogMap.put(AVAILABLE_LANGUAGES, allLanguages);

        // The dialog gets its data here, through the WuiDialog, not through the returned model.
        openDialog(param.getInitDialogData(), dialogMap);

        // Empty model: all dialog data has already been written into the WuiDialog.
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        // Clears the field only when the removed service is the one currently held, so removing an
        // older service leaves a newer one in place.
        if (service.equals(getOpenedXliffRegistry())) {
            setOpenedXliffRegistry(null);
        }
    }
}
