/*
 * Holds the editor state of one open bilingual document: its Bilingment model, id, leverage
 * support and command context, plus cursor, find/replace, spellcheck, table filter, index and
 * preview-support state. The constructor stores the four supplied references and gives fresh
 * default objects to index results, feature strategies, cursor, find/replace, filter, segment
 * history, inactive data and active segment info, so their getters return non-null from the start.
 * The other references stay null until their public setters run. Feature strategies are stored and
 * fetched by class key, and the two filename getters are computed from the document once and then
 * cached. Find/replace state is never edited in place: each reset builds a new object that keeps
 * the previous highlight flag and found-match position.
 */
package org.brarimex.editor.xliff.commons.services;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessStatusEventHandler;
import org.brarimex.editor.commons.utils.LivePreviewType;
import org.brarimex.editor.commons.utils.LivePreviewerType;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.wui.elements.WuiElementGroup;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;
import org.brarimex.editor.xliff.services.TranslationStatisticsUpdater;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.XliffTemporaryDataExceptionHandler;
import org.brarimex.editor.xliff.services.findreplace.DocumentCursorPosition;
import org.brarimex.editor.xliff.services.operator.Autopropagator;
import org.brarimex.editor.xliff.services.segment.ActiveSegmentInfo;
import org.brarimex.editor.xliff.services.strategy.XliffFeatureStrategy;
import org.brarimex.editor.xliff.standalone.DocumentInfo;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.tm3.leveragesupport.LeverageSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffDocumentHolderExtended implements XliffDocumentHolder {
	private static final Logger LOG = LoggerFactory.getLogger(XliffDocumentHolderExtended.class);
	
    private ActiveSegmentInfo _activeSegmentInfo;
    private Autopropagator _autopropagator;
	private Bilingment _bilingment;
    private BlProject _blProject;
    private CommandManagerContext _commandManagerContext;
	private DocumentCursorPosition _currentSegmentData;
    /**
     * Set to -1 by the constructor and changed afterwards only through setDateOfSavingFile.
     */
    private long _dateOfSavingFile;
    private final ProcessStatusEventHandler _disposeHandler;
    private String _docId;
    /**
     * Final map keyed by subdocument ordinal. setDocumentsInfo merges into it rather than
     * replacing it, and the preview checks read their entry from it by ordinal.
     */
    private final Map<Integer, DocumentInfo> _documentsInfo;
    /**
     * Each value here has passed the isAssignableFrom check in addFeatureStrategy against its key,
     * which is what lets getFeatureStrategy cast without a type check.
     */
    private Map<Class<? extends XliffFeatureStrategy>, XliffFeatureStrategy> _featureStrategies;
    /**
     * Both filename caches stay null until the first getter call, and once filled they are not
     * recomputed, even if setBilingment later replaces the document.
     */
    private String _filename;
    private String _filenameWithExtension;
    private FindReplaceData _findReplaceData;
    private boolean _firstSegmentUsed;
    private boolean _formattingTagsSupported;
    private boolean _htmlPreviewSupportable;
	private InactiveDocumentData _inactiveDocumentData;
	private IndexResult _indexResults;
    /**
     * Defaults to 0 because nothing in the constructor sets it.
     */
    private int _lastEditedSegment;
    private LeverageSupport _leverageSupport;
	private boolean _livePreviewActive;
	private NotesElementSearchResult _notesIndexResult;
	private boolean _officePdfPreviewSupportable;
	private PlainIndex _plainIndex;
	private boolean _reviewMode;
	private boolean _sdlPreviewSupportable;
	private SegmentHistoryOption _segmentHistoryOption;
    private Map<String, Integer> _segmentIdMap;
	/**
	 * Final, so clearSpellcheckData resets this same object in place and any caller holding a
	 * reference sees the reset.
	 */
	private final SpellcheckIteratableData _spellcheckData;
	private TableFilterConfiguration _tableFilterConfiguration;
	private XliffTemporaryDataExceptionHandler _temporaryDataExceptionHandler;
	private TranslationStatisticsUpdater _translationStatisticsUpdater;
	private WuiElementGroup _wuiElementGroup;
	private List<String> _xliffIds;
	
	public XliffDocumentHolderExtended(final Bilingment doc, final String docId, final LeverageSupport leverageSupport,
			final CommandManagerContext commandManagerContext) {
        setBilingment(doc);
		setDocId(docId);
        setLeverageSupport(leverageSupport);
        setCommandManagerContext(commandManagerContext);
        setIndexResults(new IndexResult());
        setDateOfSavingFile(-1);
        setFeatureStrategies(new HashMap<>());
        // The default cursor is ordinal -1, SOURCE scope, position -1, which is outside any real
        // segment.
        setCurrentSegmentDataToDefault();
        // A non-null find/replace object is needed from the start, because setFindReplaceData(int,
        // ...) reads the highlight flag and found-match position from the current object.
        setFindReplaceData(new FindReplaceData());
        setTableFilterConfiguration(new TableFilterConfiguration());
        setSegmentHistoryOption(new SegmentHistoryOption());
        setInactiveDocumentData(new InactiveDocumentData());
        setActiveSegmentInfo(new ActiveSegmentInfo());
		// These three final fields have no setters and are assigned only here.
		_documentsInfo = new HashMap<>();
        _spellcheckData = new SpellcheckIteratableData();
		_disposeHandler = new ProcessStatusEventHandler();
	}
	
	/**
	 * Stores the strategy under the given class key, replacing any earlier entry for that key. The
	 * check passes for an instance of the class itself or of any subclass or implementation. A
	 * mismatching instance is only logged and not stored, and no exception is thrown. A null
	 * strategy fails at getClass.
	 */
	public void addFeatureStrategy(final Class<? extends XliffFeatureStrategy> clazz,
			final XliffFeatureStrategy featureStrategy) {
		boolean appropriateObj = clazz.isAssignableFrom(featureStrategy.getClass());
		if (appropriateObj) {
			getFeatureStrategies().put(clazz, featureStrategy);
		} else {
			LOG.error("featureStrategy isn't instance of the specified class {}", clazz.getName());
		}
	}
	
    /**
     * Resets every spellcheck field on the shared object: the current and initial positions become
     * null, the new starting position becomes 0/0, both flags become false, hits become null, and
     * the ignored misspellings are cleared.
     */
    public void clearSpellcheckData() {
    	SpellcheckIteratableData spellcheckData = getSpellcheckData();
        spellcheckData.setCurrentPosition(null);
        spellcheckData.setInitalStartPosition(null);
        spellcheckData.setNewOperation(false);
        spellcheckData.setNewStartingPosition(0, 0);
        spellcheckData.setRestarted(false);
        spellcheckData.setSpellcheckHits(null);
        spellcheckData.clearIgnoredMisspells();
    }
    
	public ActiveSegmentInfo getActiveSegmentInfo() {
		return _activeSegmentInfo;
	}
    
	public Autopropagator getAutopropagator() {
		return _autopropagator;
	}
	
	public BlProject getBlProject() {
		return _blProject;
	}

    public CommandManagerContext getCommandManagerContext() {
    	return _commandManagerContext;
    }
    
	public DocumentCursorPosition getCurrentSegmentData() {
		return _currentSegmentData;
	}
	
	public long getDateOfSavingFile() {
		return _dateOfSavingFile;
	}
    
	public ProcessStatusEventHandler getDisposeHandler() {
		return _disposeHandler;
	}
	
	@Override
	public String getDocId() {
		return _docId;
	}
	
	@Override
	public Bilingment getDocument() {
		return _bilingment;
	}
    
    public Map<Integer, DocumentInfo> getDocumentsInfo() {
		return _documentsInfo;
	}
    
    /**
     * The lookup uses the exact class object as the key, so a strategy registered under an
     * interface is found only when asked for by that same interface, not by its implementing
     * class. Returns null when nothing is registered under that key.
     */
    public <T extends XliffFeatureStrategy> T getFeatureStrategy(final Class<T> featureStrategyClass) {
		T featureStrategy = null;
		Object featureStrategyObj = getFeatureStrategies().get(featureStrategyClass);
		if (featureStrategyObj != null) {
			// This unchecked cast holds because addFeatureStrategy stored only instances
			// assignable to their key.
			featureStrategy = (T) featureStrategyObj;
		}
		return featureStrategy;
	}

	/**
	 * Strips the last extension from the cached name with extension. For example, a display
	 * filename "dir/report.docx.xlf" gives "report.docx.xlf" here and then "report.docx" here.
	 */
	public String getFilename() {
    	if (_filename == null) {
    		setFilename(FilenameUtils.getBaseName(getFilenameWithExtensionInternal()));
    	}
    	return _filename;
    }
    
	public String getFilenameWithExtension() {
    	return getFilenameWithExtensionInternal();
    }
	
    public FindReplaceData getFindReplaceData() {
		return _findReplaceData;
	}
	
	public InactiveDocumentData getInactiveDocumentData() {
		return _inactiveDocumentData;
	}

	@Override
	public IndexResult getIndexResults() {
		return _indexResults;
	}
	
	public int getLastEditedSegment() {
		return _lastEditedSegment;
	}
    
    public LeverageSupport getLeverageSupport() {
    	return _leverageSupport;
    }
    
	public NotesElementSearchResult getNotesIndexResult() {
		return _notesIndexResult;
	}
	
	public PlainIndex getPlainIndex() {
		return _plainIndex;
	}
	
    public SegmentHistoryOption getSegmentHistoryOption() {
		return _segmentHistoryOption;
	}
	
	public Map<String, Integer> getSegmentIdMap() {
		return _segmentIdMap;
	}
	
    public SpellcheckIteratableData getSpellcheckData() {
		return _spellcheckData;
	}
	
	public TableFilterConfiguration getTableFilterConfiguration() {
		return _tableFilterConfiguration;
	}

    public XliffTemporaryDataExceptionHandler getTemporaryDataExceptionHandler() {
		return _temporaryDataExceptionHandler;
	}

	public TranslationStatisticsUpdater getTranslationStatisticsUpdater() {
		return _translationStatisticsUpdater;
	}
    
	public WuiElementGroup getWuiElementGroup() {
		return _wuiElementGroup;
	}

    public List<String> getXliffIds() {
    	return _xliffIds;
    }
    
    public boolean isFirstSegmentUsed() {
		return _firstSegmentUsed;
	}
	
    public boolean isFormattingTagsSupported() {
    	return _formattingTagsSupported;
    }
    
    public boolean isHtmlPreviewSupportable() {
		return _htmlPreviewSupportable;
	}
	
	/**
	 * The ordinal must be a key in getDocumentsInfo(), otherwise get returns null and the call
	 * throws NullPointerException. The same precondition applies to the other ordinal-based
	 * preview checks.
	 */
	public boolean isLiveHtmlPreviewSupportable(final int ordinalOfSubdocument) {
		LivePreviewType supportedPreview = getDocumentsInfo().get(ordinalOfSubdocument).getSupportedLivePreview();
		// Compares the previewer type of the supported preview, whereas
		// isStaticContextURLPreviewSupportable compares the preview type itself.
		return LivePreviewerType.HTML_FILE_VIEWER == supportedPreview.getLivePreviewerType();
	}
	
	public boolean isLivePdfPreviewSupportable(final int ordinalOfSubdocument) {
		LivePreviewType supportedPreview = getDocumentsInfo().get(ordinalOfSubdocument).getSupportedLivePreview();
		return LivePreviewerType.PDF_FILE_VIEWER == supportedPreview.getLivePreviewerType();
	}
	
	public boolean isLivePreviewActive() {
		return _livePreviewActive;
	}
	
	public boolean isOfficePdfPreviewSupportable() {
		return _officePdfPreviewSupportable;
	}
	
	/**
	 * True only when the subdocument supports OPP preview and the active segment's paragraph
	 * carries a non-empty "context_url" user attribute. The subdocument ordinal chooses the
	 * preview type, but the URL comes from the active segment of the whole document.
	 */
	public boolean isOppPreviewSupportable(final int ordinalOfSubdocument) {
		boolean isOppPreviewSupportable = false;
		LivePreviewType supportedOppPreview = getDocumentsInfo().get(ordinalOfSubdocument).getSupportedLivePreview();
		if (LivePreviewType.OPP == supportedOppPreview) {
			int activeIndexOrdinal = getActiveSegmentInfo().getActiveIndexOrdinal();
			// An active ordinal below 0 falls back to segment 0. For example, with no active
			// segment (-1) the URL is read from the first segment.
			int indexOrdinal = activeIndexOrdinal < 0 ? 0 : activeIndexOrdinal;
			XliffParagraph paragraph = getDocument().getSegment(indexOrdinal).getParagraph();
			// A segment without a paragraph yields a null URL, so the result is false.
			String oppUrl = (paragraph != null ? paragraph.getUserAttributes().get("context_url") : null);
			isOppPreviewSupportable = StringUtils.isNotEmpty(oppUrl);
		}
		return isOppPreviewSupportable;
	}
	
	public boolean isReviewMode() {
		return _reviewMode;
	}
	
	public boolean isSdlPreviewSupportable() {
		return _sdlPreviewSupportable;
	}
	
	public boolean isStaticContextURLPreviewSupportable(final int ordinalOfSubdocument) {
		LivePreviewType supportedPreview = getDocumentsInfo().get(ordinalOfSubdocument).getSupportedLivePreview();
		return LivePreviewType.STATIC_CONTEXT == supportedPreview;
	}
	
	/**
	 * Restarts find/replace from its recorded new starting position. That position becomes the
	 * initial and current position, the operation is marked as new and not restarted, and negative
	 * values are clamped by setFindReplaceData.
	 */
	public void postConfigureFRData() {
        FindReplaceData findReplaceData = getFindReplaceData();
        DocumentCursorPosition documentCursorPosition = findReplaceData.getNewStartingPosition();
        setFindReplaceData(documentCursorPosition.getIndexOrdinal(), documentCursorPosition.getScope(),
                documentCursorPosition.getPosition());
    }

	public void setAutopropagator(final Autopropagator autopropagator) {
		_autopropagator = autopropagator;
	}
    
	public void setBilingment(final Bilingment bilingment) {
		_bilingment = bilingment;
	}
    
	public void setBlProject(final BlProject blProject) {
		_blProject = blProject;
	}
	
	/**
	 * Replaces the cursor object instead of mutating it, so references obtained earlier from
	 * getCurrentSegmentData keep the old position.
	 */
	public void setCurrentSegmentData(final int indexOrdinal, final SegmentScopeType scope, final int position) {
		_currentSegmentData = new DocumentCursorPosition(indexOrdinal, scope, position);
	}
	
	public void setCurrentSegmentDataToDefault() {
		_currentSegmentData = new DocumentCursorPosition(-1, SegmentScopeType.SOURCE, -1);
	}
	
	public void setDateOfSavingFile(final long dateOfSavingFile) {
		_dateOfSavingFile = dateOfSavingFile;
	}
    
	public void setDocId(final String docId) {
		_docId = docId;
	}
    
    /**
     * Existing ordinals are overwritten and ordinals absent from the argument are kept, so this
     * never removes entries.
     */
    public void setDocumentsInfo(final Map<Integer, DocumentInfo> documentsInfo) {
    	_documentsInfo.putAll(documentsInfo);
    }
	
	/**
	 * Starts a new search at the beginning of the source text of the given segment.
	 */
	public void setFindReplaceData(final int indexOrdinal) {
		setFindReplaceData(indexOrdinal, SegmentScopeType.SOURCE, 0);
	}
	
	/**
	 * Builds a fresh find/replace state positioned at the given segment, scope and cursor, after
	 * clamping the invalid inputs. For example, (-1, null, -5) becomes (0, SOURCE, 0).
	 */
	public void setFindReplaceData(final int indexOrdinal, final SegmentScopeType segmentScope,
			final int cursorPosition) {
		FindReplaceData findReplaceData = new FindReplaceData();
		
		SegmentScopeType fixedSegmentScope = segmentScope;
		if (fixedSegmentScope == null) {
			fixedSegmentScope = SegmentScopeType.SOURCE;
			if (LOG.isDebugEnabled()) {
				LOG.debug("Fixed segmentScope {} to {}", segmentScope, fixedSegmentScope);
			}
		}
		
		int fixedIndexOrdinal = indexOrdinal;
		if (fixedIndexOrdinal < 0) {
			fixedIndexOrdinal = 0;
			if (LOG.isDebugEnabled()) {
				LOG.debug("Fixed indexOrdinal {} to {}", indexOrdinal, fixedIndexOrdinal);
			}
		}
		
		int fixedCursorPosition = cursorPosition;
		if (fixedCursorPosition < 0) {
			fixedCursorPosition = 0;
			if (LOG.isDebugEnabled()) {
				LOG.debug("Fixed cursorPosition {} to {}", cursorPosition, fixedCursorPosition);
			}
		}
		
		// The same clamped position is used as the initial start, the new starting position and
		// the current position.
		DocumentCursorPosition initalStartPosition = new DocumentCursorPosition(fixedIndexOrdinal, fixedSegmentScope,
				fixedCursorPosition);
		findReplaceData.setInitalStartPosition(initalStartPosition);
		findReplaceData.setRestarted(false);
		findReplaceData.setNewOperation(true);
		findReplaceData.setNewStartingPosition(fixedIndexOrdinal, fixedSegmentScope, fixedCursorPosition);
		findReplaceData.setCurrentPosition(fixedIndexOrdinal, fixedSegmentScope, fixedCursorPosition);
		// The highlight flag and the found-match position are copied from the previous object, so
		// a search reset keeps the existing highlight.
		findReplaceData.setFrHighlightExist(getFindReplaceData().isFrHighlightExist());
		findReplaceData.setFoundMatchCursorPosition(getFindReplaceData().getFoundMatchCursorPosition());
		
		// Replaces the object, so callers still holding the previous FindReplaceData do not see
		// this state.
		setFindReplaceData(findReplaceData);
	}
	
	public void setFirstSegmentUsed(final boolean isUsed) {
		_firstSegmentUsed = isUsed;
	}
	
    public void setFormattingTagsSupported(final boolean formattingTagsSupported) {
    	_formattingTagsSupported = formattingTagsSupported;
    }
	
	public void setHtmlPreviewSupportable(final boolean htmlPreviewSupportable) {
		_htmlPreviewSupportable = htmlPreviewSupportable;
	}

	public void setIndexResults(final IndexResult indexResult) {
		_indexResults = indexResult;
	}
	
	public void setLastEditedSegment(final int lastEditedSegment) {
		_lastEditedSegment = lastEditedSegment;
	}
    
    public void setLeverageSupport(final LeverageSupport leverageSupport) {
    	_leverageSupport = leverageSupport;
    }
    
	public void setLivePreviewActive(final boolean livePreviewActive) {
		_livePreviewActive = livePreviewActive;
	}
	
	public void setNotesIndexResult(final NotesElementSearchResult notesIndexResult) {
		_notesIndexResult = notesIndexResult;
	}
	
	public void setOfficePdfPreviewSupportable(final boolean officePdfPreviewSupportable) {
		_officePdfPreviewSupportable = officePdfPreviewSupportable;
	}
	
	public void setPlainIndex(final PlainIndex plainIndex) {
		_plainIndex = plainIndex;
	}
	
	public void setReviewMode(final boolean reviewMode) {
		_reviewMode = reviewMode;
	}
	
	public void setSdlPreviewSupportable(final boolean sdlPreviewSupportable) {
		_sdlPreviewSupportable = sdlPreviewSupportable;
	}
	
	public void setSegmentHistoryOption(final SegmentHistoryOption segmentHistoryOption) {
		_segmentHistoryOption = segmentHistoryOption;
	}
    
	public void setSegmentIdMap(final Map<String, Integer> segmentIdMap) {
		_segmentIdMap = segmentIdMap;
	}
	
	public void setTemporaryDataExceptionHandler(
			final XliffTemporaryDataExceptionHandler temporaryDataExceptionHandler) {
		_temporaryDataExceptionHandler = temporaryDataExceptionHandler;
	}

	public void setTranslationStatisticsUpdater(final TranslationStatisticsUpdater statisticsUpdater) {
		_translationStatisticsUpdater = statisticsUpdater;
	}
	
	public void setWuiElementGroup(final WuiElementGroup wuiElementGroup) {
		_wuiElementGroup = wuiElementGroup;
	}

    public void setXliffIds(final List<String> xliffIds) {
    	_xliffIds = xliffIds;
    }
	
	private Map<Class<? extends XliffFeatureStrategy>, XliffFeatureStrategy> getFeatureStrategies() {
		return _featureStrategies;
	}
	
	/**
	 * Computed on first use from the document's display filename with the directory part removed,
	 * so a document must be set by then.
	 */
	private String getFilenameWithExtensionInternal() {
    	if (_filenameWithExtension == null) {
    		setFilenameWithExtension(FilenameUtils.getName(getDocument().getDisplayFilename()));
    	}
    	return _filenameWithExtension;
    }
    
    /**
     * The private setters below are called only from the constructor, the lazy filename getters
     * and the public setFindReplaceData overloads. Active segment info, command context, the
     * strategy map, inactive data and the filter configuration therefore keep their constructor
     * values.
     */
    private void setActiveSegmentInfo(final ActiveSegmentInfo activeSegmentInfo) {
    	_activeSegmentInfo = activeSegmentInfo;
    }
    
	private void setCommandManagerContext(final CommandManagerContext commandManagerContext) {
		_commandManagerContext = commandManagerContext;
	}
	
	private void setFeatureStrategies(
			final Map<Class<? extends XliffFeatureStrategy>, XliffFeatureStrategy> featureStrategies) {
		_featureStrategies = featureStrategies;
	}
	
    private void setFilename(final String filename) {
    	_filename = filename;
    }
    
	private void setFilenameWithExtension(final String filenameWithExtension) {
		_filenameWithExtension = filenameWithExtension;
	}
	
	private void setFindReplaceData(final FindReplaceData findReplaceData) {
		_findReplaceData = findReplaceData;
	}
	
	private void setInactiveDocumentData(final InactiveDocumentData inactiveDocumentData) {
		_inactiveDocumentData = inactiveDocumentData;
	}
	
	private void setTableFilterConfiguration(final TableFilterConfiguration tableFilterConfiguration) {
		_tableFilterConfiguration = tableFilterConfiguration;
	}
    
}
