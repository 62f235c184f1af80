/*
 * Fills the segment changes dialog as a long-running project action. checkParameter first requires
 * dialog init data and an existing MlProject. longProcess then opens the dialog and gathers the
 * phases of every valid XLIFF document in each of the project's BL projects. It stops if the
 * monitor was aborted; otherwise it builds a key/value map from the project's saved
 * SegmentChangesDescriptor, the application options and the paths, and updates the dialog with it.
 * Four services are set through add methods and cleared through remove methods, all reached via
 * synchronized accessors.
 */
package org.brarimex.editor.project.actions.files;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.BilingmentPhase;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.layout.services.ApplicationOptionsService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptor;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptorDifferenceHighlightOption;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.services.ui.converter.ProjectUIConverterService;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;

public class LoadSegmentChangesDialogAction extends AbstractProjectAction {

	/**
	 * Keys of the dialog content map passed to atomicUpdateDialog. Several differ from their
	 * constant names: INCLUDE_ALL_PHASES_BEFORE is includeOlderPhases and SHOW_EDIT_DISTANCE is
	 * showEditDistance. The key text, not the constant name, is what the dialog data carries.
	 */
	private static final String DIFF_HIGHLIGHT_OPTION = "diffHighlightOption";
	protected static final String ENABLE_DIFF_HIGHLIGHT = "enableDiffHighlight";
	protected static final String FILTER_PER_PHASES = "filterPerPhases";
	protected static final String INCLUDE_ALL_PHASES_BEFORE = "includeOlderPhases";
	protected static final String INCLUDE_STATE_ONLY_CHANGES = "includeStateOnlyChanges";
	protected static final String ML_PROJECT_FOR_SPECIFIED_ML_PROJECT_ID_S_IS_NULL = "MlProject for specified mlProjectId (%s) is null";
	protected static final String NULL_INIT_DIALOG_DATA_PARAMETER = "null initDialogData parameter";
	protected static final String OPEN_REPORT_AFTER_EXPORT = "openReport";
	protected static final String PHASE_NAMES = "phaseNames";
	protected static final String PROCESS_NAMES = "processNames";
	protected static final String REPORT_LOCATION = "reportLocation";
	protected static final String REPORT_NAME = "reportName";
	/**
	 * Filled with the project name and the formatted current time. For project Alpha and a
	 * formatted time T, the report name is Alpha_SegmentChangesReport_T.
	 */
	protected static final String SEGMENT_CHANGES_REPORT_FILENAME = "%s_SegmentChangesReport_%s";
	protected static final String SHOW_ALL_SEGMENTS = "showAllSegments";
	protected static final String SHOW_COMMENTS = "showComments";
	protected static final String SHOW_EDIT_DISTANCE = "showEditDistance";
	protected static final String SHOW_LATEST_REVISION = "showLatestRevision";
	protected static final String SHOW_NOTES = "showNotes";
	protected static final String SHOW_RATINGS = "showRatings";
	protected static final String SHOW_REPORT_SETTINGS = "showReportSettings";
	protected static final String SHOW_SEGMENT_STATE = "showSegmentState";
	protected static final String UNABLE_TO_DETERMINE_APPLICATION_TYPE = "Unable to determine application type";

	/**
	 * Services set by the add methods and cleared by the remove methods; each stays null until its
	 * add method runs.
	 */
	private ApplicationOptionsService _applicationOptionsService;

	private ProjectUIConverterService _projectUIConverterService;

	private XliffFileOpenerService _xliffFileOpenerService;

	private XliffRegistryService _xliffRegistryService;

	@Override
	public Class<?> getParameterClass() {
		return LoadSegmentChangesDialogActionParameter.class;
	}

