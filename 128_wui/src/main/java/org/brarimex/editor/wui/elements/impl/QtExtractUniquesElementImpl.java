/*
 * Holds the settings and pending file changes of an extract-uniques panel and turns them into a
 * named state map. Every getter and setter reads or writes a QtExtractUniquesContext fetched
 * through provideContext, so the element itself keeps only its data handler. createState sends the
 * files to add and to remove. It adds the packed option values and a clear-all flag only when a
 * clear-all was requested. postProcessReading then resets the file lists and the flag so each
 * change is sent once, while the option values stay in the context.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtExtractUniquesWuiDataHandler;
import org.brarimex.editor.wui.elements.QtExtractUniquesElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtExtractUniquesElementImpl extends ComplexCacheableElement implements QtExtractUniquesElement {

	/**
	 * These strings are the keys in the maps built by createState and packExtractUniquesOptions,
	 * so changing one changes the key that is sent. Some differ from their constant's name:
	 * REPETITION_THRESHOLD is "repetitionsThreshold" and EXTRACT_UNIQUES_REPORT_LOCATION is
	 * "reportLocation".
	 */
	private static final String	CLEAR_ALL							= "clearAll";
	private static final String	ELEMENT_NAME						= "qtExtractUniquesElement";
	private static final String	EXCLUDE_CONTEXT_TM_MATCHES			= "excludeContextTmMatches";
	private static final String	EXCLUDE_EXACT_TM_MATCHES			= "excludeExactTmMatches";
	private static final String	EXCLUDE_LOCKED_SEGMENTS				= "excludeLockedSegments";
	private static final String	EXTRACT_UNIQUES_LOCATION			= "extractUniquesLocation";
	private static final String	EXTRACT_UNIQUES_OPTIONS				= "extractUniquesOptions";
	private static final String	EXTRACT_UNIQUES_REPORT_LOCATION		= "reportLocation";
	private static final String	EXTRACT_UNIQUES_REPORT_NEXT_TO_TXLF	= "reportLocationNextToTxlf";
	private static final String	EXTRACT_UNIQUES_REPORT_PREFIX		= "reportPrefix";
	private static final String	FILES_TO_ADD						= "filesToAdd";
	private static final String	FILES_TO_REMOVE						= "filesToRemove";
	private static final String	NEXT_TO_TXLF						= "nextToTxlf";
	private static final String	ONE_UNIQUES_FILE_PER_TXLF			= "oneUniquesFilePerTxlf";
	private static final String	REPETITION_THRESHOLD				= "repetitionsThreshold";
	private static final String	SEGMENTS_NUMBER						= "segmentsNumber";
	private static final String	UNIQUES_FILE_PREFIX					= "uniquesFilePrefix";
	/**
	 * Default prefixes written into the context by the constructor. Until they are set, the other
	 * settings read as the context fields' Java defaults: false, 0 or null.
	 */
	private static final String	UNIQUES_FILE_PREFIX_VALUE			= "uniques";
	private static final String	EXTRACT_UNIQUES_REPORT_PREFIX_VALUE	= "uniques-extracted";

	/**
	 * Converts the XmlFileInfo structures of the added files into the value put under filesToAdd.
	 * It is created once and kept for the element's life.
	 */
	private final QtExtractUniquesWuiDataHandler _wuiDataHandler;

	/**
	 * Writes the two default prefixes through the context, so getUniquesFilePrefix returns
	 * "uniques" and getExtractUniquesReportPrefix returns "uniques-extracted" until a caller sets
	 * others.
	 */
	public QtExtractUniquesElementImpl() {
		_wuiDataHandler = new QtExtractUniquesWuiDataHandler();
		setUniquesFilePrefix(UNIQUES_FILE_PREFIX_VALUE);
		setExtractUniquesReportPrefix(EXTRACT_UNIQUES_REPORT_PREFIX_VALUE);
	}

	/**
	 * Returns null when no files are pending, which createState reads as nothing to add.
	 * postProcessReading sets it back to null.
	 */
	@Override
	public List<QtStructure<XmlFileInfo>> getAddedFiles() {
		return provideRealContext().getAddedFiles();
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getExtractUniquesReportPath() {
		return provideRealContext().getUniquesReportLocation();
	}

	@Override
	public boolean isPlaceExtractUniquesReportNextToTxlf() {
		return provideRealContext().getUniquesReportNextToTxlf();
	}

	@Override
	public String getExtractUniquesReportPrefix() {
		return provideRealContext().getUniquesReportPrefix();
	}

	@Override
	public List<String> getRemovedFiles() {
		return provideRealContext().getRemovedFiles();
	}

	@Override
	public int getRepetitionsThreshold() {
		return provideRealContext().getRepetitionsThreshold();
	}

	@Override
	public int getSegmentsNumberForNewTxlf() {
		return provideRealContext().getSegmentsNumberForNewTxlf();
	}

	@Override
	public String getUniquesFileLocation() {
		return provideRealContext().getUniquesFileLocation();
	}

	@Override
	public String getUniquesFilePrefix() {
		return provideRealContext().getUniquesFilePrefix();
	}

	/**
	 * createState uses this handler to convert the added files before they go into the state map.
	 */
	public QtExtractUniquesWuiDataHandler getWuiDataHandler() {
		return _wuiDataHandler;
	}

	@Override
	public boolean isClearAllNeeded() {
		return provideRealContext().isClearAllNeeded();
	}

	@Override
	public boolean isExcludeContextTmMatches() {
		return provideRealContext().isExcludeContextTmMatches();
	}

	@Override
	public boolean isExcludeExactTmMatches() {
		return provideRealContext().isExcludeExactTmMatches();
	}

	@Override
	public boolean isExcludeLockedSegments() {
		return provideRealContext().isExcludeLockedSegments();
	}

	@Override
	public boolean isOneUniquesFilePerTxlf() {
		return provideRealContext().isOneUniquesFilePerTxlf();
	}

	@Override
	public boolean isPlaceUniquesFileNextToTxlf() {
		return provideRealContext().isPlaceUniquesFileNextToTxlf();
	}

	@Override
	public void setAddedFiles(final List<QtStructure<XmlFileInfo>> files) {
		provideRealContext().setAddedFiles(files);
	}

	/**
	 * The only public way to request a clear-all. The private overload resets the flag to false in
	 * postProcessReading, so a request covers a single state read.
	 */
	@Override
	public void setClearAllNeeded() {
		setClearAllNeeded(true);
	}

	@Override
	public void setExcludeContextTmMatches(final boolean excludeContextTmMatches) {
		provideRealContext().setExcludeContextTmMatches(excludeContextTmMatches);
	}

	@Override
	public void setExcludeExactTmMatches(final boolean excludeExactTmMatches) {
		provideRealContext().setExcludeExactTmMatches(excludeExactTmMatches);
	}

	@Override
	public void setExcludeLockedSegments(final boolean excludeLockedSegments) {
		provideRealContext().setExcludeLockedSegments(excludeLockedSegments);
	}

	/**
	 * Stored as the context's report location and packed under the reportLocation key.
	 */
	@Override
	public void setExtractUniquesReportPath(final String reportPath) {
		provideRealContext().setUniquesReportLocation(reportPath);
	}

	@Override
	public void setOneUniquesFilePerTxlf(final boolean oneUniquesFilePerTxlf) {
		provideRealContext().setOneUniquesFilePerTxlf(oneUniquesFilePerTxlf);
	}

	@Override
	public void setPlaceUniquesFileNextToTxlf(final boolean nextToTxlf) {
		provideRealContext().setPlaceUniquesFileNextToTxlf(nextToTxlf);
	}

	@Override
	public void setRemovedFiles(final List<String> files) {
		provideRealContext().setRemovedFiles(files);
	}

	@Override
	public void setRepetitionsThreshold(final int repetitionsThreshold) {
		provideRealContext().setRepetitionsThreshold(repetitionsThreshold);
	}

	@Override
	public void setSegmentsNumberForNewTxlf(final int segmentsNumber) {
		provideRealContext().setSegmentsNumberForNewTxlf(segmentsNumber);
	}

	@Override
	public void setUniquesFileLocation(final String uniquesFileLocation) {
		provideRealContext().setUniquesFileLocation(uniquesFileLocation);
	}

	@Override
	public void setUniquesFilePrefix(final String uniquesFilePrefix) {
		provideRealContext().setUniquesFilePrefix(uniquesFilePrefix);
	}

	/**
	 * Collects all twelve settings under their keys, boxing the booleans and ints. Unset strings
	 * such as a location are stored as null values, which HashMap allows. Only createState calls
	 * this, and only when a clear-all is pending, so option changes made without a clear-all do
	 * not appear in the state.
	 */
	private Map<String, Object> packExtractUniquesOptions() {
		Map<String, Object> options = new HashMap<String, Object>();

		options.put(ONE_UNIQUES_FILE_PER_TXLF, isOneUniquesFilePerTxlf());
		options.put(SEGMENTS_NUMBER, getSegmentsNumberForNewTxlf());
		options.put(EXTRACT_UNIQUES_LOCATION, getUniquesFileLocation());
		options.put(NEXT_TO_TXLF, isPlaceUniquesFileNextToTxlf());
		options.put(UNIQUES_FILE_PREFIX, getUniquesFilePrefix());
		options.put(REPETITION_THRESHOLD, getRepetitionsThreshold());
		options.put(EXCLUDE_CONTEXT_TM_MATCHES, isExcludeContextTmMatches());
		options.put(EXCLUDE_EXACT_TM_MATCHES, isExcludeExactTmMatches());
		options.put(EXCLUDE_LOCKED_SEGMENTS, isExcludeLockedSegments());
		options.put(EXTRACT_UNIQUES_REPORT_LOCATION, getExtractUniquesReportPath());
		options.put(EXTRACT_UNIQUES_REPORT_NEXT_TO_TXLF, isPlaceExtractUniquesReportNextToTxlf());
		options.put(EXTRACT_UNIQUES_REPORT_PREFIX, getExtractUniquesReportPrefix());

		return options;
	}

	/**
	 * Fetches this element's context as a QtExtractUniquesContext. Every accessor goes through it,
	 * so the values live in the context rather than in fields of the element.
	 */
	private QtExtractUniquesContext provideRealContext() {
		return provideContext(QtExtractUniquesContext.class);
	}

	private void setClearAllNeeded(final boolean clearAllNeeded) {
		provideRealContext().setClearAllNeeded(clearAllNeeded);
	}

	/**
	 * Supplies a fresh QtExtractUniquesContext, the type that provideRealContext requests.
	 */
	@Override
	protected CacheableElementContext createNewElementContext() {
		return new QtExtractUniquesContext();
	}

	/**
	 * Builds the state under the element name. Example: with two added files, no removed list and
	 * no clear-all, the map holds only filesToAdd. With a clear-all it also holds
	 * extractUniquesOptions, and clearAll set to true.
	 */
	@Override
	protected WuiState createState() {
		final Map<String, Object> stateMap = new HashMap<String, Object>();

		List<QtStructure<XmlFileInfo>> filesToAdd = getAddedFiles();
		// A null list means no pending change and leaves the key out. An empty list is still sent.
		if (filesToAdd != null) {
			stateMap.put(FILES_TO_ADD, getWuiDataHandler().prepareFilesList(filesToAdd));
		}

		List<String> filesToRemove = getRemovedFiles();
		if (filesToRemove != null) {
			stateMap.put(FILES_TO_REMOVE, getRemovedFiles());
		}

		// Options go out only together with the clear-all flag.
		if (isClearAllNeeded()) {
			stateMap.put(EXTRACT_UNIQUES_OPTIONS, packExtractUniquesOptions());
			stateMap.put(CLEAR_ALL, Boolean.TRUE);
		}

		return new WuiStateImpl(getElementName(), stateMap);
	}

	/**
	 * Runs after the state is read. Clearing the pending files and the flag keeps the next
	 * createState from sending them again, while the settings stay. Returns true in every case.
	 */
	@Override
	protected boolean postProcessReading() {
		setAddedFiles(null);
		setRemovedFiles(null);
		setClearAllNeeded(false);

		return true;
	}

	/**
	 * Plain holder of every value the element exposes. It does no checks on ranges or nulls and
	 * stores each value as given.
	 */
	private class QtExtractUniquesContext extends CacheableElementContext {

		private List<QtStructure<XmlFileInfo>> _addedFiles;
		private boolean						   _clearAllNeeded;
		private boolean						   _excludeContextTmMatches;
		private boolean						   _excludeExactTmMatches;
		private boolean						   _excludeLockedSegments;
		private boolean						   _oneUniquesFilePerTxlf;
		private boolean						   _placeUniquesFileNextToTxlf;
		private List<String>				   _removedFiles;
		private int							   _repetitionsThreshold;
		private int							   _segmentsNumberForNewTxlf;
		private String						   _uniquesFileLocation;
		private String						   _uniquesReportLocation;
		private String						   _uniquesFilePrefix;
		private boolean						   _uniquesReportNextToTxlf;
		private String						   _uniquesReportPrefix;

		public List<QtStructure<XmlFileInfo>> getAddedFiles() {
			return _addedFiles;
		}

		public List<String> getRemovedFiles() {
			return _removedFiles;
		}

		public int getRepetitionsThreshold() {
			return _repetitionsThreshold;
		}

		public int getSegmentsNumberForNewTxlf() {
			return _segmentsNumberForNewTxlf;
		}

		public String getUniquesFileLocation() {
			return _uniquesFileLocation;
		}

		public String getUniquesFilePrefix() {
			return _uniquesFilePrefix;
		}

		public String getUniquesReportLocation() {
			return _uniquesReportLocation;
		}

		public boolean getUniquesReportNextToTxlf() {
			return _uniquesReportNextToTxlf;
		}

		public String getUniquesReportPrefix() {
			return _uniquesReportPrefix;
		}

		public boolean isClearAllNeeded() {
			return _clearAllNeeded;
		}

		public boolean isExcludeContextTmMatches() {
			return _excludeContextTmMatches;
		}

		public boolean isExcludeExactTmMatches() {
			return _excludeExactTmMatches;
		}

		public boolean isExcludeLockedSegments() {
			return _excludeLockedSegments;
		}

		public boolean isOneUniquesFilePerTxlf() {
			return _oneUniquesFilePerTxlf;
		}

		public boolean isPlaceUniquesFileNextToTxlf() {
			return _placeUniquesFileNextToTxlf;
		}

		public void setAddedFiles(final List<QtStructure<XmlFileInfo>> addedFiles) {
			_addedFiles = addedFiles;
		}

		public void setClearAllNeeded(final boolean clearAllNeeded) {
			_clearAllNeeded = clearAllNeeded;
		}

		public void setExcludeContextTmMatches(final boolean excludeContextTmMatches) {
			_excludeContextTmMatches = excludeContextTmMatches;
		}

		public void setExcludeExactTmMatches(final boolean excludeExactTmMatches) {
			_excludeExactTmMatches = excludeExactTmMatches;
		}

		public void setExcludeLockedSegments(final boolean excludeLockedSegments) {
			_excludeLockedSegments = excludeLockedSegments;
		}

		public void setOneUniquesFilePerTxlf(final boolean oneUniquesFilePerTxlf) {
			_oneUniquesFilePerTxlf = oneUniquesFilePerTxlf;
		}

		public void setPlaceUniquesFileNextToTxlf(final boolean placeUniquesFileNextToTxlf) {
			_placeUniquesFileNextToTxlf = placeUniquesFileNextToTxlf;
		}

		public void setRemovedFiles(final List<String> removedFiles) {
			_removedFiles = removedFiles;
		}

		public void setRepetitionsThreshold(final int repetitionsThreshold) {
			_repetitionsThreshold = repetitionsThreshold;
		}

		public void setSegmentsNumberForNewTxlf(final int segmentsNumberForNewTxlf) {
			_segmentsNumberForNewTxlf = segmentsNumberForNewTxlf;
		}

		public void setUniquesFileLocation(final String uniquesFileLocation) {
			_uniquesFileLocation = uniquesFileLocation;
		}

		public void setUniquesFilePrefix(final String uniquesFilePrefix) {
			_uniquesFilePrefix = uniquesFilePrefix;
		}

		public void setUniquesReportLocation(final String uniquesReportLocation) {
			_uniquesReportLocation = uniquesReportLocation;
		}

		public void setUniquesReportNextToTxlf(final boolean uniquesReportNextToTxlf) {
			_uniquesReportNextToTxlf = uniquesReportNextToTxlf;
		}

		public void setUniquesReportPrefix(final String uniquesReportPrefix) {
			_uniquesReportPrefix = uniquesReportPrefix;
		}
	}

	/**
	 * Sets the flag read by isPlaceExtractUniquesReportNextToTxlf and packed under
	 * reportLocationNextToTxlf.
	 */
	@Override
	public void setExtractUniquesReportNextToTxlf(final boolean uniquesReportNextToTxlf) {
		provideRealContext().setUniquesReportNextToTxlf(uniquesReportNextToTxlf);
	}

	@Override
	public void setExtractUniquesReportPrefix(final String uniquesReportPrefix) {
		provideRealContext().setUniquesReportPrefix(uniquesReportPrefix);
	}
}
