/*
 * Prepares and opens the dialog for importing an SDLT project package. When the request carries a
 * package path, the import service reads a preview of the package. Its source and target language
 * codes are converted to locales, and the dialog data is built from the path, locales, project
 * name, project location and the user's open-after-import choice. The dialog is then opened and
 * filled, and any target codes that could not be converted are reported in a warning afterwards.
 * The two services are bound and cleared through the add and remove methods and read through
 * synchronized accessors. A request with a package path therefore needs both services bound before
 * it is handled.
 */
package org.brarimex.editor.project.importproject.sdlt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.exportimport.services.ImportSdltProjectService;
import org.brarimex.editor.project.exportimport.services.ImportSdltProjectServiceException;
import org.brarimex.editor.project.exportimport.services.SdlLocaleConverter;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.sdlt.packages.SdltProject;
import org.brarimex.sdlt.packages.items.SdlXliffDescription;

public class LoadImportSdltProjectDialogController extends AbstractWuiController {

    /**
     * Format pattern given one argument, the string form of the set of target codes that had no
     * matching locale.
     */
    private static final String RESTRICTED_LOCALES_MESSAGE_VIEWABLE = Messages
                    .getString("LoadImportSdltProjectDialogController.3");

    private static final String WARNING_TITLE_VIEWABLE = Messages.getString("LoadImportSdltProjectDialogController.2");

    /**
     * Format pattern given one argument, the message of the import service exception.
     */
    protected static final String ERROR_READING_SDL_VIEWABLE = Messages
                    .getString("LoadImportSdltProjectDialogController.0");

    protected static final String INIT_DIALOG_DATA_IS_NULL = "initDialogData is null";

    /**
     * Format pattern given one argument, the raw source language code read from the package.
     */
    protected static final String SOURCE_LOCALE_NOT_SUPPORTED_VIEWABLE = Messages
                    .getString("LoadImportSdltProjectDialogController.1");

    /**
     * Bound by addImportSdltProjectService and unbound by removeImportSdltProjectService, and only
     * accessed through the synchronized getter and setter.
     */
    private ImportSdltProjectService _importSdltProjectService;

    private ProjectManipulatorService _projectManipulatorService;

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getParameterClass() {
        return LoadImportSdltProjectDialogControllerParameter.class;
    }

    /**
     * The codes appear as the set's toString output, so their order follows the set's iteration
     * and is not sorted.
     */
    private void displayRestrictedLocalesMessage(final Set<String> restrictedLocales) {
        displaySimpleMessage(WuiMessageDialogParam.DialogType.WARNING, WARNING_TITLE_VIEWABLE, String.format(
                        RESTRICTED_LOCALES_MESSAGE_VIEWABLE, restrictedLocales.toString()));
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized ProjectManipulatorService getProjectManipulatorService() {
        return _projectManipulatorService;
    }

    private synchronized ImportSdltProjectService getSdlImportProjectService() {
        return _importSdltProjectService;
    }

    /**
     * The content map is empty when the request had no package path, so the dialog is then opened
     * without a "data" entry. State is recorded both after opening and after updating.
     */
    private void
                    openAndUpdateLoadDialog(final LoadImportSdltProjectDialogControllerParameter param, final Map<String, Object> dialogContentMap) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        InitDialogData initDialogData = param.getInitDialogData();
        dialog.openDialog(initDialogData);
        createState(dialog);
        updateDialog(dialog, dialogContentMap, initDialogData);
        createState(dialog);
    }

