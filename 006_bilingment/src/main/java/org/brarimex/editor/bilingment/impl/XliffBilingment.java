/*
 * Adapts one XliffDocument to the Bilingment interface, so the editor sees a document that is its
 * own only subdocument, at ordinal 0 with segment offset 0. Nearly every call is forwarded to the
 * wrapped document through getXliffDocumentInternal, which first waits while another thread holds
 * the lock taken by lockDocument. Editor options, the grade and score model, the phase list, the
 * last phase and the display name are built on first request and then reused; the extractor builds
 * the first three. Count updates are written straight into the document, and a change to the total
 * segment count is also reported to the optional notifier.
 */
package org.brarimex.editor.bilingment.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.BilingmentEditorOptions;
import org.brarimex.editor.bilingment.model.BilingmentPhase;
import org.brarimex.editor.bilingment.model.BilingmentSegment;
import org.brarimex.editor.bilingment.model.GradeScoreModel;
import org.brarimex.editor.bilingment.model.SegmentCountChangedNotifier;
import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.EditorOptions;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;

/**
 * Per-segment and per-subdocument arguments are ignored throughout because the whole file is one
 * unit, so phases, options, attributes and grades are the same for every ordinal.
 */
public class XliffBilingment implements Bilingment {

    /**
     * Cached last path element of the source XLIFF path; null until the display name is first
     * asked for.
     */
    private String _displayFilename;

    /**
     * May be null; count updates are then written without any notification.
     */
    private final SegmentCountChangedNotifier _documentChangedNotifier;

    /**
     * Shared by lockDocument, unlockDocument and every document access, which waits while another
     * thread owns it.
     */
    private final ReentrantLock _documentLock;

    /**
     * Lazy cache filled by getEditorOptions and never refreshed afterwards.
     */
    private BilingmentEditorOptions _editorOptions;

    private final XliffElementsExtractor _elementExtractor;

    /**
     * Lazy cache filled by getGradeScoreModel and never refreshed afterwards.
     */
    private XliffGradeScoreModel _gradeScoreModel;

    /**
     * Lazy cache derived from the phase list; it stays fixed once set.
     */
    private BilingmentPhase _lastPhase;

    /**
     * Changed only through setDocumentModified; save leaves it as it is.
     */
    private boolean _modified;

    /**
     * Lazy cache of the header phases, handed out as is by getPhases.
     */
    private ArrayList<BilingmentPhase> _phases;

    private final XliffDocument _xliffDocument;

    public XliffBilingment(XliffDocument xliffDocument) {
        // Uses a new extractor and no notifier, so updateTotalSegmentCount will not report
        // changes.
        this(xliffDocument, new XliffElementsExtractor(), null);
    }

    public XliffBilingment(XliffDocument xliffDocument,
                           XliffElementsExtractor extractor,
                           SegmentCountChangedNotifier documentChangedNotifier) {
        // The document and the extractor are both required because every accessor and lazy cache
        // uses them; only the notifier may be null.
        if ((null == xliffDocument) || (null == extractor)) {
            throw new IllegalArgumentException("Null parameters");
        }

        _documentChangedNotifier = documentChangedNotifier;
        _xliffDocument = xliffDocument;
        _elementExtractor = extractor;
        _modified = false;
        // Each instance creates its own lock, so the lock is not shared with other bilingments.
        _documentLock = new ReentrantLock();
    }

    @Override
    public boolean containsSubdocuments() {
        return false;
    }

    @Override
    public void deleteTemporaryData() {
        getXliffDocumentInternal().deleteTemporaryData();
    }

    @Override
    public boolean dispose() {
        return dispose(false);
    }

    @Override
    public boolean dispose(boolean temporary) {
        // true calls the document's dispose(true) overload and false its no-argument dispose; the
        // boolean result is passed back unchanged.
        return (temporary) ? getXliffDocumentInternal().dispose(true) : getXliffDocumentInternal().dispose();
    }

    @Override
    public String getAbsoluteFilePath() {
        return getXliffDocumentInternal().getSourceXliffAbsolutePath();
    }

    @Override
    public BilingmentSegment getBilingmentSegment(int ordinal) {
        // Builds a new wrapper on each call around the document's segment, keeping the ordinal the
        // caller asked for.
        return new BilingmentSegment(getSegmentInteral(ordinal), ordinal);
    }

