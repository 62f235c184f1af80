/*
 * Writes the notes of a document's segments to an HTML report file. checkParameter checks that the
 * docId is registered. longProcess then picks the output path: a native save dialog on desktop,
 * the parameter's export path otherwise. It appends the html extension and stores the path as the
 * next start location. It then passes every document in the bilingment to the report service. Any
 * error recorded in the returned statistics, whole-report or per file, ends the action with an
 * ActionServiceException instead of the success dialog.
 */
package org.brarimex.editor.xliff.actions;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.report.services.ReportService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.filters3.extractor.osgi.services.impl.HtmlFilterServiceImpl;
import org.brarimex.tm3.transcheckext.segmentnotes.SegmentNotesStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportNotesAction extends AbstractXliffAction {

	/**
	 * Used both as the single filter in the save dialog and as the extension appended to the
	 * chosen path.
	 */
	private static final String HTML_EXT = "html";

	private static final Logger LOG = LoggerFactory.getLogger(ExportNotesAction.class);

	protected static final String COULD_NOT_CREATE_NOTES_REPORT_FOR_ALL_FILES_VIEWABLE = Messages.getString(
			"ExportNotesAction.0");

	/**
	 * Required on desktop; provideFileForExport throws if it is null there.
	 */
	private NativeFileDialogService _nativeDialog;

	/**
	 * Set and cleared through synchronized add and remove methods, like the dialog service.
	 */
	private ReportService _reportService;

	public Class<?> getParameterClass() {
		return ExportNotesParameter.class;
	}

	/**
	 * The path is stored before the report is written, so it is remembered as the start location
	 * even if the export then fails.
	 */
	private String buildFilePath(String filePath) {
		final String pathWithExtension = FileUtils.appendExtension(filePath, HTML_EXT);
		storeSelectedPath(pathWithExtension);

		return pathWithExtension;
	}

	/**
	 * Save-style dialog with one html filter, no grouped filter and no all-files entry, opening at
	 * the last stored export path.
	 */
	private NativeFileDialogConfig createConfig() {
		final NativeFileDialogConfig config = new NativeFileDialogConfig();

		config.setStyle(NativeFileDialogStyle.FILE_SAVE);
		config.setTitle(Messages.getString("ExportNotesAction.1"));

		final List<String> supportedExtensions = new ArrayList<>();
		final List<String> prettyNames = new ArrayList<>();

		supportedExtensions.add(HTML_EXT);
		prettyNames.add(provideAppropriateExtDisplayName());

		final boolean groupSupportedExtensions = false;
		final boolean includeAllExtensions = false;

		ConfigUtils.setSupportedExtensions(config, supportedExtensions, prettyNames, groupSupportedExtensions,
				includeAllExtensions);
		ConfigUtils.setInitialFilepath(config, getExportNotesDirPathFromStore());

		return config;
	}

	private String getExportNotesDirPathFromStore() {
		final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		final ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

		return projectPathsConfigurationItem.getExportNotesDirPath();
	}

	private synchronized NativeFileDialogService getNativeDialog() {
		return _nativeDialog;
	}

	private synchronized ReportService getReportService() {
		return _reportService;
	}

	/**
	 * Success needs no overall exception and no exception in any file's statistics; with an empty
	 * file list, anyMatch is false, so only the overall exception counts.
	 */
	private boolean isExportNotesSuccessfullyFinished(SegmentNotesStatistics stats) {
		boolean exportSuccessfull = stats.getException() == null;

		if (exportSuccessfull) {
			exportSuccessfull = !stats.getFileStats().stream().anyMatch(fileStats -> fileStats.getException() != null);
		}

		return exportSuccessfull;
	}

	/**
	 * The flag picks an info or an error dialog with its matching message under a shared title.
	 */
	private void openDialog(boolean exportedNotes, ProgressActionData data) {
		final WuiMessageDialogParam.DialogType dialogType;
		final String message;

		if (exportedNotes) {
			dialogType = WuiMessageDialogParam.DialogType.INFO;
			message = Messages.getString("ExportNotesAction.2");
		} else {
			dialogType = WuiMessageDialogParam.DialogType.ERROR;
			message = Messages.getString("ExportNotesAction.3");
		}

		displaySimpleMessage(data, dialogType, Messages.getString("ExportNotesAction.4"), message);
	}

	/**
	 * Returns the documents contained in the registered bilingment, so the report covers every one
	 * of them.
	 */
	private List<Bilingment> prepareDocumentForExportNotes(ExportNotesParameter param) {
		final Bilingment bilingment = getXliffRegistry().getDocument(param.getDocId()).getDocument();

		return bilingment.getDocuments();
	}

	/**
	 * Takes the display name at the same index as html in the HTML filter's extension list. For
	 * example, if html sits at index 1, name 1 is used. If html is missing, it logs an error and
	 * falls back to the first name.
	 */
	private String provideAppropriateExtDisplayName() {
		final HtmlFilterServiceImpl htmlFilterServiceImpl = new HtmlFilterServiceImpl();
		final List<String> extensions = htmlFilterServiceImpl.getSupportedExtensions();
		final List<String> prettyNames = htmlFilterServiceImpl.getPrettyNames();

		int index = extensions.indexOf(HTML_EXT);
		if (index < 0) {
			LOG.error(String.format("There is an error. %s isn't supported extension in HtmlFilterServiceImpl",
					HTML_EXT));
			index = 0;
		}

		return prettyNames.get(index);
	}

	/**
	 * A cancelled dialog returns a null or empty array, which leaves the path null. That path,
	 * like an empty export path outside desktop, ends in the exception at the bottom.
	 */
	private String provideFileForExport(ExportNotesParameter param) {
		String path = null;

		if (ContextHolder.getContext().isDesktop()) {
			if (getNativeDialog() == null) {
				throw new ActionServiceException("No native dialog service found");
			}

			final NativeFileDialogConfig config = createConfig();

			final String[] paths = getNativeDialog().open(config);

			if (paths != null && paths.length != 0) {
				path = paths[0];
			}
		} else {
			path = param.getExportPath();
		}

		if (StringUtils.isNotEmpty(path)) {
			return buildFilePath(path);
		}

		throw new ActionServiceException("Null parameter for path of fileForExportNotes.");
	}

	private synchronized void setNativeDialog(NativeFileDialogService nativeDialog) {
		_nativeDialog = nativeDialog;
	}

	private synchronized void setReportService(ReportService reportService) {
		_reportService = reportService;
	}

	/**
	 * Writes the path into the application-level configuration and persists it through the
	 * holder's update call.
	 */
	private void storeSelectedPath(String path) {
		final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		final ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

		projectPathsConfigurationItem.setExportNotesDirPath(path);

		currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
	}

	protected void addNativeFileDialogService(NativeFileDialogService service) {
		setNativeDialog(service);
	}

	protected void addReportService(ReportService reportService) {
		setReportService(reportService);
	}

	/**
	 * Rejects an empty docId or one that the registry does not know.
	 */
	protected void checkParameter(Object parameter) throws ActionServiceException {
		final ExportNotesParameter param = (ExportNotesParameter) parameter;

		final String docId = param.getDocId();

		if (StringUtils.isEmpty(docId)) {
			throw new ActionServiceException("Empty docId");
		}

		final XliffDocumentHolder container = getXliffRegistry().getDocument(docId);

		if (container == null) {
			throw new ActionServiceException(String.format("Bad docId %s", docId));
		}
	}

	/**
	 * The path is chosen before the monitor starts, so a cancelled dialog throws before any
	 * progress is reported.
	 */
	protected void longProcess(final ProgressActionData data) throws ActionServiceException {
		final ExportNotesParameter param = (ExportNotesParameter) data.getActionParam();

		final String pathForExport = provideFileForExport(param);

		final ProcessMonitor monitor = createDefaultProcessMonitor(data);

		notifyStart(data);

		boolean successfullyExported = false;

		final List<Bilingment> listOfDocuments = prepareDocumentForExportNotes(param);

		final SegmentNotesStatistics stats = getReportService().createExportSegmentNotesReport(listOfDocuments,
				pathForExport);

		successfullyExported = isExportNotesSuccessfullyFinished(stats);

		// The exception attached is the report-wide one, which is null when only a single file
		// failed.
		if (!successfullyExported) {
			throw new ActionServiceException(COULD_NOT_CREATE_NOTES_REPORT_FOR_ALL_FILES_VIEWABLE, stats.getException(),
					true);
		}

		// Reached only on success, so openDialog here always shows the info message.
		monitor.finished();

		openDialog(successfullyExported, data);
	}

	/**
	 * Clears the field only if the service being removed is the one currently held.
	 */
	protected void removeNativeFileDialogService(NativeFileDialogService service) {
		if (service.equals(getNativeDialog())) {
			setNativeDialog(null);
		}
	}

	/**
	 * Same identity check for the report service.
	 */
	protected void removeReportService(ReportService reportService) {
		if (reportService.equals(getReportService())) {
			setReportService(null);
		}
	}
}
