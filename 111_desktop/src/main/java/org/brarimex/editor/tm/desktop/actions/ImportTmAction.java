/*
 * Imports translation units from a file into a TM of a project. checkParameter validates the
 * request first. longProcess then either hands a new-TM request to ImportIntoNewTmSequencer, which
 * later re-runs this action with importToNewTm cleared, or imports directly. On the direct path it
 * resolves the TM descriptor and may lift the read-only flag for the import. It then restores the
 * flag, reconnects, saves the project configuration and checks the result. Last, it closes the
 * dialog, reports the count and flags UI elements for refresh. The optional TM connector registry
 * is held through synchronized accessors and is bound or unbound by the add and remove methods.
 */
package org.brarimex.editor.tm.desktop.actions;

import java.io.File;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.tm.actions.AbstractTmAction;
import org.brarimex.editor.tm.services.ETmImportType;
import org.brarimex.editor.tm.services.ETuImportOption;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.importexport.TmExportImportProcessResult;
import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;
import org.brarimex.editor.tmadmin.services.TmRegistryData;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.TmAdminTable;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportTmAction extends AbstractTmAction {

    private static final Logger LOG = LoggerFactory.getLogger(ImportTmAction.class);

    /**
     * Constants ending in _VIEWABLE are loaded from the message bundle; the others are fixed
     * English strings.
     */
    protected static final String ERROR_IMPORTING_TUS_VIEWABLE = Messages.getString("ImportTmAction.8");
    protected static final String IMPORT_TM_REPORT_VIEWABLE = Messages.getString("ImportTmAction.0");
    protected static final String INVALID_BL_PROJECT_ID = "Invalid blProjectId (%s).";
    protected static final String INVALID_IMPORT_PATH_FILE_S_DOESN_T_EXIST_VIEWABLE = Messages.getString("ImportTmAction.4");
    protected static final String INVALID_IMPORT_PATH_VIEWABLE = Messages.getString("ImportTmAction.3");
    protected static final String INVALID_IMPORT_TYPE = "Invalid import type";
    protected static final String INVALID_TM_ID_VALUE_VIEWABLE = Messages.getString("ImportTmAction.2");
    protected static final String INVALID_TU_IMPORT_OPTION_VIEWABLE = Messages.getString("ImportTmAction.6");
    protected static final String NULL_TM_DESCRIPTOR_FOR_ID = "Null tmConnectionDescriptor for id: ";
    protected static final String PARSE_ERROR_OCCURED_VIEWABLE = Messages.getString("ImportTmAction.1");
    protected static final String TUS_HAVE_BEEN_IMPORTED_VIEWABLE = Messages.getString("ImportTmAction.7");
    protected static final String UNSUPPORTED_FILE_VIEWABLE = Messages.getString("ImportTmAction.5");

    /**
     * Optional; while it is null, refreshTmAdminTable does nothing.
     */
    private TmConnectorRegistryService _tmConnectorRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return ImportTmActionParameter.class;
    }

    /**
     * Returns true only after clearing the flag, which happens when the request allows importing
     * into a read-only TM and the descriptor is read-only. For example, allow=true with
     * readOnly=false leaves the descriptor alone and returns false, so no revert follows.
     */
    private boolean allowImportTUs(final ImportTmActionParameter param, final TmConnectionDescriptor connectionDescriptor) {
        boolean descriptorChanged = false;
        // проверка, что в дескрипторе установлено значение readOnly изначально, если да,
        // то настройка дескриптора в false и запоминаем, что дескриптор изменен
        if (param.isAllowImportToReadonlyTm() && connectionDescriptor.isReadOnly()) {
            connectionDescriptor.setReadOnly(false);
            descriptorChanged = true;
        }
        return descriptorChanged;
    }

    private void closeImportDialog(final ImportTmActionParameter param) {
        final String dialogId = param.getDialogId();
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
    }

    private synchronized TmConnectorRegistryService getTmConnectorRegistryService() {
        return _tmConnectorRegistryService;
    }

    /**
     * Returns the number of committed TUs, or 0 when importTUs returned null.
     */
    private int importIntoTm(final ImportTmActionParameter param, final ProcessMonitor monitor) {
        final String tmId = param.getTmId();
        final BlProject blProject = provideBlProject(param);
        final TmProjectConfigurationItem item = provideTmItem(blProject);
        final TmOptionsConfigurationItem tmOptionsItem = blProject.getMlProject().getProjectConfigurationItem(
                TmOptionsConfigurationItem.class);
        final TmConnectionDescriptor connectionDescriptor = item.getTmConnectionDescriptorById(tmId);
        // This check runs before any descriptor change, so a bad id fails with nothing to revert.
        if (connectionDescriptor == null) {
            throw new ActionServiceException(NULL_TM_DESCRIPTOR_FOR_ID + tmId);
        }

        final boolean descriptorChanged = allowImportTUs(param, connectionDescriptor);

        // The connector is created after the read-only flag may have been cleared, so it is built
        // from the writable descriptor.
        final TmConnector connector = getTmService().createConnector(connectionDescriptor, tmOptionsItem);

        final String importPath = param.getImportPath();
        TmExportImportProcessResult result = null;

        try {
            // импорт TU в память
            result = getTmService().importTUs(connector, importPath, ETmImportType.parse(param.getImportType()),
                    ETuImportOption.getType(param.getImportPolicy()), param.isClearBeforeImport(), monitor, tmOptionsItem,
                    connectionDescriptor);

        } catch (TmServiceException e) {
            // Service errors are logged and rethrown as ActionServiceException; the finally block
            // still restores the descriptor and saves the configuration before the exception
            // leaves.
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getMessage(), true);

        } finally {
            // revert, если дескриптор был изменен
            if (descriptorChanged) {
                revertDescriptorChanges(connectionDescriptor, item, tmId, monitor.getSubMonitor(10d), tmOptionsItem);
            }

            // Runs on both success and failure, so the configuration item, which
            // revertDescriptorChanges may have updated, is always written back to the project.
            blProject.updateProjectConfigurationItem(item);
        }

        // result stays null here only if importTUs returned null, because a thrown
        // TmServiceException has already left the method.
        int importedTUsCount = 0;

        if (result != null) {
            // проверка на предмет ошибок при импорте/парсинге
            processResultErrors(importPath, result);

            // Read only after processResultErrors, which throws on any error, so a count is
            // returned only for an import without reported errors.
            importedTUsCount = result.getCommittedItems();

            final String tmConnectorId = connectionDescriptor.getTmConnectorId();
            refreshTmAdminTable(tmConnectorId);
        }

        final ObjectHolder<String> errorMessage = new ObjectHolder<>();
        // Runs after every import that gets this far, whether or not a result was returned, using
        // the project's TM item and options.
        getTmRestrictionsService().disconnectRestrictedTms(item, getTmService().getLocalTmSizeCalculator(), errorMessage, monitor.getSubMonitor(),
                tmOptionsItem);

        return importedTUsCount;
    }

    private void openReportDialog(final ProgressActionData data, final int importedTUsCount) {
        displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, IMPORT_TM_REPORT_VIEWABLE,
                String.format(TUS_HAVE_BEEN_IMPORTED_VIEWABLE, importedTUsCount));
    }

    /**
     * The import error is checked first, so when both errors are present only it is reported. The
     * message shows the file name, not the full path: /data/mem.tmx gives mem.tmx.
     */
    private void processResultErrors(final String importPath, final TmExportImportProcessResult result) {
        final Exception importError = result.getError();
        final String parseError = result.getParseError();
        final String name = new File(importPath).getName();
        if (importError != null) {
            // сообщение, при возникновении ошибки
            throw new ActionServiceException(String.format(ERROR_IMPORTING_TUS_VIEWABLE, name), importError, true);
        }
        if (StringUtils.isNotEmpty(parseError)) {
            // ошибка парсинга
            throw new ActionServiceException(String.format(PARSE_ERROR_OCCURED_VIEWABLE, parseError), true);
        }
    }

    /**
     * Only raises a refresh flag on the project grid and records its state; no data is reloaded
     * here.
     */
    private void refreshProjectTmPerspective() {
        final ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectTmRefreshNeeded(true);
        createState(projectGrid);
    }

    private void refreshTmAdminTable(final String tmConnectorId) {
        // Skipped when no registry is bound or the registry is empty.
        if (getTmConnectorRegistryService() != null && !getTmConnectorRegistryService().isEmpty()) {
            final TmRegistryData tmData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmConnectorId);
            // если коннектор зарегистрирован - необходимо обновить таблицу TM Administration
            if (tmData != null) {
                TmAdminTable tmAdminTable = getWuiElementHolder().getElement(TmAdminTable.class);
                tmAdminTable.setRefreshNeeded(true);
                createState(tmAdminTable);
            }
        }
    }

    /**
     * Called from the finally block of importIntoTm, so it also runs when the import failed.
     */
    private void revertDescriptorChanges(final TmConnectionDescriptor connectionDescriptor, final TmProjectConfigurationItem item, final String tmId,
            final ProcessMonitor monitor, final TmOptionsConfigurationItem tmOptionsItem) {
        // revert настройку readOnly в дескрипторе на true (был изменен ранее)
        connectionDescriptor.setReadOnly(true);

        // повторно открываем дескриптор и обновляем память в конфигурации
        final boolean reconnect = true;
        final TmConnectionDescriptor newDescriptor = getTmService().openDescriptor(connectionDescriptor, reconnect, monitor, tmOptionsItem);

        getTmService().updateTm(item, tmId, newDescriptor, tmOptionsItem);
    }

    private synchronized void setTmConnectorRegistryService(final TmConnectorRegistryService tmConnectorRegistryService) {
        _tmConnectorRegistryService = tmConnectorRegistryService;
    }

    /**
     * Rejects activation unless the configured command id is importTm, then stores it.
     * getCommandId later passes it to the sequencer so that its final import re-runs this action.
     */
    protected void activate(final Map<String, Object> map) {
        validateCommandId("importTm", map);
        saveCommandId(map);
    }

    protected void addTmConnectorRegistryService(final TmConnectorRegistryService service) {
        setTmConnectorRegistryService(service);
    }

    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        // The checks run in a fixed order and the first failure throws. tmId, blProjectId and
        // importPolicy are required only for a direct import, because the new-TM path fills them
        // in later.
        final ImportTmActionParameter param = (ImportTmActionParameter) parameter;

        // проверка значения tmId из запроса
        if (!param.isImportToNewTm() && StringUtils.isEmpty(param.getTmId())) {
            throw new ActionServiceException(INVALID_TM_ID_VALUE_VIEWABLE, true);
        }

        // проверка пути импорта
        final String importPath = param.getImportPath();
        if (StringUtils.isEmpty(importPath)) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
        }

        // проверка типа импорта
        ETmImportType importType = null;
        final String importTypeString = param.getImportType();
        if (StringUtils.isEmpty(importTypeString)) {
            // Like the blProjectId check, this message is thrown without the true flag that the
            // other checks pass.
            throw new ActionServiceException(INVALID_IMPORT_TYPE);
        }
        try {
            // An unknown type name makes parse throw IllegalArgumentException, which is logged and
            // turned into the same invalid-type error as an empty value.
            importType = ETmImportType.parse(importTypeString);
        } catch (IllegalArgumentException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(INVALID_IMPORT_TYPE);
        }

        // Existence is checked before the extension, so a missing file reports the missing path
        // rather than an unsupported type.
        final File fileForImport = new File(importPath);
        if (!fileForImport.exists()) {
            throw new ActionServiceException(String.format(INVALID_IMPORT_PATH_FILE_S_DOESN_T_EXIST_VIEWABLE, importPath), true);
        }

        final String name = fileForImport.getName();
        // The comparison ignores case, so an uppercase extension still matches the type's
        // supported one.
        if (!FileUtils.isMatchingExtensionIgnoreCase(importPath, importType.getSupportedExtension())) {
            throw new ActionServiceException(String.format(UNSUPPORTED_FILE_VIEWABLE, name, importType.getDescription()), true);
        }

        final String blProjectId = param.getBlProjectId();
        // blProjectId must be a locale code; the sequencer sets it from the new TM's target
        // locale.
        if (!param.isImportToNewTm() && !Locale.checkLocale(blProjectId)) {
            throw new ActionServiceException(String.format(INVALID_BL_PROJECT_ID, blProjectId));
        }

        // поле importPolicy не сетится, при импорте в новую память
        if (!param.isImportToNewTm() && StringUtils.isEmpty(param.getImportPolicy())) {
            throw new ActionServiceException(INVALID_TU_IMPORT_OPTION_VIEWABLE, true);
        }
    }

    @Override
    protected void longProcess(final ProgressActionData data) throws ActionServiceException {
        // checkMlProject runs before either branch.
        final ImportTmActionParameter param = (ImportTmActionParameter) data.getActionParam();
        checkMlProject(param, getProjectManagerService());
        // A new-TM request only starts the sequencer, and no import happens in this call. If
        // neither branch applies, nothing is done; checkParameter already rules that out by
        // requiring tmId for direct imports.
        if (param.isImportToNewTm()) {
            prepareSequence(data, new ImportIntoNewTmSequencer(getCommandId(), param));
        } else if (StringUtils.isNotEmpty(param.getTmId())) {
            // отображение индикатора загрузки
            notifyStart(data);

            final ProcessMonitor monitor = createDefaultProcessMonitor(data);

            // выполнение action'а
            final int importedTUsCount = importIntoTm(param, monitor);

            // Reached only if importIntoTm did not throw, so on failure the import dialog stays
            // open and no report is shown.
            monitor.finished();
            // закрыть диалог с настройками импорта памяти
            closeImportDialog(param);

            // отображение диалогового окна с информацией о том, сколько записей было импортировано
            openReportDialog(data, importedTUsCount);

            // обновление ProjectGrid
            refreshProjectTmPerspective();
        }
    }

    /**
     * Clears the field only when the service being removed equals the bound one, so removing a
     * different instance keeps the current binding.
     */
    protected void removeTmConnectorRegistryService(final TmConnectorRegistryService service) {
        if (service.equals(getTmConnectorRegistryService())) {
            setTmConnectorRegistryService(null);
        }
    }
}