    @Override
    public BilingmentPhase getCurrentPhase(int segmentOrdinal) {
        // Every segment reports the last phase in the header's list, or NULL_PHASE when the list
        // is empty.
        return getLastPhase();
    }

    @Override
    public String getDatatype() {
        return getXliffDocumentInternal().getDatatype();
    }

    @Override
    public String getDisplayFilename() {
        return getDisplayFilenameInternal();
    }

    @Override
    public List<Bilingment> getDocuments() {
        // A one-element list holding this instance; Arrays.asList gives a fixed-size list, so
        // adding or removing throws UnsupportedOperationException.
        return Arrays.asList(new Bilingment[] { this });
    }

    @Override
    public BilingmentEditorOptions getEditorOptions(int ordinal) {
        // Built once from the document's editor options and reused for every ordinal; later
        // changes to those options are not read again.
        if (null == _editorOptions) {
            EditorOptions editorOptions = getXliffDocumentInternal().getEditorOptions();
            BilingmentEditorOptions bilingmentEditorOptions = getElementExtractor().extractEditorOptions(editorOptions);
            _editorOptions = bilingmentEditorOptions;
        }

        return _editorOptions;
    }

    @Override
    public GradeScoreModel getGradeScoreModel(int segmentOrdinal) {
        // Built once; the constructor rejects a null document, so the extractor always gets a
        // document here and returns a model rather than null.
        if (null == _gradeScoreModel) {
            XliffGradeScoreModel xliffGradeScoreModel = getElementExtractor().extractGradeScoreModel(
                                                                                                     getXliffDocumentInternal());
            _gradeScoreModel = xliffGradeScoreModel;
        }

        return _gradeScoreModel;
    }

    @Override
    public int getOrdinalOfSubdocument(Bilingment subdocument) {
        // The class does not override equals, so only this very instance is accepted; any other
        // bilingment, or null, throws.
        if (!this.equals(subdocument)) {
            throw new IllegalArgumentException("Bilingment does not contain requested subdocument");
        }

        return 0;
    }

    @Override
    public String getOriginalSourceFileName() {
        // FilenameUtils.getName keeps only the text after the last slash or backslash, e.g.
        // dir/a.docx gives a.docx.
        return FilenameUtils.getName(getXliffDocumentInternal().getOriginalFile());
    }

    @Override
    public XliffParagraph getParagraph(int ordinal) {
        // Callers count paragraphs from 0 but the document counts positions from 1, so ordinal 0
        // asks for position 1 and ordinal 4 for position 5.
        return getXliffDocumentInternal().getParagraphByPosition(ordinal + 1);
    }

    @Override
    public int getParagraphCount() {
        return getXliffDocumentInternal().getParagraphCount();
    }

    @Override
    public List<BilingmentPhase> getPhases(int segmentOrdinal) {
        // The cached list itself is returned, so changes a caller makes to it are seen by later
        // calls.
        return getPhasesInternal();
    }

    @Override
    public XliffSegment getSegment(int ordinal) {
        return getSegmentInteral(ordinal);
    }

