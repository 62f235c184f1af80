/*
 * Exports one translation memory of a BL project to a file. checkParameter rejects incomplete or
 * invalid requests before any work. longProcess resolves the BL project and its TM configuration,
 * finds the TM descriptor by id, connects with the ML project's TM options and runs the export
 * with connection reattempts enabled. An error held in the export result or a TmServiceException
 * becomes an ActionServiceException. On success the export dialog is closed, output is flushed and
 * a report with the number of exported units is shown.
 */
package org.brarimex.editor.tm.desktop.actions;

import java.io.File;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.tm.actions.AbstractTmAction;
import org.brarimex.editor.tm.services.ETmExportType;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.importexport.TmExportImportProcessResult;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportTmAction extends AbstractTmAction {

	/**
	 * Format text for a BL project id that is not a valid locale string.
	 */
	private static final String INVALID_BL_PROJECT_ID = "Invalid blProjectId (%s)."; //$NON-NLS-1$

	private static final String INVALID_EXPORT_TYPE = "Invalid export type"; //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(ExportTmAction.class);

	public Class<?> getParameterClass() {
		return ExportTmActionParameter.class;
	}

	/**
	 * The count is placed directly before the second message text, e.g. 120 followed by that text.
	 */
	private void openReportDialog(final int exportCount, final ProgressActionData progressActionData) {
		displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO,
				Messages.getString("ExportTmAction.0"), exportCount //$NON-NLS-1$
						+ Messages.getString("ExportTmAction.1")); //$NON-NLS-1$
	}

	private void removeDialog(final ExportTmActionParameter parameter) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		String dialogId = parameter.getDialogId();
		atomicCloseDialog(dialog, dialogId);
	}

	@Override
	protected void checkParameter(final Object parameter) throws ActionServiceException {
		ExportTmActionParameter param = (ExportTmActionParameter) parameter;
		if (StringUtils.isEmpty(param.getTmId())) {
			throw new ActionServiceException(Messages.getString("ExportTmAction.2"), true); //$NON-NLS-1$

		}
		if (StringUtils.isEmpty(param.getExportPath())) {
			throw new ActionServiceException(Messages.getString("ExportTmAction.3"), true); //$NON-NLS-1$

		}
		String exportTypeString = param.getExportType();
		if (StringUtils.isEmpty(param.getExportType())) {
			throw new ActionServiceException(Messages.getString("ExportTmAction.4"), true); //$NON-NLS-1$

		}
		String blProjectId = param.getBlProjectId();
		// The BL project id must be a valid locale string.
		if (!Locale.checkLocale(blProjectId)) {
			throw new ActionServiceException(String.format(ExportTmAction.INVALID_BL_PROJECT_ID, blProjectId));
		}
		try {
			// Parsing only validates the type here; an IllegalArgumentException is logged and
			// replaced by a generic message.
			ETmExportType.getType(exportTypeString);
		} catch (IllegalArgumentException e) {
			LOG.error(e.getMessage(), e);
			throw new ActionServiceException(ExportTmAction.INVALID_EXPORT_TYPE);
		}
		File parentPath = new File(param.getExportPath()).getParentFile();
		if (parentPath == null || !parentPath.exists()) {
			throw new ActionServiceException(Messages.getString("ExportTmAction.5"), true); //$NON-NLS-1$
		}
	}

	@Override
	protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {
		ExportTmActionParameter parameter = (ExportTmActionParameter) progressActionData.getActionParam();

		notifyStart(progressActionData);

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		BlProject blProject = provideBlProject(parameter);
		TmProjectConfigurationItem item = provideTmItem(blProject);
		try {
			TmConnectionDescriptor connectionDescriptor = item.getTmConnectionDescriptorById(parameter.getTmId());

			TmOptionsConfigurationItem tmOptionsItem = blProject.getMlProject()
					.getProjectConfigurationItem(TmOptionsConfigurationItem.class);
			TmConnector connector = getTmService().createConnector(connectionDescriptor, tmOptionsItem);
			// Passed as true so the service may retry the connection during export.
			boolean reattemptConnection = true;
			TmExportImportProcessResult processResult = getTmService().export(connector, parameter.getExportPath(),
					ETmExportType.getType(parameter.getExportType()), monitor, tmOptionsItem, connectionDescriptor,
					reattemptConnection);

			// Export failures come back inside the result rather than as an exception; the cause
			// is logged and the user sees a generic message.
			Exception exportError = processResult.getError();
			if (exportError != null) {
				LOG.error(exportError.getMessage(), exportError);
				String message = String.format(Messages.getString("ExportTmAction.6")); //$NON-NLS-1$
				throw new ActionServiceException(message, true);
			}
			int exportedTus = processResult.getProcessedItems();

			// The dialog is closed and output flushed before the report opens.
			removeDialog(parameter);
			flush(progressActionData);
			openReportDialog(exportedTus, progressActionData);
			monitor.finished();
		} catch (TmServiceException e) {
			LOG.error(e.getMessage(), e);
			throw new ActionServiceException(e.getLocalizedMessage(), true);
		}
	}
}