    /**
     * Target locales are copied from the set into a list, so their order in the dialog follows set
     * iteration and is not a fixed order. The open flag is passed through unchanged.
     */
    private Map<String, Object>
                    prepareImportDialogData(final File packageFile, final SdltProject sdltProject, final Locale sourceLocale, final Set<Locale> targetLocales, final boolean openProjectEnabled) {
        UserSelectionsConfigurationItem userLayoutItem = provideUserSelectionConfigItem();
        ImportSdltProjectDialogDataBuilder importSdlDialogBuilder = new ImportSdltProjectDialogDataBuilder();
        importSdlDialogBuilder.setPackageFilePath(packageFile.getAbsolutePath());
        importSdlDialogBuilder.setSourceLocale(sourceLocale);
        List<Locale> targetLocalesList = new ArrayList<>();
        targetLocalesList.addAll(targetLocales);
        importSdlDialogBuilder.setTargetLocales(targetLocalesList);
        importSdlDialogBuilder.setProjectName(sdltProject.getProjectName());
        String newProjectLocation = provideNewProjectLocation(userLayoutItem);
        importSdlDialogBuilder.setProjectLocation(newProjectLocation);
        importSdlDialogBuilder.setOpenProjectEnabled(openProjectEnabled);
        return importSdlDialogBuilder.build();
    }

    /**
     * A read failure becomes a ControllerServiceException whose text includes the service's
     * message, and this ends the whole request before the dialog opens.
     */
    private SdltProject previewSdltProject(final File sdltProjectFile) {
        try {
            return getSdlImportProjectService().previewSdltProject(sdltProjectFile);
        } catch (ImportSdltProjectServiceException e) {
            throw new ControllerServiceException(String.format(ERROR_READING_SDL_VIEWABLE, e.getMessage()), e, true);
        }
    }

    /**
     * The location saved in the user selections is used when present. When StringUtils reports it
     * empty, the project manipulator's default project directory is used instead.
     */
    private String provideNewProjectLocation(final UserSelectionsConfigurationItem userSelectionsConfigurationItem) {
        String newProjectLocation = userSelectionsConfigurationItem.getNewProjectLocationAfterImport();
        if (StringUtils.isEmpty(newProjectLocation)) {
            newProjectLocation = getProjectManipulatorService().getDefaultProjectDir().getAbsolutePath();
        }
        return newProjectLocation;
    }

    /**
     * A null result from the converter means the source language is not supported. Unlike target
     * codes, this aborts the request instead of producing a warning.
     */
    private Locale provideSourceLocale(final SdltProject sdltProject, final SdlLocaleConverter localeConverter) {
        Locale sourceLocale = localeConverter.convertLocale(sdltProject.getSourceLanguageCode());
        if (sourceLocale == null) {
            throw new ControllerServiceException(String.format(SOURCE_LOCALE_NOT_SUPPORTED_VIEWABLE,
                            sdltProject.getSourceLanguageCode()), true);
        }
        return sourceLocale;
    }

    /**
     * Each sdlxliff item contributes its target code, and both results are sets, so duplicates
     * collapse. For example, two items with the same convertible code plus one item with an
     * unconvertible code yield one supported locale and one restricted code.
     */
    private SdltLocalesResult provideTargetLocales(final SdltProject sdltProject, final SdlLocaleConverter localeConverter) {
        final Set<Locale> supportedLocales = new HashSet<>();
        final Set<String> restrictedLanguageCodes = new HashSet<>();
        List<SdlXliffDescription> descList = sdltProject.getSdlxliffItem().getSdlXliffList();

        descList.forEach((desc) -> {
            Locale targetLocale = localeConverter.convertLocale(desc.getTargetLanguageCode());
            if (targetLocale != null) {
                supportedLocales.add(targetLocale);
            } else {
                restrictedLanguageCodes.add(desc.getTargetLanguageCode());
            }
        });
        return new SdltLocalesResult(supportedLocales, restrictedLanguageCodes);
    }

    /**
     * Reads the user selections item from the current application configuration holder. It is
     * fetched here and again inside prepareImportDialogData.
     */
    private UserSelectionsConfigurationItem provideUserSelectionConfigItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();

