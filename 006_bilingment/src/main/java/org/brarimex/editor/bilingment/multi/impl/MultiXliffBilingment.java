/*
 * Presents several XLIFF documents as one bilingual document by wrapping each in its own
 * XliffBilingment, kept in a MergedXliffHolder in the collection's iteration order. Whole-document
 * queries and commands fan out over every holder through runIteratingDocuments, which runs all of
 * them before rethrowing any collected failures. Per-element calls turn a global ordinal into a
 * document index and a local ordinal through a boundary-array mapper. There are three mappers, for
 * paragraphs, all segments and visible segments; the two segment mappers are rebuilt whenever a
 * subdocument fires the shared count-changed notifier. A reentrant lock lets a caller hold the
 * whole document while other threads wait for it before reading the holders.
 */
package org.brarimex.editor.bilingment.multi.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import org.brarimex.editor.bilingment.impl.XliffBilingment;
import org.brarimex.editor.bilingment.impl.XliffElementsExtractor;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.BilingmentEditorOptions;
import org.brarimex.editor.bilingment.model.BilingmentPhase;
import org.brarimex.editor.bilingment.model.BilingmentSegment;
import org.brarimex.editor.bilingment.model.GradeScoreModel;
import org.brarimex.editor.bilingment.model.SegmentCountChangedNotifier;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.notification.XliffNotificationInfo;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.brarimex.foundation3.xliff.notification.XliffNotificationTypeEnum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiXliffBilingment implements Bilingment {

    private static final Logger LOG = LoggerFactory.getLogger(MultiXliffBilingment.class);

    /**
     * Header of the combined message built by mergeExceptions when more than one subdocument
     * failed during the same fan-out.
     */
    protected static final String MULTIPLE_EXCEPTIONS_MESSAGE = "Multiple exceptions occured:\n";

    private String _displayFilename;

    /**
     * Handed to every subdocument, so a change in any one of them rebuilds both segment mappers
     * for the whole set.
     */
    private final SegmentCountChangedNotifier _documentChangedNotifier;

    /**
     * One holder per input document; the array index is the document index that the mappers report
     * and that createSubListener uses to scale progress.
     */
    private MergedXliffHolder[] _documentHolders;

    private final ReentrantLock _documentLock;

    private final XliffElementsExtractor _elementExtractor;

    /**
     * Cached on first use: true only if every subdocument supports formatting, and then applied to
     * every subdocument's editor options.
     */
    private Boolean _globalFormattingSupported;

    private boolean _modified;

    /**
     * Built lazily on first paragraph lookup and never rebuilt afterwards, unlike the two segment
     * mappers.
     */
    private MultiBilingmentElementMapper _paragraphMapper;

    private MultiBilingmentElementMapper _segmentMapper;

    private Locale _sourceLocale;

    private Locale _targetLocale;

    private MultiBilingmentElementMapper _visibleSegmentMapper;

    public MultiXliffBilingment(final Collection<XliffDocument> documents) {

        this(documents, new XliffElementsExtractor());
    }

    public MultiXliffBilingment(
            final Collection<XliffDocument> documents,
            final XliffElementsExtractor elementExtractor) {

        // An empty collection is rejected because the locale getters read the first holder and the
        // mappers need at least one boundary.
        if (documents == null || documents.isEmpty()) {
            throw new IllegalArgumentException("Non null collection expected");
        }

        if (elementExtractor == null) {
            throw new IllegalArgumentException("Null parameters");
        }

        // The extractor and notifier must be assigned before the loop, because
        // instantiateSubdocument reads both while building each holder.
        _documentChangedNotifier = this::createSegmentMapper;
        _documentHolders = new MergedXliffHolder[documents.size()];
        _elementExtractor = elementExtractor;

        int i = 0;
        for (XliffDocument d : documents) {
            _documentHolders[i] = createHolder(d, i);
            i++;
        }

        setModifiedInternal(false);
        // The lock is created last; nothing in the constructor calls getDocumentHolders, which is
        // the only place that reads it.
        _documentLock = new ReentrantLock();
    }

    @Override
    public boolean containsSubdocuments() {
		return true;
	}

    @Override
    public void deleteTemporaryData() {

        runIteratingDocuments(
                (documentHolder) -> {
                    documentHolder.getBilingment().deleteTemporaryData();
                });
    }

    @Override
    public boolean dispose() {
        return dispose(false);
    }

    @Override
    public boolean dispose(final boolean keepTemporaryData) {

        // Starts true and only ever drops to false, so one failed subdocument makes the whole
        // result false while the rest are still disposed.
        BooleanResult resultHolder = new BooleanResult(true);

        runIteratingDocuments(
                (documentHolder) -> {

                    final boolean disposed = documentHolder.getBilingment().dispose(keepTemporaryData);
                    if (!disposed) {
                        resultHolder.setResult(false);
                        if (LOG.isErrorEnabled()) {
                            LOG.error("Document not disposed");
                        }
                    }
                });

        return resultHolder.getResult();
    }

    @Override
    public String getAbsoluteFilePath() {
        return null;
    }

    @Override
    public BilingmentSegment getBilingmentSegment(final int segmentOrdinal) {
        return getBilingmentSegmentInternal(segmentOrdinal);
    }

    @Override
    public BilingmentPhase getCurrentPhase(final int segmentOrdinal) {

        // The subdocument is chosen by the global ordinal, and the call inside it receives -1
        // rather than a local ordinal.
        return runOnDocumentBySegmentOrdinal(
                segmentOrdinal,
                (documentHolder) -> documentHolder.getBilingment().getCurrentPhase(-1));
    }

    @Override
    public String getDatatype() {
        return null;
    }

    @Override
    public String getDisplayFilename() {
        return _displayFilename;
    }

    @Override
    public List<Bilingment> getDocuments() {

        // Subdocuments are returned in holder order, which is the order their segments appear in
        // the combined ordinal space.
        List<Bilingment> result = new ArrayList<>(getDocumentHolders().length);

        runIteratingDocuments(
                (documentHolder) -> result.add(documentHolder.getBilingment()));

        return result;
    }

    @Override
    public BilingmentEditorOptions getEditorOptions(final int segmentOrdinal) {

        return runOnDocumentBySegmentOrdinal(segmentOrdinal, this::getEditorOptionsInternal);
    }

    @Override
    public GradeScoreModel getGradeScoreModel(final int segmentOrdinal) {

        return runOnDocumentBySegmentOrdinal(
                segmentOrdinal,
                (documentHolder) -> documentHolder.getBilingment().getGradeScoreModel(-1));
    }

    @Override
    public int getOrdinalOfSubdocument(final Bilingment document) {

        boolean subdocOrdinalFound = false;
        int ordinal = 0;
        for (MergedXliffHolder holder : getDocumentHolders()) {
            if (holder.getBilingment().equals(document)) {
                subdocOrdinalFound = true;
                break;
            }
            ordinal++;
        }

        if (!subdocOrdinalFound) {
            throw new IllegalArgumentException(
                    "Bilingment does not contain requested subdocument");
        }

        return ordinal;
    }

    @Override
    public String getOriginalSourceFileName() {
        return null;
    }

    @Override
    public XliffParagraph getParagraph(final int paragraphOrdinal) {

        // Uses the paragraph mapper, so paragraph ordinals are mapped independently of the
        // hidden-segment setting used for segments.
        return runOnDocumentElement(
                paragraphOrdinal,
                getParagraphMapper(),
                (documentHolder, paragraphCoordinates) -> {

                    return documentHolder.getBilingment().getParagraph(paragraphCoordinates.getDocumentElementOrdinal());
                });
    }

    @Override
    public int getParagraphCount() {

        IntResult count = new IntResult(0);

        runIteratingDocuments(
                (documentHolder) -> count.add(documentHolder.getBilingment().getParagraphCount()));

        return count.getResult();
    }

    @Override
    public List<BilingmentPhase> getPhases(final int segmentOrdinal) {

        return runOnDocumentBySegmentOrdinal(
                segmentOrdinal,
                (documentHolder) -> documentHolder.getBilingment().getPhases(-1));
    }

    @Override
    public XliffSegment getSegment(final int segmentOrdinal) {

        return runOnDocumentElement(
                segmentOrdinal,
                getSegmentMapper(),
                (documentHolder, segmentCoordinates) -> {

                    return documentHolder.getBilingment().getSegment(segmentCoordinates.getDocumentElementOrdinal());
                });
    }

    @Override
    public String getSegments(
            int[] multiBilingmentSegmentOrdinals,
            int start,
            int end) {

        StringBuilder result = new StringBuilder();

        // Holds local ordinals indexed from zero, so position i matches
        // multiBilingmentSegmentOrdinals[start + i]. When end equals start - 1 the array is empty,
        // no run is opened and the result is an empty string.
        int[] documentOrdinals = new int[end - start + 1];
        int indexDocumentStarted = 0;
        int currentDocumentIndex = -1;

        for (int i = 0; i <= end - start; i++) {

            MultiBilingmentElementCoordinates segmentCoordinates = getSegmentMapper().locateElement(multiBilingmentSegmentOrdinals[start + i]);
            documentOrdinals[i] = segmentCoordinates.getDocumentElementOrdinal();

            // A run closes whenever the document index changes. For global ordinals mapping to
            // documents 0, 0, 1, 1, 0 this produces three calls: document 0 for positions 0 to 1,
            // document 1 for 2 to 3, and document 0 again for 4 to 4.
            if (currentDocumentIndex != segmentCoordinates.getDocumentIndex()) {
                if (currentDocumentIndex >= 0) {
                    String segmentFromSameDocument = getSingleDocumentSegments(
                            currentDocumentIndex,
                            documentOrdinals,
                            indexDocumentStarted,
                            i - 1);
                    result.append(segmentFromSameDocument);
                }

                indexDocumentStarted = i;
                currentDocumentIndex = segmentCoordinates.getDocumentIndex();
            }
        }

        // The last open run is flushed here, because the loop only flushes a run when the next
        // document begins.
        if (currentDocumentIndex >= 0) {

            String segmentFromLastDocument = getSingleDocumentSegments(
                    currentDocumentIndex,
                    documentOrdinals,
                    indexDocumentStarted,
                    documentOrdinals.length - 1);
            result.append(segmentFromLastDocument);
        }

        return result.toString();
    }

    @Override
    public String getSourceFilePath() {
        return null;
    }

    @Override
    public Locale getSourceLocale() {

        // Taken from the first subdocument and cached, on the assumption that all documents share
        // one language pair.
        if (_sourceLocale == null) {
            _sourceLocale = provideSourceLocale();
        }

        return _sourceLocale;
    }

    @Override
    public Bilingment getSubdocument(final int segmentOrdinal) {

        return runOnDocumentBySegmentOrdinal(
                segmentOrdinal,
                MergedXliffHolder::getBilingment);
    }

    @Override
    public int getSubdocumentSegmentOffset(int documentOrdinal) {

        BilingmentSegment bilingmentSegment = this.getBilingmentSegment(documentOrdinal);

        int subdocumentOrdinal = bilingmentSegment.getSubdocumentOrdinal();

        return documentOrdinal - subdocumentOrdinal;
    }

    @Override
    public Map<String, String> getSystemAttributes(final int segmentOrdinal) {

        return runOnDocumentBySegmentOrdinal(segmentOrdinal, this::getSystemAttributesInternal);
    }

    @Override
    public Locale getTargetLocale() {

        if (_targetLocale == null) {
            _targetLocale = provideTargetLocale();
        }

        return _targetLocale;
    }

    @Override
    public Date getTemporaryDataLastModifiedTime() {

        // Only subdocuments that report temporary data contribute a date. The newest one is
        // returned, or the current time if none contribute.
        List<Date> subDocuementsModificationDates = new ArrayList<>();

        runIteratingDocuments(
                (documentHolder) -> {
                    if (documentHolder.getBilingment().temporaryDataExists()) {
                        subDocuementsModificationDates.add(documentHolder.getBilingment().getTemporaryDataLastModifiedTime());
                    }
                });

        Date modificationDate = new Date();
        if (!subDocuementsModificationDates.isEmpty()) {
            // Sorting ascending puts the most recent date last.
            Collections.sort(subDocuementsModificationDates);
            modificationDate = subDocuementsModificationDates.get(subDocuementsModificationDates.size() - 1);
        }

        return modificationDate;
    }

    @Override
    public int getTotalHiddenSegmentCount() {

        IntResult count = new IntResult(0);

        runIteratingDocuments(
                (documentHolder) -> count.add(documentHolder.getBilingment().getTotalHiddenSegmentCount()));

        return count.getResult();
    }

    @Override
    public int getTotalHiddenWordCount() {

        IntResult count = new IntResult(0);

        runIteratingDocuments(
                (documentHolder) -> count.add(documentHolder.getBilingment().getTotalHiddenWordCount()));

        return count.getResult();
    }

    @Override
    public int getTotalSegmentCount() {

        IntResult count = new IntResult(0);
        runIteratingDocuments((documentHolder) -> count.add(documentHolder.getBilingment().getTotalSegmentCount()));

        return count.getResult();
    }

    @Override
    public int getTotalVisibleSegmentCount() {

        IntResult count = new IntResult(0);

        runIteratingDocuments(
                (documentHolder) -> count.add(documentHolder.getBilingment().getTotalVisibleSegmentCount()));

        return count.getResult();
    }

    @Override
    public int getTotalVisibleWordCount() {

        IntResult count = new IntResult(0);

        runIteratingDocuments(
                (documentHolder) -> count.add(documentHolder.getBilingment().getTotalVisibleWordCount()));

        return count.getResult();
    }

    @Override
    public int getTranslatedHiddenSegmentCount() {

        IntResult count = new IntResult(0);

        runIteratingDocuments(
                (documentHolder) -> count.add(documentHolder.getBilingment().getTranslatedHiddenSegmentCount()));

        return count.getResult();
    }

    @Override
    public int getTranslatedSegmentCount() {

        IntResult count = new IntResult(0);

        runIteratingDocuments(
                (documentHolder) -> count.add(documentHolder.getBilingment().getTranslatedSegmentCount()));

        return count.getResult();
    }

    @Override
    public int getTranslatedVisibleSegmentCount() {

        IntResult count = new IntResult(0);

        runIteratingDocuments(
                (documentHolder) -> count.add(documentHolder.getBilingment().getTranslatedVisibleSegmentCount()));

        return count.getResult();
    }

    @Override
    public Map<String, String> getUserAttributes(final int segmentOrdinal) {

        return runOnDocumentBySegmentOrdinal(
                segmentOrdinal,
                (documentHolder) -> documentHolder.getBilingment().getUserAttributes(segmentOrdinal));
    }

    @Override
    public int getWordCount() {

        IntResult count = new IntResult(0);

        runIteratingDocuments(
                (documentHolder) -> count.add(documentHolder.getBilingment().getWordCount()));

        return count.getResult();
    }

    @Override
    public void initialize() {

        runIteratingDocuments(
                (documentHolder) -> {

                    documentHolder.getBilingment().initialize();
                });
    }

    @Override
    public boolean isAbsoluteFilePathAvailable() {
        return false;
    }

    @Override
    public boolean isDatatypeAvailable() {
        return false;
    }

    @Override
    public boolean isDocumentModified() {
        return isModifiedInternal();
    }

    @Override
    public boolean isSourceFilePathAvailable() {
        return false;
    }

    @Override
	public boolean isSplitFile(final int documentOrdinal) {
		return this.getSubdocument(documentOrdinal).isSplitFile(documentOrdinal);
	}

    @Override
    public void lockDocument() {
        getDocumentLock().lock();
    }

    @Override
    public void registerListener(final XliffNotificationListener listener) {

        final int documentCount = getDocumentHolders().length;

        runIteratingDocuments(
                (documentHolder) -> {

                    XliffNotificationListener sublistener = createSubListener(listener, documentCount, documentHolder.getIndex());

                    documentHolder.getBilingment().registerListener(sublistener);

                    // The previous sublistener must be read and removed before storeListener
                    // overwrites the stored reference, or it would stay registered with no handle
                    // left to remove it.
                    unregisterExistingListener(documentHolder);

                    storeListener(documentHolder, sublistener);
                });
    }

    @Override
    public void save() {

        runIteratingDocuments(this::saveSingleDocumentConditionaly);
    }

    public void setDisplayFilename(final String displayFilename) {
        _displayFilename = displayFilename;
    }

    @Override
    public void setDocumentModified(final boolean modified) {

        // Sets the aggregate flag and pushes the same value down to every subdocument, unlike the
        // per-segment variant below, which touches only the owning subdocument.
        setModifiedInternal(modified);

        runIteratingDocuments(
                (documentHolder) -> documentHolder.getBilingment().setDocumentModified(modified));
    }

    @Override
    public void setDocumentModified(final int segmentOrdinal) {

        setModifiedInternal(true);

        // The lambda routes through a Void-returning helper so it fits the Function shape of
        // runOnDocumentBySegmentOrdinal.
        runOnDocumentBySegmentOrdinal(
                segmentOrdinal,
                (documentHolder) -> setDocumentModifiedInternal(documentHolder, true));
    }

	@Override
	public void setUseHiddenSegments(final boolean useHiddenSegments) {

		runIteratingDocuments(
				(documentHolder) -> documentHolder.getBilingment().setUseHiddenSegments(useHiddenSegments));
	}

	@Override
    public boolean temporaryDataExists() {

        BooleanResult resultHolder = new BooleanResult(false);

        runIteratingDocuments(
                (documentHolder) -> {
                    boolean tempExists = documentHolder.getBilingment().temporaryDataExists();
                    // Logical OR across subdocuments: the result is true if any one of them has
                    // temporary data.
                    resultHolder.applyOR(tempExists);
                });

        return resultHolder.getResult();
    }

    @Override
    public void unlockDocument() {
        getDocumentLock().unlock();
    }

    @Override
    public void unregisterListener(final XliffNotificationListener listener) {

        // Detaches the sublistener stored on each holder, whatever listener is passed in.
        runIteratingDocuments(this::unregisterExistingListener);
    }

    @Override
    public void updateSegmentMapping() {
        createSegmentMapper();
    }

    @Override
    public void updateTotalSegmentCount(
            final int totalSegmentCount,
            final int totalHiddenSegmentCount) {

        if (LOG.isWarnEnabled()) {
            LOG.warn("Nonsupported operation");
        }

    }

    @Override
    public void updateTotalTranslatedSegmentCount(
            final int totalTranslatedSegmentCount,
            final int totalHiddenTranslatedSegmentCount) {

        if (LOG.isWarnEnabled()) {
            LOG.warn("Nonsupported operation");
        }
    }

    @Override
    public void updateTotalWordCount(
            final int totalWordCount,
            final int totalHiddenWordCount) {

        if (LOG.isWarnEnabled()) {
            LOG.warn("Nonsupported operation");
        }
    }

	@Override
	public boolean useHiddenSegments() {
		
		BooleanResult resultHolder = new BooleanResult(false);

        runIteratingDocuments(
                (documentHolder) -> {
                	boolean tempExists = documentHolder.getBilingment().useHiddenSegments();
                    resultHolder.applyOR(tempExists);
                });

        return resultHolder.getResult();
	}
    
    private MergedXliffHolder createHolder(
            final XliffDocument xliffDocument,
            final int index) {
        return new MergedXliffHolder(instantiateSubdocument(xliffDocument), index);
    }

    /**
     * Builds a boundary array holding the global ordinal of each document's last element. For
     * counts 3, 0 and 5 it yields 2, 2 and 7: the empty document repeats the previous boundary,
     * and an empty first document gets -1.
     */
    private MultiBilingmentElementMapper createMapper(final ToIntFunction<MergedXliffHolder> function) {

        final int size = getDocumentHolders().length;

        final int[] boundariesArray = new int[size];

        int last = -1;
        for (int i = 0; i < size; i++) {

            final MergedXliffHolder documentHolder = getDocumentHolders()[i];

            final int documentElementCount = function.applyAsInt(documentHolder);

            boundariesArray[i] = last + documentElementCount;

            last = boundariesArray[i];
        }

        return new MultiBilingmentElementMapper(boundariesArray);
    }

    private void createSegmentMapper() {
        // Both mappers are rebuilt together so that switching the hidden-segment setting never
        // selects a stale mapper.
        createSegmentMapperInternal();
        createVisibleSegmentMapperInternal();
    }

    private void createSegmentMapperInternal() {
        _segmentMapper = createMapper(this::getDocumentSegmentCount);
    }

    private XliffNotificationListener createSubListener(
            final XliffNotificationListener listener,
            final int documentCount,
            final int index) {

        // Only the progress percentage is forwarded; the outgoing event always has a null type and
        // null last argument. A null event or percentage gives a null percentage.
        return (subEvent) -> {

            Float percentage = null;
            if (subEvent != null) {
                if (subEvent.getPercentage() != null) {
                    percentage = Float.valueOf(translatePercentageProgress(subEvent.getPercentage(), documentCount, index));
                }
            }

            XliffNotificationInfo event = new XliffNotificationInfo(
                    (XliffNotificationTypeEnum) null,
                    0L,
                    percentage,
                    null);

            return listener.handleEvent(event);
        };
    }

    private void createVisibleSegmentMapperInternal() {
        _visibleSegmentMapper = createMapper(this::getDocumentVisibleSegmentCount);
    }

    private BilingmentSegment getBilingmentSegmentInternal(final int segmentOrdinal) {

        return runOnDocumentElement(
                segmentOrdinal,
                getSegmentMapper(),
                this::getBilingmentSegmentInternal);
    }

    private BilingmentSegment getBilingmentSegmentInternal(
            final MergedXliffHolder documentHolder,
            final MultiBilingmentElementCoordinates segmentCoordinates) {

        XliffSegment segment = documentHolder.getBilingment().getSegment(segmentCoordinates.getDocumentElementOrdinal());

        return new BilingmentSegment(
                segment,
                segmentCoordinates.getMultiBilingmentOrdinal(),
                segmentCoordinates.getDocumentElementOrdinal());
    }

    private SegmentCountChangedNotifier getDocumentChangedNotifier() {
        return _documentChangedNotifier;
    }

    private MergedXliffHolder[] getDocumentHolders() {

        // If another thread holds the lock, acquiring and releasing it here makes this thread wait
        // until that holder is done. The owning thread and unlocked callers get the array
        // directly.
        if (getDocumentLock().isLocked()) {

            if (getDocumentLock().isHeldByCurrentThread()) {
                return _documentHolders;
            }

            try {
                getDocumentLock().lock();

                return _documentHolders;
            } finally {
                getDocumentLock().unlock();
            }
        }
        return _documentHolders;
    }

    private ReentrantLock getDocumentLock() {
        return _documentLock;
    }

    private int getDocumentParagraphCount(final MergedXliffHolder mergedXliffHolder) {
        return mergedXliffHolder.getBilingment().getParagraphCount();
    }

    private int getDocumentSegmentCount(final MergedXliffHolder mergedXliffHolder) {
        return mergedXliffHolder.getBilingment().getTotalSegmentCount();
    }

    private int getDocumentVisibleSegmentCount(final MergedXliffHolder mergedXliffHolder) {
        return mergedXliffHolder.getBilingment().getTotalVisibleSegmentCount();
    }

    private BilingmentEditorOptions getEditorOptionsInternal(final MergedXliffHolder documentHolder) {
        // Options are cached per holder. On first request the subdocument's options get the global
        // formatting flag, so formatting is offered only if all documents support it.
        BilingmentEditorOptions editorOptions = documentHolder.getEditorOptions();
        if (editorOptions == null) {
            editorOptions = documentHolder.getBilingment().getEditorOptions(-1);
            editorOptions.setFormattingSupported(getGlobalFormattingSupportedInternal());
            documentHolder.setEditorOptions(editorOptions);
        }
        return editorOptions;
    }

    private XliffElementsExtractor getElementExtractor() {
        return _elementExtractor;
    }

    private boolean getGlobalFormattingSupportedInternal() {
        if (_globalFormattingSupported == null) {
            _globalFormattingSupported = isFormatingSupportedForAllDocuments();
        }

        return _globalFormattingSupported;
    }

    private MultiBilingmentElementMapper getParagraphMapper() {
        if (_paragraphMapper == null) {
            _paragraphMapper = createMapper(this::getDocumentParagraphCount);
        }

        return _paragraphMapper;
    }

    private MultiBilingmentElementMapper getSegmentMapper() {
    	
    	MultiBilingmentElementMapper mapper;

    	// The choice is recomputed on every lookup, and each check walks all subdocuments through
    	// useHiddenSegments.
    	if (useHiddenSegments()) {
    		mapper = getSegmentMapperInternal();
        } else {
        	mapper = getVisibleSegmentMapperInternal();
        }
    	
    	return mapper;
    }

    private MultiBilingmentElementMapper getSegmentMapperInternal() {
        if (_segmentMapper == null) {
            createSegmentMapperInternal();
        }
        return _segmentMapper;
    }

    private String getSingleDocumentSegments(
            int documentIndex,
            int[] segmentsOrdinalNumber,
            int start,
            int end) {
        // The subdocument receives the shared local-ordinal array together with the run's start
        // and end positions, not a copy of just that run.
        return getDocumentHolders()[documentIndex].getBilingment().getSegments(
                segmentsOrdinalNumber,
                start,
                end);
    }

    private Map<String, String> getSystemAttributesInternal(final MergedXliffHolder documentHolder) {
        return documentHolder.getBilingment().getXliffDocument().getSystemAttributes();
    }

    private MultiBilingmentElementMapper getVisibleSegmentMapperInternal() {
        if (_visibleSegmentMapper == null) {
            createVisibleSegmentMapperInternal();
        }
        return _visibleSegmentMapper;
    }

    private XliffBilingment instantiateSubdocument(final XliffDocument xliffDocument) {
        // Every subdocument shares the same extractor and the same notifier, which rebuilds this
        // object's segment mappers.
        return new XliffBilingment(xliffDocument, getElementExtractor(), getDocumentChangedNotifier());
    }

    private boolean isFormatingSupportedForAllDocuments() {

        boolean formatingEnabled = true;
        final int size = getDocumentHolders().length;
        for (int i = 0; i < size; i++) {
            MergedXliffHolder mergedXliffHolder = getDocumentHolders()[i];
            // Stops at the first subdocument without formatting support, since one is enough to
            // make the result false.
            if (!mergedXliffHolder.getBilingment().getEditorOptions(-1).isFormattingSupported()) {
                formatingEnabled = false;
                break;
            }
        }

        return formatingEnabled;
    }

    private boolean isModifiedInternal() {
        return _modified;
    }

    private RuntimeException mergeExceptions(final Map<MergedXliffHolder, RuntimeException> exceptions) {

        RuntimeException merged;
        // A single failure is rethrown unchanged, keeping its type. Several failures are collapsed
        // into a plain RuntimeException whose message lists each message, in map iteration order,
        // which need not match document order.
        if (exceptions.size() == 1) {
            merged = exceptions.values().iterator().next();
        } else {

            StringBuilder b = new StringBuilder();
            b.append(MULTIPLE_EXCEPTIONS_MESSAGE);
            for (Map.Entry<MergedXliffHolder, RuntimeException> entry : exceptions.entrySet()) {
                b.append(entry.getValue().getMessage());
                b.append('\n');
            }

            merged = new RuntimeException(b.toString());
        }

        return merged;
    }

    private Locale provideSourceLocale() {
        return _documentHolders[0].getBilingment().getSourceLocale();
    }

    private Locale provideTargetLocale() {
        return _documentHolders[0].getBilingment().getTargetLocale();
    }

    private void runIteratingDocuments(final Consumer<MergedXliffHolder> function) {

        Map<MergedXliffHolder, RuntimeException> exceptions = null;

        // Each holder is processed even after an earlier one throws. Failures are logged and
        // collected, and rethrown only once the loop is done, so one bad subdocument does not stop
        // work on the others.
        for (MergedXliffHolder documentHolder : getDocumentHolders()) {
            try {
                function.accept(documentHolder);
            } catch (RuntimeException e) {

                if (LOG.isErrorEnabled()) {
                    LOG.error(e.getMessage(), e);
                }

                if (exceptions == null) {
                    exceptions = new HashMap<>();
                }

                exceptions.put(documentHolder, e);
            }
        }

        if (exceptions != null) {

            throw mergeExceptions(exceptions);
        }
    }

    private <T> T runOnDocumentBySegmentOrdinal(
            final int segmentOrdinal,
            final Function<MergedXliffHolder, T> function) {

        return runOnDocumentElement(
                segmentOrdinal,
                getSegmentMapper(),
                (documentHolder, coordinates) -> function.apply(documentHolder));
    }

    private <T> T runOnDocumentElement(
            final int elementOrdinal,
            final MultiBilingmentElementMapper mapper,
            final BiFunction<MergedXliffHolder, MultiBilingmentElementCoordinates, T> function) {

        // The mapper gives both the document index used to pick the holder and the local ordinal
        // passed on to the function.
        final MultiBilingmentElementCoordinates elementCoordinates = mapper.locateElement(elementOrdinal);

        final MergedXliffHolder documentHolder = getDocumentHolders()[elementCoordinates.getDocumentIndex()];

        return function.apply(documentHolder, elementCoordinates);
    }

    private void saveSingleDocumentConditionaly(final MergedXliffHolder documentHolder) {
        XliffBilingment bilingment = documentHolder.getBilingment();
        // Unmodified subdocuments are skipped, so saving the combined document writes only the
        // files that changed.
        if (bilingment.isDocumentModified()) {
            bilingment.save();
        }
    }

    private Void setDocumentModifiedInternal(
            final MergedXliffHolder documentHolder,
            final boolean modified) {
        documentHolder.getBilingment().setDocumentModified(modified);
        return null;
    }

    private void setModifiedInternal(final boolean modified) {
        _modified = modified;
    }

    private void storeListener(
            final MergedXliffHolder mergedXliffHolder,
            final XliffNotificationListener sublistener) {
        mergedXliffHolder.setRegisteredListener(sublistener);
    }

    private float translatePercentageProgress(
            float percentage,
            final int documentCount,
            int index) {

        // Maps a subdocument's 0–100 progress into its slice of the combined range. With 4
        // documents, index 2 at 50 percent gives (200 + 50) / 4 = 62.5.
        return (100 * index + percentage) / documentCount;
    }

    private void unregisterExistingListener(final MergedXliffHolder mergedXliffHolder) {

        XliffNotificationListener registeredSubListner = mergedXliffHolder.getRegisteredListener();
        // Holders that never had a listener registered store none, so there is nothing to remove
        // from those subdocuments.
        if (registeredSubListner != null) {
            mergedXliffHolder.getBilingment().unregisterListener(registeredSubListner);
        }
    }
}
