/*
 * Recalculates the stored translation statistics of a chosen set of ML projects, or of every valid
 * one when no ids are given. longProcess first refuses to run if the currently opened ML project
 * is in that set. Otherwise it walks each ML project's BL projects, and for each BL project it
 * opens the XLIFF documents, runs leveraging with word counting, reopens the documents, computes
 * per-document statistics into the XLIFF descriptors and saves the configuration item. The three
 * services are plugged in through the add/remove methods and read through synchronized accessors,
 * and longProcess relies on all three being present. Abort is checked between ML projects, BL
 * projects and documents, and failures are gathered by project name into one warning.
 */
package org.brarimex.editor.project.desktop.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceException;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceProvider;
import org.brarimex.editor.project.statistics.LastSavedDateUpdater;
import org.brarimex.editor.webserver.services.ActionService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.foundation3.xliff.model.XliffMissingElementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action is responsible for recalculating the translation statistics of
 * multiple ML projects.
 *
 * @see AbstractWuiAction
 * @see ActionService
 * @see TranslationStatisticsServiceProvider
 */
public class RecalculateMultipleProjectsTranslationAction extends
											AbstractWuiAction
										implements
											ActionService,
											TranslationStatisticsServiceProvider {

	/**
	 * Used to log skipped missing XLIFF files and the exception behind each failed ML project.
	 */
	private static final Logger LOG = LoggerFactory
			.getLogger(RecalculateMultipleProjectsTranslationAction.class);

	/**
	 * Label passed to the monitor when recalculation starts.
	 */
	private static final String RECALCULATING_VIEWABLE = Messages
			.getString("RecalculateMultipleProjectsTranslationAction.1"); //$NON-NLS-1$
	/**
	 * Error text shown when the opened ML project is among those requested.
	 */
	protected static final String CLOSE_OPENED_PROJECT_VIEWABLE = Messages
			.getString("RecalculateMultipleProjectsTranslationAction.0"); //$NON-NLS-1$
	/**
	 * Warning prefix to which the comma-joined names of failed ML projects are appended.
	 */
	protected static final String INVALID_PROJECT_RECALCULATE_NOT_PERFORMED_VIEWABLE = Messages
			.getString("RecalculateMultipleProjectsTranslationAction.2"); //$NON-NLS-1$

	/**
	 * These service fields are read and written only through synchronized accessors, so a service
	 * set or cleared on another thread is seen by longProcess.
	 */
	private AnalyzerLeverageService _analyzerLeverageService;
	private final LastSavedDateUpdater _lastSavedDateUpdater;
	private TranslationStatisticsService _translationStatisticsService;
	private XliffFileOpenerService _xliffFileOpenerService;

	public RecalculateMultipleProjectsTranslationAction() {
		this(null);
	}

	/**
	 * A null updater falls back to a new default one, so _lastSavedDateUpdater is never null.
	 */
	protected RecalculateMultipleProjectsTranslationAction(
			LastSavedDateUpdater lastSavedDateUpdater) {
		_lastSavedDateUpdater = (lastSavedDateUpdater == null ? new LastSavedDateUpdater()
				: lastSavedDateUpdater);
	}

	@Override
	public Class<?> getParameterClass() {
		// Tells the base action which parameter type to expect; longProcess relies on this when it
		// casts the action parameter.
		return RecalculateMultipleProjectsTranslationParameter.class;
	}

	@Override
	public synchronized TranslationStatisticsService getTranslationStatisticsService() {
		return _translationStatisticsService;
	}

	private synchronized AnalyzerLeverageService getAnalyzerLeverageService() {
		return _analyzerLeverageService;
	}

	private LastSavedDateUpdater getLastSavedDateUpdater() {
		return _lastSavedDateUpdater;
	}

	/**
	 * An empty array means all valid ML projects: {} gives the id of every VALID project, while
	 * {"a","b"} gives a fixed-size list of just those two ids.
	 */
	private List<String> getMlProjectIdsForRecalculate(String[] mlProjectIds) {
		return mlProjectIds.length == 0 ? getValidMlProjectIds() : Arrays
				.asList(mlProjectIds);
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Opens each valid XLIFF descriptor's file as an uninitialized document keyed by its XLIFF id.
	 * Files missing on disk are logged and left out, so the map can hold fewer entries than there
	 * are descriptors.
	 */
	private Map<String, Bilingment> getUninitializedBilingments(
			BlProject blProject) {

		XliffFilesProjectConfigurationItem xliffFilesItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
		Collection<XliffDocumentDescriptor> xliffDocumentDescriptors = xliffFilesItem
				.getValidXliffDescs();

		Map<String, Bilingment> documents = new HashMap<String, Bilingment>();

		for (XliffDocumentDescriptor xliffDocumentDescriptor : xliffDocumentDescriptors) {
			String absoluteXliffPath = xliffDocumentDescriptor
					.getAbsoluteXliffPath(blProject);

			if (new File(absoluteXliffPath).exists()) {
				Bilingment document = getXliffFileOpenerService()
						.openUninitializedDocument(absoluteXliffPath);
				documents.put(xliffDocumentDescriptor.getXliffId(), document);
			} else {
				LOG.info(String.format("File on path \" %s \" doesn't exists.", //$NON-NLS-1$
						absoluteXliffPath));
			}
		}
		return documents;
	}

	private List<String> getValidMlProjectIds() {
		List<MlProject> validMlProjects = getProjectManager().getMlProjects(
				MlProjectsValidity.VALID);
		// Stream.toList returns an unmodifiable list.
		return validMlProjects.stream()
				.map(validMlProj -> validMlProj.getProjectId())
				.toList();
	}

	private synchronized XliffFileOpenerService getXliffFileOpenerService() {
		return _xliffFileOpenerService;
	}

	private boolean isOpenedProjectInList(List<String> mlProjectIds) {
		MlProject openedProject = getProjectManager().getOpenedMlProject();
		// With no ML project open, nothing can clash and the check yields false.
		return openedProject == null ? false : mlProjectIds.contains(openedProject.getProjectId());
	}

	/**
	 * The documents are copied into a new list, and both word counting and TXLF updating are
	 * switched on for the leverage run.
	 */
	private AnalyzerLeveragerServiceConfiguration provideLeverageConfiguration(
			Collection<Bilingment> documents, BlProject blProject) {

		List<Bilingment> bilingments = new ArrayList<Bilingment>(documents);

		AnalyzerLeveragerServiceConfiguration config = new AnalyzerLeveragerServiceConfiguration();
		config.setDocuments(bilingments);
		config.setSource(blProject.getSourceLanguage());
		config.setTarget(blProject.getTargetLanguage());
		config.setBlProject(blProject);
		config.setWordcounting(true);
		config.setUpdateTxlf(true);

		return config;
	}

	private void recalculateBlProjectTranslationStatistics(
			BlProject blProject, ProcessMonitor monitor) {

		XliffFilesProjectConfigurationItem xliffFilesItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

		// Weights for opening, leveraging and statistics, summing to 100, so statistics get the
		// largest share of this BL project's progress.
		double[] progresses = { 5.0D, 25.0D, 70.0D };
		ProcessMonitor[] subMonitors = monitor
				.createNonLinearSubMonitors(progresses);

		// Opening uninitialized documents.
		Map<String, Bilingment> documents = getUninitializedBilingments(blProject);

		// All documents are opened at once, so the opening phase completes in one step.
		subMonitors[0].donePerc(100D);

		// Leveraging.
		AnalyzerLeveragerServiceConfiguration leverageConfiguration = provideLeverageConfiguration(
				documents.values(), blProject);
		getAnalyzerLeverageService().leverage(leverageConfiguration);

		subMonitors[1].donePerc(100D);

		// Recalculating statistics.

		// Re-creating documents.
		documents = getUninitializedBilingments(blProject);

		// Stays false when the map is empty or abort comes before the first document; then neither
		// dates nor the configuration item are written.
		boolean updateItem = false;

		Set<Map.Entry<String, Bilingment>> docEntries = documents.entrySet();
		// One unit per document: with 4 documents, each one advances a quarter of the 70 share.
		subMonitors[2].setRemainingUnits(docEntries.size());

		for (Map.Entry<String, Bilingment> docEntry : docEntries) {

			// When aborted, the documents are disposed and the loop stops.
			if (monitor.isNotAborted()) {
				Bilingment document = docEntry.getValue();

				// The unit is counted before calculating, so a failing document still advances the
				// progress.
				subMonitors[2].doneUnits(1);
				TranslationStatistics statisticsUpdate = null;
				// A statistics exception leaves this method after the document is disposed and
				// propagates to longProcess, skipping the save step below for this BL project.
				try {
					statisticsUpdate = getTranslationStatisticsService()
							.calculateTranslationStatistics(document);
				} finally {
					// Dispose also when exception is thrown.
					document.dispose(true);
				}
				XliffDocumentDescriptor xliffDescriptor = xliffFilesItem
						.getXliffDescriptorById(docEntry.getKey());
				// Writes into the descriptor held by xliffFilesItem; it only reaches disk through
				// updateProjectConfigurationItem below.
				xliffDescriptor.updateTranslationStatistics(statisticsUpdate);
				updateItem = true;
			} else {
				// On abort every document in the map is disposed, including ones already disposed
				// above. Statistics written for earlier entries stay in xliffFilesItem and are
				// still saved because updateItem is already true.
				for (Bilingment document : documents.values()) {
					document.dispose(true);
				}
				break;
			}
		}

		if (updateItem) {
			// Passes every key in the map, including documents not reached before an abort.
			getLastSavedDateUpdater().updateXliffsDate(blProject,
					new ArrayList<String>(documents.keySet()));
			blProject.updateProjectConfigurationItem(xliffFilesItem);
		}
	}

	private void recalculateMlProjectTranslationStatistics(MlProject mlProject,
			ProcessMonitor monitor) {
		// Each finished BL project adds one unit to this ML project's monitor, and abort is
		// checked before each one.
		List<BlProject> blProjects = mlProject.getBlProjects();
		for (BlProject blProject : blProjects) {
			// Stops the recalculation when the process is cancelled.
			if (monitor.isNotAborted()) {
				recalculateBlProjectTranslationStatistics(blProject, monitor);
				monitor.doneUnits(1);
			} else {
				break;
			}
		}
	}

	private synchronized void setAnalyzerLeverageService(
			AnalyzerLeverageService analyzerLeverageService) {
		_analyzerLeverageService = analyzerLeverageService;
	}

	private synchronized void setTranslationStatisticsService(
			TranslationStatisticsService translationStatisticsService) {
		_translationStatisticsService = translationStatisticsService;
	}

	private synchronized void setXliffFileOpenerService(
			XliffFileOpenerService xliffFileOpenerService) {
		_xliffFileOpenerService = xliffFileOpenerService;
	}

	/**
	 * Sets the {@link AnalyzerLeverageService} to be used.
	 * 
	 * @param analyzerLeverageService
	 *            the {@link AnalyzerLeverageService}
	 */
	protected void addAnalyzerLeverageService(
			AnalyzerLeverageService analyzerLeverageService) {
		setAnalyzerLeverageService(analyzerLeverageService);
	}

	/**
	 * Sets the {@link TranslationStatisticsService} to be used.
	 * 
	 * @param translationStatisticsService
	 *            the {@link TranslationStatisticsService}
	 */
	protected void addTranslationStatisticsService(
			TranslationStatisticsService translationStatisticsService) {
		setTranslationStatisticsService(translationStatisticsService);
	}

	/**
	 * Sets the {@link XliffFileOpenerService} to be used.
	 * 
	 * @param xliffFileOpenerService
	 *            the {@link XliffFileOpenerService}
	 */
	protected void addXliffFileOpenerService(
			XliffFileOpenerService xliffFileOpenerService) {
		setXliffFileOpenerService(xliffFileOpenerService);
	}

	/**
	 * Default implementation does not check {@code parameter}.
	 * 
	 * @param parameter
	 *            the parameter
	 */
	@Override
	protected void checkParameter(Object parameter)
			throws ActionServiceException {
		// DO NOTHING.
	}

	/**
	 * Performs the actual work.
	 * 
	 * @throws ActionServiceException
	 *             if an unexpected error occurs while performing the action
	 */
	@Override
	protected void longProcess(ProgressActionData progressActionData)
			throws ActionServiceException {

		// Cast matches the class returned by getParameterClass.
		RecalculateMultipleProjectsTranslationParameter parameter = (RecalculateMultipleProjectsTranslationParameter) progressActionData
				.getActionParam();

		List<String> mlProjectIds = getMlProjectIdsForRecalculate(parameter
				.getMlProjectIds());

		// If the opened project is in the list, nothing is recalculated and only an error dialog
		// is shown.
		if (isOpenedProjectInList(mlProjectIds) == false) {

			ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
			notifyStart(progressActionData);
			monitor.started(RECALCULATING_VIEWABLE);

			// One linear sub-monitor per ML project, picked by index i in the loop below.
			ProcessMonitor[] subMonitors = monitor
					.createLinearSubMonitors(mlProjectIds.size());

			// Collection for collecting names of ML projects that have invalid
			// bilingments which prevents application from recalculating
			// translation statistics.
			List<String> problematicProjectsNames = new ArrayList<String>();

			int i = 0;
			// i only advances when a project is processed, so an abort break leaves the remaining
			// sub-monitors untouched.
			for (String mlProjectId : mlProjectIds) {

				// Stops the recalculation when the process is cancelled.
				if (monitor.isAborted()) {
					break;
				}

				MlProject mlProject = getProjectManager().getMlProject(
						mlProjectId);
				// A failure ends this ML project at the failing BL project, whose results are not
				// saved, while BL projects already done keep theirs. The name is recorded and the
				// loop moves on to the next ML project.
				try {
					recalculateMlProjectTranslationStatistics(mlProject,
							subMonitors[i++]);
				} catch (TranslationStatisticsServiceException
						| XliffMissingElementException e) {

					LOG.error(e.getLocalizedMessage(), e);
					problematicProjectsNames.add(mlProject.getProjectName());
				}

			}

			// The monitor is marked finished only when no project failed, which includes runs
			// stopped by abort.
			if (problematicProjectsNames.isEmpty()) {
				monitor.finished();

			} else {
				// For failed projects "A" and "B" this yields "A,B", appended to the warning
				// prefix.
				String formatedProjectNames = StringUtils.join(
						problematicProjectsNames, ",");
				displaySimpleMessage(progressActionData,
						WuiMessageDialogParam.DialogType.WARNING,
						WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
						INVALID_PROJECT_RECALCULATE_NOT_PERFORMED_VIEWABLE
								+ formatedProjectNames);
			}

			// Get HomeGrid and update it.
			HomeGrid homeGrid = getWuiElementHolder().getElement(
					HomeGrid.class);
			// The grid is refreshed with all ML projects, valid or not, after both the success and
			// the warning paths.
			homeGrid.updateGrid(getProjectManager().getMlProjects(
					MlProjectsValidity.ALL));

			// Update HomeGrid to those working in GUI.
			createState(homeGrid);

		} else {
			displaySimpleMessage(progressActionData,
					WuiMessageDialogParam.DialogType.ERROR,
					WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
					CLOSE_OPENED_PROJECT_VIEWABLE);
		}

	}

	/**
	 * Removes the {@link AnalyzerLeverageService} if it matches the existing
	 * one.
	 * 
	 * @param analyzerLeverageService
	 *            the {@link AnalyzerLeverageService}
	 */
	protected void removeAnalyzerLeverageService(
			AnalyzerLeverageService analyzerLeverageService) {
		// Clears the field only when the given service is the current one, so removing an older
		// service leaves a newer one in place.
		if (analyzerLeverageService.equals(getAnalyzerLeverageService())) {
			setAnalyzerLeverageService(null);
		}
	}

	/**
	 * Removes the {@link TranslationStatisticsService} if it matches the
	 * existing one.
	 * 
	 * @param translationStatisticsService
	 *            the {@link TranslationStatisticsService}
	 */
	protected void removeTranslationStatisticsService(
			TranslationStatisticsService translationStatisticsService) {
		// Same match-then-clear rule as the leverage service.
		if (translationStatisticsService
				.equals(getTranslationStatisticsService())) {
			setTranslationStatisticsService(null);
		}
	}

	/**
	 * Removes the {@link XliffFileOpenerService} if it matches the existing
	 * one.
	 * 
	 * @param xliffFileOpenerService
	 *            the {@link XliffFileOpenerService}
	 */
	protected void removeXliffFileOpenerService(
			XliffFileOpenerService xliffFileOpenerService) {
		// Same match-then-clear rule as the leverage service.
		if (xliffFileOpenerService.equals(getXliffFileOpenerService())) {
			setXliffFileOpenerService(null);
		}
	}
}