        return currentApplicationItemHolder
                        .getProjectConfigurationItem(UserSelectionsConfigurationItem.class);
    }

    private synchronized void
                    setProjectManipulatorService(final ProjectManipulatorService projectManipulatorService) {
        _projectManipulatorService = projectManipulatorService;
    }

    private synchronized void setSdlImportProjectService(final ImportSdltProjectService importSdltProjectService) {
        _importSdltProjectService = importSdltProjectService;
    }

    @Override
    protected void activate(final Map<String, Object> componentProperties) {
        // Fails activation unless the component is configured for the command id
        // "projImportSdltProjectLoadDialog".
        validateCommandId("projImportSdltProjectLoadDialog", componentProperties);
    }

    protected void addImportSdltProjectService(final ImportSdltProjectService importSdltProjectService) {
        setSdlImportProjectService(importSdltProjectService);
    }

    protected void addProjectManipulatorService(final ProjectManipulatorService projectManipulatorService) {
        setProjectManipulatorService(projectManipulatorService);
    }

    /**
     * Only the init dialog data is mandatory; an empty package path is allowed and just leaves the
     * dialog without data.
     */
    protected void checkParameter(final LoadImportSdltProjectDialogControllerParameter parameter) {
        InitDialogData initDialogData = parameter.getInitDialogData();
        if (initDialogData == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_IS_NULL);
        }
    }

    @Override
    protected ModelAndView internalHandle(final Object parameter) {
        LoadImportSdltProjectDialogControllerParameter param = (LoadImportSdltProjectDialogControllerParameter) parameter;
        checkParameter(param);
        final String packageFilePath = param.getPackageFilePath();
        final Map<String, Object> dialogContentMap = new HashMap<>();
        // Starts empty so that the warning check after opening works when no package was read.
        Set<String> restrictedLanguageCodes = new HashSet<>();
        // The package path is checked with StringUtils.isNotEmpty, so a path that fails that check
        // skips the preview and locale conversion entirely.
        if (StringUtils.isNotEmpty(packageFilePath)) {
            final File sdltProjectFile = new File(packageFilePath);
            SdltProject sdltProject = previewSdltProject(sdltProjectFile);
            SdlLocaleConverter localeConverter = new SdlLocaleConverter();

            Locale sourceLocale = provideSourceLocale(sdltProject, localeConverter);
            SdltLocalesResult targetLocalesResult = provideTargetLocales(sdltProject, localeConverter);
            restrictedLanguageCodes = targetLocalesResult.getRestrictedLanguageCodes();
            UserSelectionsConfigurationItem userSelectionsItem = provideUserSelectionConfigItem();
            boolean openProjectEnabled = userSelectionsItem.isOpenProjectAfterImport();

            Map<String, Object> dataMap = prepareImportDialogData(sdltProjectFile, sdltProject, sourceLocale,
                            targetLocalesResult.getSupportedLocales(), openProjectEnabled);
            // The dialog reads the prepared values under the single key "data".
            dialogContentMap.put("data", dataMap);
        }
        openAndUpdateLoadDialog(param, dialogContentMap);
        // The warning is issued only after the dialog has been opened and updated.
        if (CollectionUtils.isNotEmpty(restrictedLanguageCodes)) {
            displayRestrictedLocalesMessage(restrictedLanguageCodes);
        }
        // Returns an empty model with the "simpleWuiView" view name, because the dialog content
        // was already pushed through the dialog element.
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Clears the field only when the departing service equals the bound one, so removing a
     * different instance leaves the current binding intact.
     */
    protected void removeImportSdltProjectService(final ImportSdltProjectService importSdltProjectService) {
        if (importSdltProjectService.equals(getSdlImportProjectService())) {
            setSdlImportProjectService(null);
        }
    }

    protected void removeProjectManipulatorService(final ProjectManipulatorService projectManipulatorService) {
        if (projectManipulatorService.equals(getProjectManipulatorService())) {
            setProjectManipulatorService(null);
        }
    }
}
