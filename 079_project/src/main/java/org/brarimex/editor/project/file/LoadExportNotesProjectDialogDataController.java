/*
 * Builds the data for the export-notes dialog of a project chosen by id, then opens that dialog.
 * internalHandle first checks that InitDialogData is present and that the id resolves to a
 * project. It then fills a map with the preferred export format, the project's file grid data and
 * the notes export directory. The preferred format is read from the application's user selections
 * and turned into a short report name by the nested ExportNotesParser. openDialog opens the
 * dialog, fills it and creates its state in that order, and the converter service field must be
 * injected beforehand.
 */
package org.brarimex.editor.project.file;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ExportNotesType;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.services.ui.converter.ProjectUIConverterService;

/**
 * Controller to load data for export notes project dialog.
 * 
 *
 */
public class LoadExportNotesProjectDialogDataController extends
        AbstractWuiController {

    /**
     * Maps an ExportNotesType to the report name stored in the dialog map: HTML becomes "html" and
     * WORD becomes "word". A null type, or any other constant, throws IllegalArgumentException.
     */
    protected static class ExportNotesParser {

        protected static final String WORD_REPORT_NAME = "word"; //$NON-NLS-1$
        protected static final String HTML_REPORT_NAME = "html"; //$NON-NLS-1$
        protected static final String NULL_TYPE_VALUE = "type for ExportNotesType option is null."; //$NON-NLS-1$
        protected static final String UNPARSABLE_ENUM_TYPE = "ExportNotesType %s option isn't available."; //$NON-NLS-1$

        public String parse(ExportNotesType type) {
            if (type == null) {
                throw new IllegalArgumentException(NULL_TYPE_VALUE);
            }
            String typeValue;
            switch (type) {
            case HTML:
                typeValue = HTML_REPORT_NAME;
                break;
            case WORD:
                typeValue = WORD_REPORT_NAME;
                break;
            // Reached by any ExportNotesType constant that has no case above; the message includes
            // that constant.
            default:
                throw new IllegalArgumentException(String.format(
                        UNPARSABLE_ENUM_TYPE, type));
            }
            return typeValue;
        }
    }

    /**
     * Messages for the ControllerServiceExceptions thrown by the checks and the export-type lookup
     * below.
     */
    protected static final String UNABLE_TO_PARSE = "Unable to parse specified export type"; //$NON-NLS-1$
    protected static final String BAD_ML_PROJECT_ID = "MlProject for specified mlProjectId is null"; //$NON-NLS-1$
    protected static final String NULL_INIT_DIALOG_DATA_PARAMETER = "null initDialogData parameter"; //$NON-NLS-1$
    /**
     * Keys in the dialog map for the export directory and the preferred format.
     */
    protected static final String REPORT_LOCATION = "reportLocation"; //$NON-NLS-1$
    protected static final String PREFERRED_EXPORT_TYPE = "preferredExportType"; //$NON-NLS-1$

    private ProjectUIConverterService _projectUIConverterService;

    @Override
    public Class<?> getParameterClass() {
        return LoadExportNotesProjectDialogDataControllerParameters.class;
    }

    /**
     * The preferred type comes from the application-wide user selections, not from the chosen
     * project. A parse failure is rethrown as ControllerServiceException with the original
     * exception as its cause, which stops the request before the dialog opens.
     */
    private void addPreferredExportType(Map<String, Object> dialogMap) {

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        UserSelectionsConfigurationItem userSelectionsItem = currentApplicationItemHolder
                .getProjectConfigurationItem(
                        UserSelectionsConfigurationItem.class);

        ExportNotesType preferredExportType = userSelectionsItem
                .getPreferredExportType();

        try {
            dialogMap.put(PREFERRED_EXPORT_TYPE,
                    new ExportNotesParser().parse(preferredExportType));
        } catch (IllegalArgumentException e) {
            throw new ControllerServiceException(UNABLE_TO_PARSE, e);
        }

    }

    /**
     * Looks the project up only to confirm that it exists. internalHandle fetches it again by the
     * same id.
     */
    private void checkMlProjectId(
            LoadExportNotesProjectDialogDataControllerParameters parameters) {

        String mlProjectId = parameters.getMlProjectId();

        MlProject mlProject = getProjectManager().getMlProject(mlProjectId);

        if (mlProject == null) {
            throw new ControllerServiceException(BAD_ML_PROJECT_ID);
        }
    }

    /**
     * The InitDialogData null check runs before the project lookup. A parameter of another type
     * fails at the cast.
     */
    private void checkParams(Object parameter) {
        LoadExportNotesProjectDialogDataControllerParameters param = (LoadExportNotesProjectDialogDataControllerParameters) parameter;
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(
                    NULL_INIT_DIALOG_DATA_PARAMETER);
        }

        checkMlProjectId(param);
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        return currentApplicationItemHolder
                .getProjectConfigurationItem(
                        ProjectPathsConfigurationItem.class);
    }

    /**
     * Synchronized together with the setter, so the handling thread sees the service most recently
     * injected or removed.
     */
    private synchronized ProjectUIConverterService getProjectUIConverterService() {
        return _projectUIConverterService;
    }

    /**
     * Opens the dialog, fills it with the response map, and creates its state last, once the data
     * are in place.
     */
    private void openDialog(InitDialogData initDialogData,
            Map<String, Object> response) {

        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);

        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);
    }

    private synchronized void setProjectUIConverterService(
            ProjectUIConverterService projectUIConverterService) {
        _projectUIConverterService = projectUIConverterService;
    }

    protected void addProjectUIConverterService(
            ProjectUIConverterService service) {
        setProjectUIConverterService(service);
    }

    /**
     * Protected rather than private, so a subclass can override where the project manager comes
     * from.
     */
    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {

        checkParams(parameter);
        LoadExportNotesProjectDialogDataControllerParameters param = (LoadExportNotesProjectDialogDataControllerParameters) parameter;

        // Uses the project named by the id that checkParams validated, not the currently opened
        // project.
        MlProject openedMlProject = getProjectManager()
                .getMlProject(param.getMlProjectId());

        ProjectUIConverterService projectUIConverterService = getProjectUIConverterService();

        Map<String, Object> dialogMap = new HashMap<String, Object>();

        // The export type is resolved first, so a parse failure aborts the request before the
        // converter is called.
        addPreferredExportType(dialogMap);
        projectUIConverterService.insertFileGridDataIntoMap(dialogMap,
                openedMlProject);

        // The directory comes from the application-wide paths item.
        String reportLocation = getProjectPathsConfigurationItem()
                .getProjExportNotesPath();
        dialogMap.put(REPORT_LOCATION, reportLocation);

        openDialog(param.getInitDialogData(), dialogMap);

        // Returns an empty model with the simpleWuiView view name; the dialog data were already
        // pushed through openDialog.
        return new ModelAndView(new HashMap<String, Object>(),
                "simpleWuiView"); //$NON-NLS-1$
    }

    /**
     * Clears the field only when the given service equals the one held, so removing an older
     * service leaves a newer one in place.
     */
    protected void removeProjectUIConverterService(
            ProjectUIConverterService service) {

        if (getProjectUIConverterService().equals(service)) {
            setProjectUIConverterService(null);
        }
    }

}