	/**
	 * Fails with the project id in the message when the project manager returns no MlProject.
	 * longProcess looks the project up again and relies on this check having passed.
	 */
	private void checkMlProjectId(LoadSegmentChangesDialogActionParameter parameters) {
		String mlProjectId = parameters.getMlProjectId();
		MlProject mlProject = getProjectManager().getMlProject(mlProjectId);
		if (mlProject == null) {
			throw new ActionServiceException(String.format(ML_PROJECT_FOR_SPECIFIED_ML_PROJECT_ID_S_IS_NULL,
					mlProjectId));
		}
	}

	/**
	 * Returns null when the descriptor holds no option, so the dialog entry is then present with a
	 * null value. Otherwise the option is mapped to its UI type, and that type's string value is
	 * used.
	 */
	private String convertDiffHighlightToString(SegmentChangesDescriptor segmentChangesDescriptor) {

		SegmentChangesDescriptorDifferenceHighlightOption diffOption = segmentChangesDescriptor
				.getDiffHighlightOpiton();
		String diffOptionString = null;
		if (diffOption != null) {
			SegmentChangesDiffHighlightUIType diffUItype = SegmentChangesDiffHighlightUITypeUtils
					.convertToSegmentChangesDiffHighlightUIType(diffOption);
			diffOptionString = diffUItype.getValue();
		}
		return diffOptionString;
	}

	/**
	 * The synchronized getters and setters share the instance lock, so a service swapped by add or
	 * remove on one thread is seen by an action running on another.
	 */
	private synchronized ApplicationOptionsService getApplicationOptionsService() {
		return _applicationOptionsService;
	}

	/**
	 * Taken from the current application configuration, not from the MlProject; only the report
	 * location comes from it.
	 */
	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		return currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	private synchronized ProjectUIConverterService getProjectUIConverterService() {
		return _projectUIConverterService;
	}

	private synchronized XliffFileOpenerService getXliffFileOpenerService() {
		return _xliffFileOpenerService;
	}

	private synchronized XliffRegistryService getXliffRegistryService() {
		return _xliffRegistryService;
	}

	/**
	 * Entries are added on top of the file grid data that the converter service inserts. The keys
	 * for the diff option and for the report settings are left out entirely when their switch is
	 * off, rather than set to null.
	 */
	private Map<String, Object> prepareDialogContentData(MlProject openedMlProject, List<BilingmentPhase> phases,
			SegmentChangesDescriptor segmentChangesDescriptor) {

		Map<String, Object> dialogContent = new HashMap<>();

		Set<String> phaseNames = preparePhaseNames(phases);
		Set<String> processNames = prepareProcessNames(phases);

		getProjectUIConverterService().insertFileGridDataIntoMap(dialogContent, openedMlProject);
		dialogContent.put(SHOW_NOTES, segmentChangesDescriptor.isShowNotes());
		dialogContent.put(SHOW_COMMENTS, segmentChangesDescriptor.isShowComments());
		dialogContent.put(SHOW_RATINGS, segmentChangesDescriptor.isShowRatings());
		dialogContent.put(SHOW_EDIT_DISTANCE, segmentChangesDescriptor.isShowEditDistance());
		dialogContent.put(SHOW_SEGMENT_STATE, segmentChangesDescriptor.isShowSegmentState());
		dialogContent.put(ENABLE_DIFF_HIGHLIGHT, segmentChangesDescriptor.isEnableDiffHighlight());
		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
			dialogContent.put(DIFF_HIGHLIGHT_OPTION, convertDiffHighlightToString(segmentChangesDescriptor));
		}
		dialogContent.put(SHOW_LATEST_REVISION, segmentChangesDescriptor.isShowLatestRevision());
		dialogContent.put(SHOW_ALL_SEGMENTS, segmentChangesDescriptor.isShowAllSegments());
		// Always true, whatever the descriptor holds.
		dialogContent.put(FILTER_PER_PHASES, Boolean.TRUE);
		dialogContent.put(PHASE_NAMES, phaseNames);
		dialogContent.put(PROCESS_NAMES, processNames);
		dialogContent.put(INCLUDE_ALL_PHASES_BEFORE, segmentChangesDescriptor.isIncludeAllPhasesBefore());
		dialogContent.put(INCLUDE_STATE_ONLY_CHANGES, segmentChangesDescriptor.isIncludeStateOnlyChanges());
		// When false, the map carries no report location, name or open flag, only
		// showReportSettings set to false.
		boolean showReportSettings = getApplicationOptionsService().showReportSettingsInProjTranscheckDialog();
		dialogContent.put(SHOW_REPORT_SETTINGS, showReportSettings);
		if (showReportSettings) {
			dialogContent.put(REPORT_LOCATION, getProjectPathsConfigurationItem().getProjExportSegmentChangesDirPath());
			dialogContent.put(REPORT_NAME, prepareReportName(openedMlProject));
			dialogContent.put(OPEN_REPORT_AFTER_EXPORT, segmentChangesDescriptor.isOpenReport());
		}

