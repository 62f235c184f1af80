/*
 * Exports one blacklist to a file as a long-running action. checkParameter validates the
 * ExportBlacklistActionParameter fields first; longProcess then parses the ancestor type and
 * resolves a connection descriptor either from a project's blacklist item or from the quick-tools
 * application item. It then asks the blacklist service for a connector and runs the export with a
 * progress monitor. On success it closes the export dialog, flushes, shows a report with the
 * exported term count and marks the monitor finished. Service errors and a result carrying an
 * error both become ActionServiceException.
 */
package org.brarimex.editor.blacklist.action;

import java.io.File;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistExportType;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportBlacklistAction extends AbstractBlacklistAction {

    private static final Logger LOG = LoggerFactory.getLogger(ExportBlacklistAction.class);

    protected static final String INVALID_BL_PROJECT_ID = "Invalid blProjectId (%s).";

    protected static final String INVALID_BLACKLIST_ID_VALUE = "Invalid blacklistId value";

    protected static final String INVALID_EXPORT_PATH_VIEWABLE = Messages.getString("ExportBlacklistAction.2");

    protected static final String INVALID_EXPORT_TYPE_VIEWABLE = Messages.getString("ExportBlacklistAction.4");

    @Override
    public Class<?> getParameterClass() {
        return ExportBlacklistActionParameter.class;
    }

    /**
     * The count is put in front of the localized suffix, so 42 exported terms gives "42" followed
     * by the suffix text.
     */
    private void openReportDialog(int exportedTerms, ProgressActionData progressActionData) {
        displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO,
                Messages.getString("ExportBlacklistAction.0"),
                exportedTerms + Messages.getString("ExportBlacklistAction.1"));
    }

    /**
     * Only the PROJECT and QUICKTOOLS ancestors are handled. Any other value throws
     * IllegalArgumentException, which the catch in longProcess does not intercept, so it
     * propagates out of the action.
     */
    private BlacklistConnectionDescriptor provideBlacklistConnectionDescriptor(
            ExportBlacklistActionParameter param, ResourceAncestorsEnum blacklistAncestor) {
        BlacklistConnectionDescriptor descriptor = null;
        switch (blacklistAncestor) {
        // The project route needs both mlProjectId and blProjectId to locate the BlProject before
        // the blacklist id is looked up.
        case PROJECT:
            BlProject blProject = provideBlProject(param);
            BlacklistProjectConfigurationItem item = provideBlacklistItem(blProject);
            descriptor = item.getBlacklistConnectionDescriptorById(param.getBlacklistId());
            break;
        // The quick-tools route ignores the project ids and reads the blacklist item from the
        // current application configuration.
        case QUICKTOOLS:
            UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManagerService()
                    .getCurrentApplicationConfigurationItemHolder();
            QtBlacklistConfigurationItem qtItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
            descriptor = qtItem.getBlacklistConnectionDescriptorById(param.getBlacklistId());
            break;
        default:
            throw new IllegalArgumentException(String.format("Unsupported ResourceAncestorsEnum type for %s.",
                    blacklistAncestor));
        }
        return descriptor;
    }

    /**
     * The blProjectId string is turned into a Locale and used as the key to pick the BlProject
     * inside the MlProject.
     */
    private BlProject provideBlProject(ExportBlacklistActionParameter param) {
        final ProjectManagerService projectManagerService = getProjectManagerService();
        checkMlProject(param, projectManagerService);
        MlProject mlProject = projectManagerService.getMlProject(param.getMlProjectId());
        Locale blProjectId = Locale.makeLocale(param.getBlProjectId());
        BlProject blProject = mlProject.getBlProject(blProjectId);
        checkBlProject(blProject);
        return blProject;
    }

    /**
     * The dialog is found by the id carried in the parameter.
     */
    private void removeExportDialog(ExportBlacklistActionParameter parameter) {
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = parameter.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

        ExportBlacklistActionParameter param = (ExportBlacklistActionParameter) parameter;
        // A missing blacklist id is reported with false, while the path and type failures below
        // use true, matching their _VIEWABLE message constants.
        if (StringUtils.isEmpty(param.getBlacklistId())) {
            throw new ActionServiceException(INVALID_BLACKLIST_ID_VALUE, false);
        }

        if (StringUtils.isEmpty(param.getExportPath())) {
            throw new ActionServiceException(INVALID_EXPORT_PATH_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getExportType())) {
            throw new ActionServiceException(INVALID_EXPORT_TYPE_VIEWABLE, true);
        }

        // getParentFile returns null for a bare name such as "out.csv", so the export path must
        // name a directory that already exists.
        File parentPath = new File(param.getExportPath()).getParentFile();
        if (parentPath == null || parentPath.exists() == false) {
            throw new ActionServiceException(INVALID_EXPORT_PATH_VIEWABLE, true);
        }
        // This check runs for every ancestor type, including QUICKTOOLS, where blProjectId is not
        // used afterwards.
        String blProjectId = param.getBlProjectId();
        if (Locale.checkLocale(blProjectId) == false) {
            throw new ActionServiceException(String.format(INVALID_BL_PROJECT_ID, blProjectId));
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        final ExportBlacklistActionParameter parameter = (ExportBlacklistActionParameter) data.getActionParam();
        notifyStart(data);

        final ProcessMonitor monitor = createDefaultProcessMonitor(data);

        // Parsing happens outside the try, so anything it throws is not turned into an
        // ActionServiceException here.
        ResourceAncestorsEnum blacklistAncestor = ResourceAncestorsEnum.parse(parameter.getBlacklistAncestorType());
        try {
            BlacklistConnectionDescriptor connectionDescriptor = provideBlacklistConnectionDescriptor(parameter,
                    blacklistAncestor);
            BlacklistConnector connector = getBlacklistService().createConnector(connectionDescriptor);
            // The descriptor's selected flag is passed on to exportBlacklist.
            boolean selected = connectionDescriptor.isSelected();
            boolean reattemptConnection = true;

            BlacklistExportImportProcessResult processResult = getBlacklistService().exportBlacklist(
                    connector, parameter.getExportPath(), BlacklistExportType.getType(parameter.getExportType()),
                    monitor, selected);

            // A failed export is reported through the result rather than thrown, so it is checked
            // here. The cause is logged and a generic localized message is raised, which leaves
            // the export dialog open.
            Exception exportError = processResult.getError();
            if (exportError != null) {
                LOG.error(exportError.getMessage(), exportError);
                final String message = String.format(Messages.getString("ExportBlacklistAction.7"));
                throw new ActionServiceException(message, true);
            }

            final int exportedTerms = processResult.getProcessedItems();

            // The dialog is closed and the data flushed before the report opens, so the report
            // appears only after a successful export.
            removeExportDialog(parameter);

            flush(data);

            openReportDialog(exportedTerms, data);

            monitor.finished();
        }
        catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getLocalizedMessage(), true);
        }
    }
}
