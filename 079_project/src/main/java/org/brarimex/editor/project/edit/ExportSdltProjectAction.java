/*
 * Exports an ML project as a return package for the package file it was opened from.
 * checkParameter validates the source package file and the output directory before any work
 * starts. longProcess then looks up the project, builds an ExportSdlProjectConfiguration with the
 * destination, a fresh temp working directory, the original package path and the progress monitor,
 * and hands it to ExportSdltProjectService. The two service references are set and cleared through
 * the add/remove methods and read through synchronized accessors, so the export thread sees the
 * current instance.
 */
package org.brarimex.editor.project.edit;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.exportimport.services.ExportSdlProjectConfiguration;
import org.brarimex.editor.project.exportimport.services.ExportSdltProjectService;
import org.brarimex.editor.project.exportimport.services.ExportSdltProjectServiceException;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;

public class ExportSdltProjectAction extends AbstractProjectAction {

	/**
	 * Name passed to the temp resources provider when it creates this export's working directory
	 * under the user's temp dir.
	 */
	private static final String EXPORT_TEMP_DIR = "sdlExportTempDir";

	private static final String EXPORT_SDL_PACKAGE_VIEWABLE = Messages.getString("ExportSdltProjectAction.1"); //$NON-NLS-1$
	private static final String EXPORTING_SDL_PROJECT_VIEWABLE = Messages.getString("ExportSdltProjectAction.5"); //$NON-NLS-1$

	/**
	 * These messages are not localized and are thrown without the true flag, unlike the localized
	 * _VIEWABLE messages.
	 */
	private static final String ML_PROJECT_ID_IS_NULL = "mlProjectId is null."; //$NON-NLS-1$
	private static final String ML_PROJECT_IS_NULL = "mlProject is null"; //$NON-NLS-1$
	private static final String OUTPUT_DIRECTORY_IS_NULL = "Output directory is null"; //$NON-NLS-1$

	private static final String RETURN_PACKAGE_LOCATION_IS_NOT_VALID_VIEWABLE = Messages
			.getString("ExportSdltProjectAction.3"); //$NON-NLS-1$
	private static final String SDL_RETURN_PACKAGE_HAS_BEEN_SUCCESSFULLY_EXPORTED_VIEWABLE = Messages
			.getString("ExportSdltProjectAction.4"); //$NON-NLS-1$

	protected static final String AN_ERROR_OCCURRED_WHILE_EXPORTING_SDL_RETURN_PACKAGE_VIEWABLE = Messages
			.getString("ExportSdltProjectAction.0"); //$NON-NLS-1$
	protected static final String ORIGINAL_FILE_PATH_IS_NULL = "Original file path is null."; //$NON-NLS-1$

	protected static final String ORIGINAL_SDL_PACKAGE_DOESN_T_EXIST_VIEWABLE = Messages
			.getString("ExportSdltProjectAction.2"); //$NON-NLS-1$

	/**
	 * Both services stay null until their add methods run and return to null after a matching
	 * remove; all access goes through the synchronized methods below.
	 */
	private ExportSdltProjectService _exportSdltProjectService;
	private AppResourcesService _appResourcesService;

	public Class<?> getParameterClass() {
		return ExportSdltProjectActionParameter.class;
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return this._appResourcesService;
	}

	private synchronized ExportSdltProjectService getExportSdltProjectService() {
		return this._exportSdltProjectService;
	}

	/**
	 * Keeps only the source file's base name and drops its folder and extension, for example
	 * "/in/job.sdlppx" with "/out" gives "/out/job" on a Unix separator; the service receives this
	 * extensionless path.
	 */
	private String prepareReturnPackageFilePath(ExportSdltProjectActionParameter parameter) {
		String fileName = FilenameUtils.getBaseName(parameter.getSdltPpxFilePath());
		return parameter.getExportSdltDirPath() + File.separator + fileName;
	}

	/**
	 * The returned configuration is the service's only input: final destination, a temp working
	 * directory, the original package path, the project and the monitor that receives progress.
	 */
	private ExportSdlProjectConfiguration prepareSdlProjectConfiguration(ExportSdltProjectActionParameter parameter,
			ProcessMonitor monitor, MlProject mlProject) throws IOException {
		ExportSdlProjectConfiguration configuration = new ExportSdlProjectConfiguration();
		configuration.setExportDestinationPath(this.prepareReturnPackageFilePath(parameter));

		// A new temp directory is requested on every export, so repeated runs do not share working
		// files; a failure here surfaces as IOException and is wrapped by longProcess.
		String userTempDir = ContextHolder.getContext().getTempUserDir();
		String temporaryExportDestinationPath = this.getAppResourcesService().getTempResourcesProvider()
				.createTempDir(userTempDir, EXPORT_TEMP_DIR).getAbsolutePath();
		configuration.setTemporaryExportDestinationPath(temporaryExportDestinationPath);

		configuration.setOriginalSdlProjectFilePath(parameter.getSdltPpxFilePath());
		configuration.setMlProject(mlProject);
		configuration.setMonitor(monitor);

		return configuration;
	}