		return dialogContent;
	}

	/**
	 * Insertion-ordered sets drop repeats and keep the first-seen order. Phases A in process p1, B
	 * in p1 and A in p2 give the names {A, B} and the processes {p1, p2}.
	 */
	private Set<String> preparePhaseNames(List<BilingmentPhase> phases) {
		Set<String> phaseNames = new LinkedHashSet<>();
		phases.forEach(phase -> phaseNames.add(phase.getName()));
		return phaseNames;
	}

	private Set<String> prepareProcessNames(List<BilingmentPhase> phases) {
		Set<String> processNames = new LinkedHashSet<>();
		phases.forEach(phase -> processNames.add(phase.getProcess()));
		return processNames;

	}

	/**
	 * Uses the time of this call, so each load of the dialog proposes a new name.
	 */
	private String prepareReportName(MlProject openedMlProject) {
		return String.format(SEGMENT_CHANGES_REPORT_FILENAME, openedMlProject.getProjectName(),
				DateUtils.getReportFilenameDateTimeFormat().format(new Date()));
	}

	/**
	 * Concatenates the phases of all BL projects without removing repeats; the name sets built
	 * later do that.
	 */
	private List<BilingmentPhase> provideDocumentsPhases(List<BlProject> blProjects) {
		List<BilingmentPhase> phases = new ArrayList<BilingmentPhase>();
		for (BlProject blProject : blProjects) {

			List<BilingmentPhase> documentPhases = provideDocumentsPhasesPerBlProject(blProject);
			phases.addAll(documentPhases);
		}
		return phases;
	}

	/**
	 * Collects the phases of all valid documents of the project; documents not
	 * already open are opened temporarily and disposed afterwards.
	 */
	private List<BilingmentPhase> provideDocumentsPhasesPerBlProject(BlProject blProject) {
		List<BilingmentPhase> documentsPhases = new ArrayList<>();

		XliffFilesProjectConfigurationItem xliffFilesItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
		Collection<XliffDocumentDescriptor> xliffDocumentDescriptors = xliffFilesItem.getValidXliffDescs();
		for (XliffDocumentDescriptor xliffDocumentDescriptor : xliffDocumentDescriptors) {
			String absoluteXliffPath = xliffDocumentDescriptor.getAbsoluteXliffPath(blProject);
			// Documents already registered are read from the registry and left open; the others
			// are opened uninitialized just to read their phases.
			boolean isDocumentOpened = getXliffRegistryService().isRegistered(absoluteXliffPath);
			if (isDocumentOpened) {
				Bilingment document = getXliffRegistryService().getBilingment(absoluteXliffPath);
				documentsPhases.addAll(document.getPhases(0));
			} else {
				Bilingment document = getXliffFileOpenerService().openUninitializedDocument(absoluteXliffPath);
				documentsPhases.addAll(document.getPhases(0));
				// Called only after the phases were added to the result, and only for documents
				// this method opened itself.
				document.dispose(true);
			}

		}
		return documentsPhases;
	}

	private synchronized void setApplicationOptionsService(ApplicationOptionsService applicationOptionsService) {
		_applicationOptionsService = applicationOptionsService;
	}

	private synchronized void setProjectUIConverterService(ProjectUIConverterService projectUIConverterService) {
		_projectUIConverterService = projectUIConverterService;
	}

	private synchronized void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
		_xliffFileOpenerService = xliffFileOpenerService;
	}

	private synchronized void setXliffRegistryService(XliffRegistryService xliffRegistryService) {
		_xliffRegistryService = xliffRegistryService;
	}

	/**
	 * Binding methods: add replaces the current service, while remove clears it only when the
	 * given instance equals the current one. Removing an older instance after a newer one was
	 * added therefore keeps the newer one.
	 */
	protected void addApplicationOptionsService(ApplicationOptionsService service) {
		setApplicationOptionsService(service);
	}

	protected void addProjectUIConverterService(ProjectUIConverterService service) {
		setProjectUIConverterService(service);
	}

	protected void addXliffFileOpenerService(XliffFileOpenerService service) {
		setXliffFileOpenerService(service);
	}

	protected void addXliffRegistryService(XliffRegistryService xliffRegistryService) {
		setXliffRegistryService(xliffRegistryService);
	}

	/**
	 * Checks run in order, init data first and then the project id, so a request lacking both
	 * reports the missing init data.
	 */
	@Override
	protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {
		LoadSegmentChangesDialogActionParameter param = (LoadSegmentChangesDialogActionParameter) parameter;
		if (param.getInitDialogData() == null) {
			throw new ActionServiceException(NULL_INIT_DIALOG_DATA_PARAMETER);
		}

		checkMlProjectId(param);
	}

	@Override
	protected ProjectManagerService getProjectManager() {
		// Resolved from the global context on every call instead of being held in a field.
		return ContextHolder.getContext().getProjectManager();
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		LoadSegmentChangesDialogActionParameter param = (LoadSegmentChangesDialogActionParameter) progressActionData
				.getActionParam();
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		// The dialog is opened before any document is read, so it is visible while the phases are
		// collected.
		atomicOpenDialog(dialog, param.getInitDialogData());

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);
		MlProject openedMlProject = getProjectManager().getMlProject(param.getMlProjectId());

		// Get all Bl projects and the phases of their documents
		List<BlProject> blProjects = openedMlProject.getBlProjects();
		List<BilingmentPhase> phases = provideDocumentsPhases(blProjects);

		// Check if monitor is aborted
		if (monitor.isAborted()) {
			// Cancellation is checked only once, after all phases are collected. On abort, the
			// dialog opened above is closed before the cancellation exception ends the action.
			atomicCloseDialog(dialog, param.getInitDialogData().getDialogId());
			throw new ProcessCancelledException();
		}

		monitor.finished();
		// The saved selections of this MlProject supply the descriptor that sets the dialog's
		// initial options.
		UserSelectionsConfigurationItem userSelectionsItem = openedMlProject
				.getProjectConfigurationItem(UserSelectionsConfigurationItem.class);
		Map<String, Object> dialogContentData = prepareDialogContentData(openedMlProject, phases,
				userSelectionsItem.getSegmentChangesDescriptor());
		// Sends the built map to the dialog opened at the start, identified by the same init data.
		atomicUpdateDialog(dialog, dialogContentData, param.getInitDialogData());
	}

	protected void removeApplicationOptionsService(ApplicationOptionsService service) {
		if (service.equals(getApplicationOptionsService())) {
			setApplicationOptionsService(null);
		}
	}

	protected void removeProjectUIConverterService(ProjectUIConverterService service) {
		if (service.equals(getProjectUIConverterService())) {
			setProjectUIConverterService(null);
		}
	}

	protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
		if (service.equals(getXliffFileOpenerService())) {
			setXliffFileOpenerService(null);
		}
	}

	protected void removeXliffRegistryService(XliffRegistryService xliffRegistryService) {
		if (xliffRegistryService.equals(getXliffRegistryService())) {
			setXliffRegistryService(null);
		}
	}
}
