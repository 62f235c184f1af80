/*
 * Keeps the segment-changes element's pending file changes, phase selection, display options and
 * report settings in a per-element context, and turns them into a keyed state map for the web UI.
 * Every public getter and setter delegates to the QtSegmentChangesContext fetched through
 * provideContext, so the element itself stores no option values. createState always sends the
 * phase and process names. It adds each file list only when that list is non-null, and sends the
 * display and report settings only while the clear-all flag is set. postProcessReading then nulls
 * the file lists and lowers the flag, so those parts reappear only after their setters run again.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.bilingment.model.BilingmentPhase;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtSegmentChangesFileWuiDataHandler;
import org.brarimex.editor.wui.elements.QtSegmentChangesElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtSegmentChangesElementImpl extends ComplexCacheableElement implements QtSegmentChangesElement {

	/**
	 * State key written with Boolean.TRUE only while the clear-all flag is set; when the flag is
	 * off the key is absent rather than false.
	 */
	private static final String CLEAR_ALL = "clearAll";

	private static final String ELEMENT_NAME = "qtSegmentChangesElement";

	/**
	 * Key for the converted added-file list; it is present only when the added list is non-null,
	 * and an empty list is still sent.
	 */
	private static final String FILES_TO_ADD = "filesToAdd";

	/**
	 * Key for the removed-file names; present only when that list is non-null.
	 */
	private static final String FILES_TO_REMOVE = "filesToRemove";

	/**
	 * Key of the nested map built by packSegmentChangesOptions, which createState always includes,
	 * even when the map holds only the phase and process name sets.
	 */
	private static final String SEGMENT_CHANGES_OPTIONS = "segmentChangesOptions";

	// SegmentChangesOptions
	protected static final String DIFF_HIGHLIGHT_OPTION = "diffHighlightOption";

	protected static final String ENABLE_DIFF_HIGHLIGHT = "enableDiffHighlight";

	protected static final String FILTER_PER_PHASES = "filterPerPhases";

	/**
	 * The key text differs from the constant's name: the state carries includeOlderPhases.
	 */
	protected static final String INCLUDE_ALL_PHASES_BEFORE = "includeOlderPhases";

	protected static final String INCLUDE_STATE_ONLY_CHANGES = "includeStateOnlyChanges";

	protected static final String OPEN_REPORT_AFTER_EXPORT = "openReport";

	protected static final String PHASE_NAMES = "phaseNames";

	protected static final String PROCESS_NAMES = "processNames";

	/**
	 * The four report keys below are written by createState into the top-level state map, not into
	 * the nested options map, even though they are grouped here.
	 */
	protected static final String REPORT_LOCATION = "reportLocation";

	protected static final String REPORT_LOCATION_OPTION = "reportLocationOption";

	protected static final String REPORT_NAME_PREFIX = "reportNamePrefix";

	protected static final String SHOW_ALL_SEGMENTS = "showAllSegments";

	protected static final String SHOW_COMMENTS = "showComments";

	protected static final String SHOW_EDIT_DISTANCE = "showEditDistance";

	protected static final String SHOW_LATEST_REVISION = "showLatestRevision";

	protected static final String SHOW_NOTES = "showNotes";

	protected static final String SHOW_RATINGS = "showRatings";

	protected static final String SHOW_REPORT_SETTINGS = "showReportSettings";

	protected static final String SHOW_SEGMENT_STATE = "showSegmentState";

	/**
	 * One handler per element instance; createState uses it only to convert added file structures
	 * before they enter the state.
	 */
	private final QtSegmentChangesFileWuiDataHandler _segmentChangesFileWuiDataHandler = new QtSegmentChangesFileWuiDataHandler();

	@Override
	public List<QtStructure<XmlFileInfo>> getAddedFiles() {
		// Returns whatever list was last set: null on a fresh context and again after
		// postProcessReading.
		return provideRealContext().getAddedFiles();
	}

	public String getDiffHighlightOption() {
		return provideRealContext().getDiffHighlightOption();
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	public List<BilingmentPhase> getPhases() {
		return provideRealContext().getPhases();
	}

	@Override
	public List<String> getRemovedFiles() {
		return provideRealContext().getRemovedFiles();
	}

	@Override
	public String getReportFileLocation() {
		return provideRealContext().getReportFileLocation();
	}

	@Override
	public String getReportLocationOption() {
		return provideRealContext().getReportLocationOption();
	}

	@Override
	public String getReportNamePrefix() {
		return provideRealContext().getReportNamePrefix();
	}

	@Override
	public boolean isClearAllNeeded() {
		// Read twice per createState, once in packSegmentChangesOptions and once for the report
		// block, so both blocks are either sent together or left out together.
		return provideRealContext().isClearAllNeeded();
	}	

	public boolean isEnableDiffHighlight() {
		return provideRealContext().isEnableDiffHighlight();
	}

	public boolean isIncludeAllPhasesBefore() {
		return provideRealContext().isIncludeAllPhasesBefore();
	}

	@Override
	public boolean isIncludeStateOnlyChanges() {
		return provideRealContext().isIncludeStateOnlyChanges();
	}

	public boolean isOpenReport() {
		return provideRealContext().isOpenReport();
	}

	public boolean isShowAllSegments() {
		return provideRealContext().isShowAllSegments();
	}

	public boolean isShowComments() {
		return provideRealContext().isShowComments();
	}

	public boolean isShowEditDistance() {
		return provideRealContext().isShowEditDistance();
	}

	public boolean isShowLatestRevision() {
		return provideRealContext().isShowLatestRevision();
	}

	public boolean isShowNotes() {
		return provideRealContext().isShowNotes();
	}

	public boolean isShowRatings() {
		return provideRealContext().isShowRatings();
	}

	@Override
	public boolean isShowSegmentState() {
		return provideRealContext().isShowSegmentState();
	}	

	@Override
	public void setAddedFiles(List<QtStructure<XmlFileInfo>> files) {
		provideRealContext().setAddedFiles(files);
	}

	/**
	 * Can only raise the flag; lowering it goes through the private boolean overload that
	 * postProcessReading calls.
	 */
	@Override
	public void setClearAllNeeded() {
		provideRealContext().setClearAllNeeded(true);
	}

	@Override
	public void setDiffHighlightOption(String diffHighlightOption) {
		provideRealContext().setDiffHighlightOption(diffHighlightOption);
	}

	@Override
	public void setEnableDiffHighlight(boolean enableDiffHighlight) {
		provideRealContext().setEnableDiffHighlight(enableDiffHighlight);
	}

	@Override
	public void setIncludeAllPhasesBefore(boolean includeAllPhasesBefore) {
		provideRealContext().setIncludeAllPhasesBefore(includeAllPhasesBefore);
	}

	@Override
	public void setIncludeStateOnlyChanges(boolean includeStateOnlyChanges) {
		provideRealContext().setIncludeStateOnlyChanges(includeStateOnlyChanges);
	}

	@Override
	public void setOpenReport(boolean openReport) {
		provideRealContext().setOpenReport(openReport);
	}

	@Override
	public void setPhases(List<BilingmentPhase> phases) {
		provideRealContext().setPhases(phases);
	}

	@Override
	public void setRemovedFiles(List<String> files) {
		provideRealContext().setRemovedFiles(files);
	}

	@Override
	public void setReportFileLocation(String reportFileLocation) {
		provideRealContext().setReportFileLocation(reportFileLocation);
	}

	@Override
	public void setReportLocationOption(String reportLocationOption) {
		provideRealContext().setReportLocationOption(reportLocationOption);
	}

	@Override
	public void setReportNamePrefix(String reportNamePrefix) {
		provideRealContext().setReportNamePrefix(reportNamePrefix);
	}

	@Override
	public void setShowAllSegments(boolean showAllSegments) {
		provideRealContext().setShowAllSegments(showAllSegments);
	}

	@Override
	public void setShowComments(boolean showComments) {
		provideRealContext().setShowComments(showComments);
	}

	@Override
	public void setShowEditDistance(boolean showEditDistance) {
		provideRealContext().setShowEditDistance(showEditDistance);
	}

	@Override
	public void setShowLatestRevision(boolean showLatestRevision) {
		provideRealContext().setShowLatestRevision(showLatestRevision);
	}

	@Override
	public void setShowNotes(boolean showNotes) {
		provideRealContext().setShowNotes(showNotes);
	}

	@Override
	public void setShowRatings(boolean showRatings) {
		provideRealContext().setShowRatings(showRatings);
	}

	@Override
	public void setShowSegmentState(boolean showSegmentState) {
		provideRealContext().setShowSegmentState(showSegmentState);
	}

	private QtSegmentChangesFileWuiDataHandler getSegmentChangesFileWuiDataHandler() {
		return _segmentChangesFileWuiDataHandler;
	}

	/**
	 * Builds the nested options map: phase and process names every time, and the display and
	 * filter settings only while clear-all is set. Example: with the flag off and phases A and B
	 * both in process P, the result is {phaseNames=[A, B], processNames=[P]}; with the flag on,
	 * the boolean options are added alongside them.
	 */
	private Map<String, Object> packSegmentChangesOptions() {
		Map<String, Object> options = new HashMap<>();
		options.put(PHASE_NAMES, preparePhaseNames(getPhases()));
		options.put(PROCESS_NAMES, prepareProcessNames(getPhases()));

		if (isClearAllNeeded()) {
			options.put(SHOW_NOTES, isShowNotes());
			options.put(SHOW_COMMENTS, isShowComments());
			options.put(SHOW_RATINGS, isShowRatings());
			options.put(SHOW_EDIT_DISTANCE, isShowEditDistance());
			options.put(SHOW_SEGMENT_STATE, isShowSegmentState());
			options.put(INCLUDE_STATE_ONLY_CHANGES, isIncludeStateOnlyChanges());
			options.put(ENABLE_DIFF_HIGHLIGHT, isEnableDiffHighlight());
			// diffHighlightOption is sent only when the DIFF_HIGHLIGHT2 switch is on; otherwise
			// its key is absent, while enableDiffHighlight is still sent.
			if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
				options.put(DIFF_HIGHLIGHT_OPTION, getDiffHighlightOption());
			}
			options.put(SHOW_LATEST_REVISION, isShowLatestRevision());
			options.put(SHOW_ALL_SEGMENTS, isShowAllSegments());
			// Always true whenever this block is sent; no setter controls it.
			options.put(FILTER_PER_PHASES, Boolean.TRUE);
			options.put(INCLUDE_ALL_PHASES_BEFORE, isIncludeAllPhasesBefore());
		}

		return options;
	}

	/**
	 * Collects phase names in list order; the LinkedHashSet keeps the first occurrence and drops
	 * repeats, so names A, B, A give [A, B]. A null or empty list yields an empty set, never null.
	 */
	private Set<String> preparePhaseNames(List<BilingmentPhase> phases) {
		Set<String> phaseNames = new LinkedHashSet<>();
		if (CollectionUtils.isNotEmpty(phases)) {
			phases.forEach((BilingmentPhase phase) -> phaseNames.add(phase.getName()));
		}
		return phaseNames;
	}

	/**
	 * Same scheme for process names: phases in processes P, P, Q give [P, Q], so each process
	 * appears once even when several selected phases share it.
	 */
	private Set<String> prepareProcessNames(List<BilingmentPhase> phases) {
		Set<String> processNames = new LinkedHashSet<>();
		if (CollectionUtils.isNotEmpty(phases)) {
			phases.forEach((BilingmentPhase phase) -> processNames.add(phase.getProcess()));
		}

		return processNames;
	}

	/**
	 * Fetches this element's context by class from the base element; every accessor goes through
	 * here, so all values live in the context rather than in fields of the element.
	 */
	private QtSegmentChangesContext provideRealContext() {
		return provideContext(QtSegmentChangesContext.class);
	}

	/**
	 * Kept private so that only this class can lower the flag; the public no-argument setter can
	 * only raise it.
	 */
	private void setClearAllNeeded(boolean clearAllNeeded) {
		provideRealContext().setClearAllNeeded(clearAllNeeded);
	}

	@Override
	protected CacheableElementContext createNewElementContext() {
		// Creates the context type that provideRealContext requests by class, so both must refer
		// to QtSegmentChangesContext.
		return new QtSegmentChangesContext();
	}

	/**
	 * Assembles the state under getElementName. A null file list leaves its key out, while an
	 * empty list is sent as empty. The options map is always present, and the report settings plus
	 * clearAll are added only while the flag is set.
	 */
	@Override
	protected WuiState createState() {
		Map<String, Object> stateMap = new HashMap<>();

		List<QtStructure<XmlFileInfo>> filesToAdd = getAddedFiles();
		if (filesToAdd != null) {
			// Only added files pass through the data handler; removed files are plain strings and
			// go in unchanged.
			stateMap.put(FILES_TO_ADD, getSegmentChangesFileWuiDataHandler().prepareFilesList(filesToAdd));
		}

		List<String> filesToRemove = getRemovedFiles();
		if (filesToRemove != null) {
			stateMap.put(FILES_TO_REMOVE, filesToRemove);
		}

		stateMap.put(SEGMENT_CHANGES_OPTIONS, packSegmentChangesOptions());

		// The report settings travel with the clearAll marker and with the option block inside
		// packSegmentChangesOptions, since all three depend on the same flag.
		if (isClearAllNeeded()) {
			stateMap.put(REPORT_LOCATION, getReportFileLocation());
			stateMap.put(REPORT_NAME_PREFIX, getReportNamePrefix());
			stateMap.put(OPEN_REPORT_AFTER_EXPORT, isOpenReport());
			stateMap.put(REPORT_LOCATION_OPTION, getReportLocationOption());
			stateMap.put(CLEAR_ALL, Boolean.TRUE);
		}

		return new WuiStateImpl(getElementName(), stateMap);
	}

	protected ProjectManagerService getProjectManager() {
		// Looks up the project manager through the global ContextHolder on each call instead of
		// keeping a reference.
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Resets only the one-shot parts: both file lists go to null and clear-all goes to false, so
	 * later createState calls omit them until the setters run again. Phases, display options and
	 * report settings are kept, so their values are sent again the next time the flag is raised.
	 * Returns true unconditionally.
	 */
	@Override
	protected boolean postProcessReading() {
		setAddedFiles(null);
		setRemovedFiles(null);
		setClearAllNeeded(false);
		return true;
	}

	/**
	 * Plain holder for every value the element exposes. All fields start as null or false, so a
	 * fresh context makes createState return only {segmentChangesOptions={phaseNames=[],
	 * processNames=[]}}.
	 */
	private class QtSegmentChangesContext extends CacheableElementContext {

		/**
		 * Null means no pending additions; it is reset to null by postProcessReading.
		 */
		private List<QtStructure<XmlFileInfo>> _addedFiles;

		/**
		 * Drives both the extra options block and the report block in createState; reset to false
		 * by postProcessReading.
		 */
		private boolean _clearAllNeeded;

		private String _diffHighlightOption;

		private List<BilingmentPhase> _phases;

		private List<String> _removedFiles;

		private String _reportFileLocation;

		private String _reportLocationOption;

		private String _reportNamePrefix;

		private boolean _enableDiffHighlight;

		private boolean _includeAllPhasesBefore;

		private boolean _includeStateOnlyChanges;

		private boolean _openReport;

		private boolean _showAllSegments;

		private boolean _showComments;

		private boolean _showEditDistance;

		private boolean _showLatestRevision;

		private boolean _showNotes;

		private boolean _showRatings;

		private boolean _showSegmentState;

		public void setDiffHighlightOption(String diffHighlightOption) {
			_diffHighlightOption = diffHighlightOption;
		}

		private String getDiffHighlightOption() {
			return _diffHighlightOption;
		}

		private List<BilingmentPhase> getPhases() {
			return _phases;
		}

		private String getReportLocationOption() {
			return _reportLocationOption;
		}

		private boolean isEnableDiffHighlight() {
			return _enableDiffHighlight;
		}

		private boolean isIncludeAllPhasesBefore() {
			return _includeAllPhasesBefore;
		}

		private boolean isIncludeStateOnlyChanges() {
			return _includeStateOnlyChanges;
		}

		private boolean isOpenReport() {
			return _openReport;
		}

		private boolean isShowAllSegments() {
			return _showAllSegments;
		}

		private boolean isShowComments() {
			return _showComments;
		}

		private boolean isShowEditDistance() {
			return _showEditDistance;
		}

		private boolean isShowLatestRevision() {
			return _showLatestRevision;
		}

		private boolean isShowNotes() {
			return _showNotes;
		}

		private boolean isShowRatings() {
			return _showRatings;
		}

		private boolean isShowSegmentState() {
			return _showSegmentState;
		}

		private void setEnableDiffHighlight(boolean enableDiffHighlight) {
			_enableDiffHighlight = enableDiffHighlight;
		}

		private void setIncludeAllPhasesBefore(boolean includeAllPhasesBefore) {
			_includeAllPhasesBefore = includeAllPhasesBefore;
		}

		private void setIncludeStateOnlyChanges(boolean includeStateOnlyChanges) {
			_includeStateOnlyChanges = includeStateOnlyChanges;
		}

		private void setOpenReport(boolean openReport) {
			_openReport = openReport;
		}

		private void setPhases(List<BilingmentPhase> phases) {
			_phases = phases;
		}

		private void setReportLocationOption(String reportLocationOption) {
			_reportLocationOption = reportLocationOption;
		}

		private void setShowAllSegments(boolean showAllSegments) {
			_showAllSegments = showAllSegments;
		}

		private void setShowComments(boolean showComments) {
			_showComments = showComments;
		}

		private void setShowEditDistance(boolean showEditDistance) {
			_showEditDistance = showEditDistance;
		}

		private void setShowLatestRevision(boolean showLatestRevision) {
			_showLatestRevision = showLatestRevision;
		}

		private void setShowNotes(boolean showNotes) {
			_showNotes = showNotes;
		}

		private void setShowRatings(boolean showRatings) {
			_showRatings = showRatings;
		}

		private void setShowSegmentState(boolean showSegmentState) {
			_showSegmentState = showSegmentState;
		}

		protected List<QtStructure<XmlFileInfo>> getAddedFiles() {
			return _addedFiles;
		}

		protected List<String> getRemovedFiles() {
			return _removedFiles;
		}

		protected String getReportFileLocation() {
			return _reportFileLocation;
		}

		protected String getReportNamePrefix() {
			return _reportNamePrefix;
		}

		protected boolean isClearAllNeeded() {
			return _clearAllNeeded;
		}

		protected void setAddedFiles(List<QtStructure<XmlFileInfo>> addedFiles) {
			_addedFiles = addedFiles;
		}

		protected void setClearAllNeeded(boolean clearAllNeeded) {
			_clearAllNeeded = clearAllNeeded;
		}

		protected void setRemovedFiles(List<String> removedFiles) {
			_removedFiles = removedFiles;
		}

		protected void setReportFileLocation(String reportFileLocation) {
			_reportFileLocation = reportFileLocation;
		}

		protected void setReportNamePrefix(String reportNamePrefix) {
			_reportNamePrefix = reportNamePrefix;
		}
	}
}