	/**
	 * Fails fast when StringUtils.isEmpty reports the id as empty or the project manager has no
	 * project for it, so callers never receive null.
	 */
	private MlProject provideMlProject(ExportSdltProjectActionParameter parameter) {
		MlProject mlProject = null;

		String mlProjectId = parameter.getMlProjectId();
		if (StringUtils.isEmpty(mlProjectId)) {
			throw new ActionServiceException(ML_PROJECT_ID_IS_NULL);
		}
		mlProject = this.getProjectManager().getMlProject(mlProjectId);

		if (mlProject == null) {
			throw new ActionServiceException(ML_PROJECT_IS_NULL);
		}

		return mlProject;
	}

	/**
	 * Looks up the dialog element and closes the one whose id came with the request.
	 */
	private void removeExportDialog(ExportSdltProjectActionParameter parameter) {
		WuiDialog dialog = this.getWuiElementHolder().getElement(WuiDialog.class);
		String dialogId = parameter.getDialogId();
		this.atomicCloseDialog(dialog, dialogId);
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		this._appResourcesService = appResourcesService;
	}

	private synchronized void setExportSdltProjectService(ExportSdltProjectService exportSdltProjectService) {
		this._exportSdltProjectService = exportSdltProjectService;
	}

	protected void addAppResourcesService(AppResourcesService service) {
		this.setAppResourcesService(service);
	}

	protected void addExportSdltProjectService(ExportSdltProjectService service) {
		this.setExportSdltProjectService(service);
	}

	/**
	 * Checks run in order, so only the first problem is reported: package path empty, package file
	 * absent, output path empty, then output path missing or not a directory.
	 */
	@Override
	protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {
		ExportSdltProjectActionParameter param = (ExportSdltProjectActionParameter) parameter;

		String sdltPpxFilePath = param.getSdltPpxFilePath();
		if (StringUtils.isEmpty(sdltPpxFilePath)) {
			throw new ActionServiceException(ORIGINAL_FILE_PATH_IS_NULL);
		} else if (!(new File(sdltPpxFilePath)).exists()) {
			throw new ActionServiceException(ORIGINAL_SDL_PACKAGE_DOESN_T_EXIST_VIEWABLE + sdltPpxFilePath, true);
		}

		String outputDirPath = param.getExportSdltDirPath();
		if (StringUtils.isEmpty(outputDirPath)) {
			throw new ActionServiceException(OUTPUT_DIRECTORY_IS_NULL);
		} else {
			File outputDir = new File(outputDirPath);
			if (!(outputDir.exists() && outputDir.isDirectory())) {
				// The localized message is used as a format pattern, with the output path as its
				// one argument.
				throw new ActionServiceException(
						String.format(RETURN_PACKAGE_LOCATION_IS_NOT_VALID_VIEWABLE, outputDirPath), true);
			}
		}
	}

	/**
	 * Returning false leaves the project lookup to provideMlProject inside longProcess.
	 */
	@Override
	protected boolean isEnableMlProjectCheck() {
		return false;
	}

	/**
	 * Runs the whole export after notifyStart and the first monitor message. Service or IO
	 * failures are rethrown as ActionServiceException carrying the localized message and the
	 * cause.
	 */
	protected void longProcess(ProgressActionData data) throws ActionServiceException {
		ExportSdltProjectActionParameter parameter = (ExportSdltProjectActionParameter) data.getActionParam();
		ProcessMonitor monitor = this.createDefaultProcessMonitor(data);

		this.notifyStart(data);
		monitor.message(EXPORTING_SDL_PROJECT_VIEWABLE);

		// Called outside the try block, so its ActionServiceException propagates as is instead of
		// being rewrapped with the export error message.
		MlProject mlProject = this.provideMlProject(parameter);
		try {
			ExportSdlProjectConfiguration configuration = this.prepareSdlProjectConfiguration(parameter, monitor,
					mlProject);
			boolean projectExported = this.getExportSdltProjectService().exportSdlProject(configuration);
			// Runs after any normal return from the service, so the dialog closes whether or not
			// projectExported is true; only a true result adds the success message.
			this.removeExportDialog(parameter);
			if (projectExported) {
				this.displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, EXPORT_SDL_PACKAGE_VIEWABLE,
						SDL_RETURN_PACKAGE_HAS_BEEN_SUCCESSFULLY_EXPORTED_VIEWABLE);
			}
		} catch (ExportSdltProjectServiceException | IOException e) {
			throw new ActionServiceException(AN_ERROR_OCCURRED_WHILE_EXPORTING_SDL_RETURN_PACKAGE_VIEWABLE, e, true);
		}
		monitor.finished();
	}

	/**
	 * Clears the field only when the given service equals the one held, so removing a stale
	 * instance leaves a newer one in place.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (service.equals(this.getAppResourcesService())) {
			this.setAppResourcesService(null);
		}
	}

	protected void removeExportSdltProjectService(ExportSdltProjectService service) {
		if (service.equals(this.getExportSdltProjectService())) {
			this.setExportSdltProjectService(null);
		}
	}
}