    @Override
    public String getSegments(int[] lockedPosition, int direction, int jump) {

        // The document's IOException is rethrown wrapped in a RuntimeException because this method
        // declares no checked exception.
        try {
            return getXliffDocumentInternal().getSegments(lockedPosition, direction, jump);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getSourceFilePath() {
        return getXliffDocumentInternal().getOriginalFile();
    }

    @Override
    public Locale getSourceLocale() {
        return getXliffDocumentInternal().getSourceLocale();
    }

    @Override
    public Bilingment getSubdocument(int ordinal) {
        // Always this, matching the single entry of getDocuments.
        return this;
    }

    @Override
    public int getSubdocumentSegmentOffset(int subdocumentOrdinal) {
        return 0;
    }

    @Override
    public Map<String, String> getSystemAttributes(int segmentOrdinal) {
        // Both attribute maps come from the document as a whole; the segment ordinal is not used.
        return getXliffDocumentInternal().getSystemAttributes();
    }

    @Override
    public Locale getTargetLocale() {
        return getXliffDocumentInternal().getTargetLocale();
    }

    @Override
    public Date getTemporaryDataLastModifiedTime() {
        return getXliffDocumentInternal().getTemproraryDataLastModifiedTime();
    }

    @Override
    public int getTotalHiddenSegmentCount() {
        return getXliffDocumentInternal().getTotalHiddenSegmentCount();
    }

    @Override
    public int getTotalHiddenWordCount() {
        return getXliffDocumentInternal().getTotalHiddenSegmentWordCount();
    }

    @Override
    public int getTotalSegmentCount() {
        return getXliffDocumentInternal().getTotalSegmentCount();
    }

    @Override
    public int getTotalVisibleSegmentCount() {
        // With USE_SEGMENTS_HIDDEN on, the document total is returned unchanged; otherwise hidden
        // segments are subtracted, e.g. 120 total and 20 hidden give 100 visible.
        return (FeatureSwitch.USE_SEGMENTS_HIDDEN) ? getXliffDocumentInternal().getTotalSegmentCount() : (getXliffDocumentInternal().getTotalSegmentCount() -
                                                                                                         getXliffDocumentInternal().getTotalHiddenSegmentCount());
    }

    @Override
    public int getTotalVisibleWordCount() {
        // Same switch as for segments: with it off, 5000 words and 600 hidden words give 4400
        // visible words.
        return (FeatureSwitch.USE_SEGMENTS_HIDDEN) ? getXliffDocumentInternal().getWordCount() : (getXliffDocumentInternal().getWordCount() -
                                                                                                  getXliffDocumentInternal().getTotalHiddenSegmentWordCount());
    }

    @Override
    public int getTranslatedHiddenSegmentCount() {
        return getXliffDocumentInternal().getTotalTranslatedlHiddenSegmentCount();
    }

    @Override
    public int getTranslatedSegmentCount() {
        return getXliffDocumentInternal().getTranslatedSegmentCount();
    }

    @Override
    public int getTranslatedVisibleSegmentCount() {
        // Same rule for translated segments: with the switch off, 80 translated and 15 translated
        // hidden give 65.
        return (FeatureSwitch.USE_SEGMENTS_HIDDEN) ? getXliffDocumentInternal().getTranslatedSegmentCount() : (getXliffDocumentInternal().getTranslatedSegmentCount() -
                                                                                                              getXliffDocumentInternal().getTotalTranslatedlHiddenSegmentCount());
    }

    @Override
    public Map<String, String> getUserAttributes(int segmentOrdinal) {
        return getXliffDocumentInternal().getUserAttributes();
    }

    @Override
    public int getWordCount() {
        return getXliffDocumentInternal().getWordCount();
    }

    public XliffDocument getXliffDocument() {
        return getXliffDocumentInternal();
    }

    @Override
    public void initialize() {
        getXliffDocumentInternal().initialize();
    }

    @Override
    public boolean isAbsoluteFilePathAvailable() {
        return true;
    }

    @Override
    public boolean isDatatypeAvailable() {
        return true;
    }

    @Override
    public boolean isDocumentModified() {
        return _modified;
    }

    @Override
    public boolean isSourceFilePathAvailable() {
        return true;
    }

    @Override
    public boolean isSplitFile(int ordinal) {
        // True whenever the document reports a split file, whatever ordinal is passed.
        return (null != getXliffDocumentInternal().getSplitFile());
    }

    @Override
    public void lockDocument() {
        // Blocks until the lock is free; the lock is reentrant, so each lockDocument by a thread
        // needs a matching unlockDocument before other threads can continue.
        getDocumentLock().lock();
    }

    @Override
    public void registerListener(XliffNotificationListener listener) {
        getXliffDocumentInternal().registerListener(listener);
    }

    @Override
    public void save() {
        // Only the document is written; the modified flag of this wrapper is not changed.
        getXliffDocumentInternal().save();
    }

    @Override
    public void setDocumentModified(boolean modified) {
        _modified = modified;
    }

    @Override
    public void setDocumentModified(int segmentOrdinal) {
        // Any segment change marks the whole document modified; which segment changed is not
        // recorded.
        setDocumentModified(true);
    }

    @Override
    public void setUseHiddenSegments(boolean useHiddenSegments) {
        getXliffDocumentInternal().setUseHiddenSegments(useHiddenSegments);
    }

    @Override
    public boolean temporaryDataExists() {
        return getXliffDocumentInternal().temporaryDataExists();
    }

    @Override
    public void unlockDocument() {
        // Must run on the thread that locked, because ReentrantLock throws
        // IllegalMonitorStateException for any other thread.
        getDocumentLock().unlock();
    }

    @Override
    public void unregisterListener(XliffNotificationListener listener) {
        getXliffDocumentInternal().unregisterListener(listener);
    }

    @Override
    public void updateSegmentMapping() {
        // A single document maps segment numbers one to one; there is nothing to rebuild.
    }

    @Override
    public void updateTotalSegmentCount(int visibleSegmentCount, int hiddenSegmentCount) {
        // The visible count is stored as the document's total segment count and the hidden count
        // is stored separately.
        getXliffDocumentInternal().setTotalSegmentCount(visibleSegmentCount);
        getXliffDocumentInternal().setTotalHiddenSegmentCount(hiddenSegmentCount);

        // Listeners are told only after both counts are stored, so they read matching totals;
        // without a notifier the update is silent.
        if (null != getDocumentChangedNotifier()) {
            getDocumentChangedNotifier().totalSegmentCountChanged();
        }
    }

    @Override
    public void updateTotalTranslatedSegmentCount(int visibleTranslatedSegmentCount, int hiddenTranslatedSegmentCount) {
        // Stores both translated counts; unlike updateTotalSegmentCount, no notifier is called
        // here.
        getXliffDocumentInternal().setTranslatedSegmentCount(visibleTranslatedSegmentCount);
        getXliffDocumentInternal().setTotalTranslatedlHiddenSegmentCount(hiddenTranslatedSegmentCount);
    }

    @Override
    public void updateTotalWordCount(int visible, int hidden) {
        // getXliffDocument goes through the same waiting accessor as the other update methods.
        getXliffDocument().setWordCount(visible);
        getXliffDocument().setTotalHiddenSegmentWordCount(hidden);
    }

    @Override
        public boolean useHiddenSegments() {
            return getXliffDocumentInternal().useHiddenSegments();
        }

        private String getDisplayFilenameInternal() {
            if (null == _displayFilename) {
                // File.getName keeps the last path element, e.g. /jobs/x/file.xlf gives file.xlf;
                // the name is computed once and reused.
                File f = new File(getXliffDocumentInternal().getSourceXliffAbsolutePath());
                _displayFilename = f.getName();
            }

            return _displayFilename;
        }

        private SegmentCountChangedNotifier getDocumentChangedNotifier() {
            return _documentChangedNotifier;
        }

        private ReentrantLock getDocumentLock() {
            return _documentLock;
        }

        private XliffElementsExtractor getElementExtractor() {
            return _elementExtractor;
        }

        private BilingmentPhase getLastPhase() {
            if (null == _lastPhase) {
                // NULL_PHASE is not null, so even an empty phase list is looked up only once.
                _lastPhase = getElementExtractor().getLastPhase(getPhasesInternal());
            }
            return _lastPhase;
        }

        private ArrayList<BilingmentPhase> getPhasesInternal() {
            if (null == _phases) {
                // Read once from the document header; later header changes do not reach this
                // cached list.
                ArrayList<BilingmentPhase> phases = getElementExtractor().extractPhases(getXliffDocumentInternal());
                _phases = phases;
            }

            return _phases;
        }

        private XliffSegment getSegmentInteral(int ordinal) {

            return getXliffDocumentInternal().getSegment(ordinal);
        }

        private XliffDocument getXliffDocumentInternal() {
            // If another thread holds the document lock, wait until it is released
            if ((getDocumentLock().isLocked()) && !(getDocumentLock().isHeldByCurrentThread())) {
                try {
                    // Locking blocks until the other thread calls unlockDocument, and the finally
                    // block releases the lock at once, so this call never keeps it.
                    getDocumentLock().lock();
                    return _xliffDocument;
                }
                finally {
                    getDocumentLock().unlock();
                }
            }

            // Reached when the lock is free or already held by this thread, so a thread between
            // lockDocument and unlockDocument reads without waiting.
            return _xliffDocument;

        }

    }
