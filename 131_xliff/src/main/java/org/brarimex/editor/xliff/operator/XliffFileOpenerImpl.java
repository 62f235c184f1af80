/*
 * Opens XLIFF files as Bilingment objects and then prepares an opened document for editing. A
 * single file is wrapped directly, and several files are loaded and merged into one. Documents
 * opened with a monitor are initialized with progress reporting, while the "uninitialized"
 * variants only construct them. postProcessXliffDocument then takes the document from an
 * XliffOpenerConfiguration, optionally builds a plain index, runs one pass of element processors
 * over it and collects what those processors gathered into an XliffOpenerResult. Collaborating
 * services arrive through the add/remove hooks and are read through synchronized getters. A
 * per-context holder supplies the ids used to name merged documents.
 */
package org.brarimex.editor.xliff.operator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.bilingment.services.DocumentMergingResult;
import org.brarimex.editor.bilingment.services.MergedDocumentProperties;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.commons.utils.ChecksumUtils;
import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.index.services.IndexManager;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.PlainIndexException;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceProvider;
import org.brarimex.editor.xliff.autopropagation.impl.ChecksumAutopropagator;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.BilingmentElementsIterator;
import org.brarimex.editor.xliff.commons.operator.processors.SegmentDifferenceProcessor;
import org.brarimex.editor.xliff.commons.operator.processors.SegmentVerifiableProcessor;
import org.brarimex.editor.xliff.commons.operator.processors.WordCountUpdaterProcessor;
import org.brarimex.editor.xliff.commons.status.processor.SplitMergeSegmentStatusProcessor;
import org.brarimex.editor.xliff.operator.processors.CheckOppUrlProcessor;
import org.brarimex.editor.xliff.operator.processors.CheckStaticContextURLProcessor;
import org.brarimex.editor.xliff.operator.processors.DisplayOrdinalProcessor;
import org.brarimex.editor.xliff.operator.processors.MergedFilesProcessor;
import org.brarimex.editor.xliff.operator.processors.NotesProcessor;
import org.brarimex.editor.xliff.operator.processors.ParagraphMarkProcessor;
import org.brarimex.editor.xliff.operator.processors.ParagraphPaintingProcessor;
import org.brarimex.editor.xliff.operator.processors.PlainIndexProcessor;
import org.brarimex.editor.xliff.operator.processors.RecalculateSegmentsProcessor;
import org.brarimex.editor.xliff.operator.processors.SegmentCountUpdaterProcessor;
import org.brarimex.editor.xliff.operator.processors.SegmentIdProcessor;
import org.brarimex.editor.xliff.services.WordCounterProviderService;
import org.brarimex.editor.xliff.services.XliffApplicationConfigurationService;
import org.brarimex.editor.xliff.services.notification.XliffNotificationMonitor;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerException;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.operator.XliffOpenerConfiguration;
import org.brarimex.editor.xliff.services.operator.XliffOpenerResult;
import org.brarimex.editor.xliff.services.segment.SegmentDifferenceService;
import org.brarimex.editor.xliff.services.segment.SegmentDifferenceServiceProvider;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * The service can be used to instantiate Xliff Documents or Bilinguals,
 * initialize plain index(-es), etc.
 */
public class XliffFileOpenerImpl implements XliffFileOpenerService, TranslationStatisticsServiceProvider,
        SegmentDifferenceServiceProvider {

    /**
     * Holder stored in the user's temporary context, keyed by this class. Its id generator numbers
     * merged document names, so numbering is per context rather than shared by all users of this
     * service.
     */
    private static class XliffFileOpenerContext {
        private UniqueIdGenerator _uniqueIdGenerator = new UniqueIdGenerator();

        public XliffFileOpenerContext() {
        }

        public UniqueIdGenerator getUniqueIdGenerator() {
            return _uniqueIdGenerator;
        }
    }

    private static final Logger   LOG                            = LoggerFactory.getLogger(XliffFileOpenerImpl.class);
    /**
     * Suffix of the segment-position index file. It is paired with CONTENT_INDEX_EXTENSION, so
     * both index files for one XLIFF share the same generated base name and differ only in this
     * suffix.
     */
    private static final String   SEG_INDEX_POSITION_EXTENSION   = "spi";

    private static final String   CONTENT_INDEX_EXTENSION        = "ci";

    private static final String   UNABLE_TO_CREATE_INDEX_FILES_VIEWABLE = Messages.getString("XliffFileOpenerImpl.4");
    /**
     * Used by convertException as the prefix of the message, with the original exception's message
     * appended.
     */
    protected static final String ERROR_READING_FILE_VIEWABLE     = Messages.getString("XliffFileOpenerImpl.7");

    /**
     * Service references are written only by the synchronized setters and read only through
     * synchronized getters, so a service bound or removed on another thread is seen by the next
     * call. Each one is null until its add hook runs and again after a matching remove.
     */
    private AppResourcesService   _appResourcesService;
    private BilingmentOperator    _bilingmentOperator;
    private IndexManager          _indexManager;
    private SegmentDifferenceService _segmentDifferenceService;
    private TranslationStatisticsService _translationStatisticsService;
    private WordCounterProviderService _wordCounterProviderService;
    private XliffApplicationConfigurationService _xliffApplicationConfigurationService;

    /**
     * Exposed as SegmentDifferenceServiceProvider, because SegmentDifferenceProcessor receives
     * this object and reads the service through it during iteration.
     */
    public synchronized SegmentDifferenceService getSegmentDifferenceService() {
        return _segmentDifferenceService;
    }

    /**
     * RecalculateSegmentsProcessor receives this object as its provider and reads the statistics
     * service through this getter.
     */
    @Override
    public synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    /**
     * Creates and fully initializes one XliffDocument with progress messages, then hands it to the
     * bilingment operator to wrap. Runtime and I/O failures are logged and passed through
     * convertException. The monitor is finished on every exit.
     */
    @Override
    public Bilingment openBilingment(String xliffFilePath, ProcessMonitor monitor) throws XliffFileOpenerException {
        // A null monitor is replaced with a do-nothing one, so the rest of the method calls it
        // without null checks.
        monitor = checkMonitor(monitor);

        XliffDocument document = null;
        Bilingment bilingment = null;

        try {
            File xliffFile = new File(xliffFilePath);

            monitor.message(Messages.getString("XliffFileOpenerImpl.1") + FilenameUtils.getName(xliffFilePath));

            document = instantiateXliffDocument(xliffFile, true, monitor);

            bilingment = getBilingmentOperator().wrapDocument(document);

            return bilingment;
        } catch (RuntimeException | IOException e) {
            LOG.error(e.getMessage(), e);
            throw convertException(e);
        } finally {
            // bilingment stays null when construction, initialization or wrapping failed. In that
            // case a document that was already created is disposed here, because no Bilingment
            // owns it. Once wrapping succeeds, the Bilingment holds the document and it is kept.
            if (bilingment == null) {
                safelyDisposeDocument(document);
            }
            monitor.finished();
        }
    }

    /**
     * Loads and initializes every file in list order, then merges them into one Bilingment under a
     * generated name. Failures are logged and converted. Every document loaded before a failure is
     * disposed, and the monitor is finished in all cases after the argument check.
     */
    @Override
    public Bilingment openMergedBilingment(List<String> filePaths, ProcessMonitor monitor) throws XliffFileOpenerException {
        monitor = checkMonitor(monitor);

        // Both a null list and an empty list are rejected before anything is reported to the
        // monitor.
        if (filePaths == null || filePaths.isEmpty()) {
            throw new IllegalArgumentException("Null parameters");
        }

        monitor.message(Messages.getString("XliffFileOpenerImpl.2"));

        DocumentMergingResult result = null;
        // Created outside the try block so that the finally block can still reach documents that
        // loadDocuments added before it failed.
        List<XliffDocument> documentList = new ArrayList<XliffDocument>(filePaths.size());
        try {
            loadDocuments(documentList, filePaths, monitor);

            // merge them
            MergedDocumentProperties properties = new MergedDocumentProperties();
            // The format pattern from the message bundle receives the next id from the per-context
            // generator, so two merges in the same context get different file names.
            properties.setFilename(String.format(Messages.getString("XliffFileOpenerImpl.6"),
                    getContext().getUniqueIdGenerator().getNextId()));
            result = getBilingmentOperator().mergeDocuments(documentList, properties);
        } catch (RuntimeException | IOException e) {
            LOG.error(e.getMessage(), e);
            throw convertException(e);
        } finally {
            // result is still null if any load, the naming step or the merge threw, and also if
            // mergeDocuments returned null. Every document already in documentList is then
            // disposed.
            if (result == null) {
                // operation failed, need to clean up
                safelyDisposeDocuments(documentList);
            }
            monitor.finished();
        }

        // Reached only without an exception. Null comes back only when mergeDocuments itself
        // returned null, and in that case the loaded documents have already been disposed.
        return result != null ? result.getMergedDocument() : null;
    }

    /**
     * Builds a merged Bilingment from documents that are constructed but not initialized, with no
     * monitor and with EMTPY_PROPERTIES. Only IOException is wrapped into
     * XliffFileOpenerException; runtime exceptions, including the missing-file check, propagate
     * unchanged.
     */
    @Override
    public Bilingment openUninitializedDocument(List<String> filePaths) {
        if (filePaths == null || filePaths.isEmpty()) {
            throw new IllegalArgumentException("Null parameters");
        }
        try {
            // instantiate documents
            List<XliffDocument> documentList = new ArrayList<XliffDocument>(filePaths.size());

            // Each path is checked just before its document is created. A missing file partway
            // through the list stops the loop with IllegalArgumentException.
            for (String path : filePaths) {
                File f = new File(path);
                if (!f.exists()) {
                    throw new IllegalArgumentException("File does not exist: " + f.getAbsolutePath());
                }
                XliffDocument xliffDocument = instantiateXliffDocument(f, false, null);
                documentList.add(xliffDocument);
            }

            DocumentMergingResult result = getBilingmentOperator().mergeDocuments(documentList,
                    MergedDocumentProperties.EMTPY_PROPERTIES);

            return result.getMergedDocument();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new XliffFileOpenerException(e);
        }
    }

    /**
     * Single-file form of the uninitialized open. A null path or a missing file raises
     * IllegalArgumentException, and an I/O failure during construction is logged and wrapped. The
     * document is wrapped without calling initialize.
     */
    @Override
    public Bilingment openUninitializedDocument(String xliffFilePath) {
        if (xliffFilePath == null) {
            throw new IllegalArgumentException("Null parameter");
        }
        File xliffFile = new File(xliffFilePath);
        if (!xliffFile.exists()) {
            throw new IllegalArgumentException("File does not exist: " + xliffFile.getAbsolutePath());
        }

        XliffDocument document;
        try {
            document = instantiateXliffDocument(xliffFile, false, null);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new XliffFileOpenerException(e);
        }

        return getBilingmentOperator().wrapDocument(document);
    }

    /**
     * Runs all configured processors over the document in one iteration and builds the result from
     * their collected state. Cancellation is checked before index creation and after the pass. Any
     * runtime failure disposes the whole bilingment before it is converted and rethrown, so the
     * caller must not keep using the configuration's document after an exception.
     */
    @Override
    public XliffOpenerResult postProcessXliffDocument(XliffOpenerConfiguration configuration) {
        ProcessMonitor monitor = getMonitor(configuration);

        Bilingment bilingment = null;

        try {
            bilingment = configuration.getDocument();
            List<Bilingment> documents = bilingment.getDocuments();

            // The first sub-document's path names the index files. An empty document list throws
            // IndexOutOfBoundsException here, which the catch turns into XliffFileOpenerException
            // after disposing the bilingment.
            String pathName = documents.get(0).getAbsoluteFilePath();
            File mainXliffFile = new File(pathName);

            // Checked before the index files are created. ProcessCancelledException passes through
            // convertException unchanged, so callers can tell cancellation apart from errors.
            if (monitor.isAborted()) {
                throw new ProcessCancelledException();
            }

            PlainIndex plainIndex = null;
            // When indexing is off, plainIndex stays null, and that null is what the
            // autopropagator receives.
            if (configuration.isUseIndex()) {
                plainIndex = preparePlainIndex(mainXliffFile, bilingment);
            }

            WordCountConfiguration wordCountConfiguration = configuration.getWordCountConfiguration();
            TokenizationConfiguration tokenizationConfiguration = configuration.getTokenizationConfiguration();
            List<String> countableTokens = configuration.getCountableTokens();

            // The autopropagator and the plain index processor receive the same PlainIndex
            // instance.
            ChecksumAutopropagator checksumAutopropagator = prepareChecksumAutopropagator(configuration, plainIndex);

            PlainIndexProcessor plainIndexProcessor = preparePlainIndexProcessor(configuration, plainIndex);
            CheckOppUrlProcessor checkOppUrlProcessor = prepareCheckOppUrlProcessor(configuration);
            CheckStaticContextURLProcessor staticContextProcessor = prepareStaticContextProcessor(configuration);
            SegmentDifferenceProcessor segmentDifferenceProcessor = prepareSegmentDifferenceProcessor(configuration);
            NotesProcessor notesProcessor = prepareNotesProcessor();
            SegmentIdProcessor segmentIdProcessor = prepareSegmentIdProcessor();
            ParagraphPaintingProcessor paragraphPaintingProcessor = prepareParagraphPaintingProcessor();
            ParagraphMarkProcessor paragraphMarkProcessor = prepareParagraphMarkProcessor();
            SegmentCountUpdaterProcessor segmentCountUpdaterProcessor = prepareSegmentCountUpdaterProcessor();
            RecalculateSegmentsProcessor recalculateSegmentsProcessor = prepreRecalculateSegmentsProcessor(
                    configuration);
            MergedFilesProcessor mergedFilesProcessor = prepareMergedFilesProcessor(configuration);
            DisplayOrdinalProcessor displayOrdinalProcessor = prepareDisplayOrdinalProcessor();
            SegmentVerifiableProcessor segmentVerifiableProcessor = prepareSegmentVerifiableProcessor(configuration);
            SplitMergeSegmentStatusProcessor splitMergeStatusProcessor = provideSplitMergeSegmentStatusProcessor();
            WordCountUpdaterProcessor wordCountUpdaterProcessor = prepareWordCountUpdaterProcessor(bilingment,
                    wordCountConfiguration, tokenizationConfiguration, countableTokens);
            
            // Extension processors supplied by the application configuration; they are placed
            // between the fixed leading group and the trailing group below.
            AbstractBilingmentElementsProcessor[] xliffAppProcessors =
                    getXliffApplicationConfigurationService().provideProcessors(AbstractBilingmentElementsProcessor.class);

            monitor.started(Messages.getString("XliffFileOpenerImpl.0"));

            // Leading group. Entries may be null: the static-context and opp-url processors are
            // created only when their configuration flags are set, and such nulls are passed to
            // the iterator unchanged.
            AbstractBilingmentElementsProcessor[] processorsAllSegments = new AbstractBilingmentElementsProcessor[] {
                    staticContextProcessor,
                    checkOppUrlProcessor,
                    segmentIdProcessor,
                    segmentCountUpdaterProcessor,
                    wordCountUpdaterProcessor
            };
            
            // Concatenates, in order, the five leading processors, the extension processors and
            // the eleven trailing ones. For example, two extension processors give 5 + 2 + 11 = 18
            // entries. Commons Lang's addAll returns a copy of the other array when one side is
            // null. The trailing group also holds nulls for disabled optional processors.
            AbstractBilingmentElementsProcessor[] processors = ArrayUtils.addAll(processorsAllSegments,
                    ArrayUtils.addAll(xliffAppProcessors, 
                            new AbstractBilingmentElementsProcessor[] {
                    checksumAutopropagator,
                    splitMergeStatusProcessor,
                    plainIndexProcessor,
                    segmentDifferenceProcessor,
                    notesProcessor,
                    paragraphPaintingProcessor,
                    paragraphMarkProcessor,
                    recalculateSegmentsProcessor,
                    mergedFilesProcessor,
                    displayOrdinalProcessor,
                    segmentVerifiableProcessor
            }));

            // A single pass over the document. The returned flag reports whether the document was
            // changed. Processors keep their findings internally, and prepareResult reads them
            // afterwards.
            boolean documentChanged = new BilingmentElementsIterator().iterate(bilingment, monitor, processors);
            // A cancellation during the pass becomes an exception here, so no result is built from
            // a partial pass, and the catch disposes the document.
            if (monitor.isAborted()) {
                throw new ProcessCancelledException();
            }

            return prepareResult(configuration, checksumAutopropagator, staticContextProcessor, plainIndexProcessor,
                    checkOppUrlProcessor, segmentIdProcessor, recalculateSegmentsProcessor, documentChanged);
        } catch (RuntimeException e) {
            LOG.error(e.getMessage(), e);
            if (bilingment != null) {
                // Disposes the whole bilingment, including all merged sub-documents, so a failed
                // post-process leaves nothing half-prepared in use.
                bilingment.dispose(true);
            }
            throw convertException(e);
        } finally {
            monitor.finished();
        }
    }

    /**
     * Returns the given monitor, or a DummyProcessMonitor when it is null.
     */
    private ProcessMonitor checkMonitor(ProcessMonitor monitor) {
        if (monitor == null) {
            monitor = new DummyProcessMonitor();
        }
        return monitor;
    }

    /**
     * Cancellation and already-converted opener exceptions are returned as they are. Everything
     * else, including IOException, becomes an XliffFileOpenerException whose message is the
     * viewable prefix followed by the original message. Both passed-through types are thrown
     * elsewhere without a throws declaration, so the cast to RuntimeException holds.
     */
    private RuntimeException convertException(Exception e) {
        RuntimeException converted;
        if (e instanceof ProcessCancelledException || e instanceof XliffFileOpenerException) {
            converted = (RuntimeException) e;
        } else {
            converted = new XliffFileOpenerException(ERROR_READING_FILE_VIEWABLE + e.getMessage(), true);
        }
        return converted;
    }

    /**
     * Builds the index file name from the XLIFF file name, the hex form of the checksum of its
     * path (two characters per byte), a dot and the extension, for example "a.xlf" + hex + ".ci".
     * Including the path's checksum keeps same-named files from different folders apart. getPath()
     * is used as given, so a relative path and an absolute path to the same file produce different
     * names.
     */
    private String generateIndexFilePath(File xliffFile, String extension) {
        byte[] md5 = ChecksumUtils.md5string(xliffFile.getPath());
        return xliffFile.getName() + HexFormat.of().formatHex(md5) + FilenameUtils.EXTENSION_SEPARATOR_STR + extension;
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized BilingmentOperator getBilingmentOperator() {
        return _bilingmentOperator;
    }

    /**
     * Lazily creates the per-context holder. Anything of another type stored under this class's
     * key is replaced with a new holder.
     */
    private XliffFileOpenerContext getContext() {
        TemporaryContext tempContext = ContextHolder.getContext().getTemporaryContext();
        Object item = tempContext.getItem(XliffFileOpenerImpl.class);
        if (item == null || !(item instanceof XliffFileOpenerContext)) {
            // initialize context object
            item = new XliffFileOpenerContext();
            tempContext.setItem(XliffFileOpenerImpl.class, item);
        }

        return (XliffFileOpenerContext) item;
    }

    /**
     * Asks the temp resources provider to create the index directory for the current user's temp
     * directory. An IOException here reaches preparePlainIndex, which converts it.
     */
    private File getIndexDir() throws IOException {
        UserContext context = ContextHolder.getContext();

        String tempUserDirName = context.getTempUserDir();
        return getAppResourcesService().getTempResourcesProvider().createIndexesDir(tempUserDirName);
    }

    private synchronized IndexManager getIndexManager() {
        return _indexManager;
    }

    private ProcessMonitor getMonitor(XliffOpenerConfiguration configuration) {
        return checkMonitor(configuration.getMonitor());
    }

    private String getUsername() {
        return ContextHolder.getContext().getUsername();
    }
    
    private synchronized WordCounterProviderService getWordCounterProviderService() {
        return _wordCounterProviderService;
    }
    
    private synchronized XliffApplicationConfigurationService getXliffApplicationConfigurationService() {
        return _xliffApplicationConfigurationService;
    }

    /**
     * Constructs the document against the user's temp XLIFF directory and applies the
     * hidden-segment feature switch. initialize() is called only when requested. While it runs, a
     * notification monitor bridges document events to the process monitor, and it is registered
     * only if a monitor is given.
     */
    private XliffDocument instantiateXliffDocument(File xliffFile, boolean initialize, ProcessMonitor monitor)
            throws IOException {
        File tempXliff = getAppResourcesService().getTempXliffDirectory(getUsername());
        
        XliffDocument xliffDocument = new XliffDocument(xliffFile, tempXliff);
        xliffDocument.setUseHiddenSegments(FeatureSwitch.USE_SEGMENTS_HIDDEN);

        // The uninitialized opens pass false and a null monitor, so they skip both the listener
        // and initialize.
        if (initialize) {
            // register listener if necessary
            XliffNotificationMonitor xliffNotificationMonitor = null;
            if (monitor != null) {
                xliffNotificationMonitor = new XliffNotificationMonitor(monitor, null);
                xliffDocument.registerListener(xliffNotificationMonitor);
            }

            xliffDocument.initialize();

            // unregister notification listener
            if (xliffNotificationMonitor != null) {
                xliffDocument.unregisterListener(xliffNotificationMonitor);
            }
        }

        return xliffDocument;
    }

    /**
     * Appends into the caller's list instead of returning a new one, so after a failure the caller
     * still holds the documents loaded so far and can dispose them. It returns that same list.
     */
    private List<XliffDocument> loadDocuments(List<XliffDocument> documentList, List<String> filePaths,
            ProcessMonitor validMonitor) throws IOException {
        for (String path : filePaths) {
            File xliffFile = new File(path);

            validMonitor.message(Messages.getString("XliffFileOpenerImpl.8"));
            XliffDocument xliffDocument = instantiateXliffDocument(xliffFile, true, validMonitor);
            documentList.add(xliffDocument);
        }

        return documentList;
    }

    /**
     * Returns null when the opp-url check is disabled, and prepareResult then skips copying its
     * findings.
     */
    private CheckOppUrlProcessor prepareCheckOppUrlProcessor(XliffOpenerConfiguration configuration) {
        CheckOppUrlProcessor checkOppUrlProcessor = null;
        if (configuration.isCheckForOppUrl()) {
            checkOppUrlProcessor = new CheckOppUrlProcessor();
        }
        return checkOppUrlProcessor;
    }

    /**
     * Created only when autopropagation is enabled. The index passed in is null whenever indexing
     * is off.
     */
    private ChecksumAutopropagator prepareChecksumAutopropagator(XliffOpenerConfiguration configuration,
            PlainIndex plainIndex) {
        ChecksumAutopropagator checksumAutopropagator = null;
        if (configuration.isAutopropagation()) {
            checksumAutopropagator = new ChecksumAutopropagator(plainIndex);
        }
        return checksumAutopropagator;
    }

    private DisplayOrdinalProcessor prepareDisplayOrdinalProcessor() {
        return new DisplayOrdinalProcessor();
    }

    /**
     * Only a document that contains sub-documents, meaning a merged one, gets this processor;
     * otherwise null is placed in the processor array.
     */
    private MergedFilesProcessor prepareMergedFilesProcessor(XliffOpenerConfiguration configuration) {
        Bilingment document = configuration.getDocument();
        return document.containsSubdocuments() ? new MergedFilesProcessor() : null;
    }

    private NotesProcessor prepareNotesProcessor() {
        return new NotesProcessor();
    }

    private ParagraphMarkProcessor prepareParagraphMarkProcessor() {
        return new ParagraphMarkProcessor();
    }

    private ParagraphPaintingProcessor prepareParagraphPaintingProcessor() {
        return new ParagraphPaintingProcessor();
    }

    /**
     * Creates the content index and the segment-position index in the user's index directory,
     * sized by the document's total visible segment count. Index and I/O failures become an
     * XliffFileOpenerException with the viewable message and the original as its cause.
     */
    private PlainIndex preparePlainIndex(File xliffFile, Bilingment document) {
        PlainIndex plainIndex = null;
        try {
            File indexDir = getIndexDir();

            String contentIndexPath = generateIndexFilePath(xliffFile, CONTENT_INDEX_EXTENSION);
            String segmentPositionIndexPath = generateIndexFilePath(xliffFile, SEG_INDEX_POSITION_EXTENSION);

            plainIndex = getIndexManager().create(indexDir, contentIndexPath, segmentPositionIndexPath,
                    document.getTotalVisibleSegmentCount());
        } catch (PlainIndexException | IOException e) {
            throw new XliffFileOpenerException(UNABLE_TO_CREATE_INDEX_FILES_VIEWABLE, e, true);
        }
        return plainIndex;
    }

    /**
     * Tied to the same flag as preparePlainIndex, so this processor exists exactly when an index
     * was created.
     */
    private PlainIndexProcessor preparePlainIndexProcessor(XliffOpenerConfiguration configuration,
            PlainIndex plainIndex) {
        PlainIndexProcessor plainIndexProcessor = null;
        if (configuration.isUseIndex()) {
            plainIndexProcessor = new PlainIndexProcessor(plainIndex, configuration.getSegmentHistoryOption());
        }
        return plainIndexProcessor;
    }

    /**
     * Copies processor findings into a new result. Each optional part is copied only when its flag
     * is set and its processor exists. The segment-id map and the document statistics are always
     * set, because their processors are created unconditionally.
     */
    private XliffOpenerResult prepareResult(XliffOpenerConfiguration configuration,
            ChecksumAutopropagator checksumAutopropagator, CheckStaticContextURLProcessor staticContextProcessor,
            PlainIndexProcessor plainIndexProcessor, CheckOppUrlProcessor checkOppUrlProcessor,
            SegmentIdProcessor segmentIdProcessor, RecalculateSegmentsProcessor recalculateSegmentsProcessor,
            boolean documentChanged) {
        XliffOpenerResult result = new XliffOpenerResult();

        result.setDocumentChanged(documentChanged);

        if (configuration.isAutopropagation()) {
            if (checksumAutopropagator != null) {
                // The autopropagator object itself is stored in the result, so the caller can use
                // its state after the pass.
                result.setAutopropagation(checksumAutopropagator);
            }
        }

        if (configuration.isUseIndex() && plainIndexProcessor != null) {
            result.setPlainIndex(plainIndexProcessor.getPlainIndex());
        }

        if (configuration.isCheckForOppUrl()) {
            if (checkOppUrlProcessor != null) {
                // Copies each URL-to-flag entry gathered during iteration into the result one by
                // one.
                checkOppUrlProcessor.getOppUrlExists().entrySet()
                        .forEach(entry -> result.addOppUrlExists(entry.getKey(), entry.getValue()));
            }
        }

        if (configuration.isCheckForStaticContextUrl()) {
            if (staticContextProcessor != null) {
                staticContextProcessor.getStaticContextURLExists().entrySet()
                        .forEach(entry -> result.addStaticContextURLExists(entry.getKey(), entry.getValue()));
            }
        }

        result.setSegmentIdToOrdinal(segmentIdProcessor.getSegmentIdMap());

        result.setDocumentTranslationStatistics(recalculateSegmentsProcessor.getDocumentStatistics());

        return result;
    }

    private SegmentCountUpdaterProcessor prepareSegmentCountUpdaterProcessor() {
        return new SegmentCountUpdaterProcessor();
    }

    /**
     * Requires both the configuration flag and a bound difference service. this is passed as the
     * provider, so the processor reads the service through getSegmentDifferenceService.
     */
    private SegmentDifferenceProcessor prepareSegmentDifferenceProcessor(XliffOpenerConfiguration configuration) {
        SegmentDifferenceProcessor segmentDifferenceProcessor = null;
        if (configuration.isUpdateSegmentDiff() && getSegmentDifferenceService() != null) {
            segmentDifferenceProcessor = new SegmentDifferenceProcessor(this, configuration.getSegmentHistoryOption());
        }
        return segmentDifferenceProcessor;
    }

    private SegmentIdProcessor prepareSegmentIdProcessor() {
        return new SegmentIdProcessor();
    }

    /**
     * Created only when the configuration asks to update the verifiable flag; otherwise null goes
     * into the processor array.
     */
    private SegmentVerifiableProcessor prepareSegmentVerifiableProcessor(XliffOpenerConfiguration configuration) {
        SegmentVerifiableProcessor segmentVerifiableProcessor = null;
        if (configuration.isUpdateSegmentVerifiable()) {
            segmentVerifiableProcessor = new SegmentVerifiableProcessor();
        }
        return segmentVerifiableProcessor;
    }

    private CheckStaticContextURLProcessor prepareStaticContextProcessor(XliffOpenerConfiguration configuration) {
        CheckStaticContextURLProcessor checkStaticContextURLProcessor = null;
        if (configuration.isCheckForStaticContextUrl()) {
            checkStaticContextURLProcessor = new CheckStaticContextURLProcessor();
        }
        return checkStaticContextURLProcessor;
    }

    /**
     * The word counter is chosen by the bilingment's source locale together with the word-count,
     * tokenization and countable-token settings. If no provider service is bound, the resulting
     * NullPointerException is converted by postProcessXliffDocument.
     */
    private WordCountUpdaterProcessor prepareWordCountUpdaterProcessor(Bilingment bilingment,
            WordCountConfiguration wordCountConfiguration, TokenizationConfiguration tokenizationConfiguration,
            List<String> countableTokens) {
        return new WordCountUpdaterProcessor(getWordCounterProviderService().provideWordCounter(
                bilingment.getSourceLocale(), wordCountConfiguration, tokenizationConfiguration, countableTokens));
    }

    /**
     * Receives this object as its TranslationStatisticsServiceProvider, along with the same
     * counting settings as the word count processor.
     */
    private RecalculateSegmentsProcessor prepreRecalculateSegmentsProcessor(XliffOpenerConfiguration configuration) {
        return new RecalculateSegmentsProcessor(this, configuration.getWordCountConfiguration(),
                configuration.getTokenizationConfiguration(), configuration.getCountableTokens());
    }

    private SplitMergeSegmentStatusProcessor provideSplitMergeSegmentStatusProcessor() {
        return new SplitMergeSegmentStatusProcessor();
    }

    /**
     * Disposing with true mirrors the failure path in postProcessXliffDocument; null is ignored so
     * callers can pass a document that was never created.
     */
    private void safelyDisposeDocument(XliffDocument document) {
        if (document != null) {
            document.dispose(true);
        }
    }

    private void safelyDisposeDocuments(List<XliffDocument> documents) {
        if (documents != null) {
            for (XliffDocument d : documents) {
                safelyDisposeDocument(d);
            }
        }
    }

    /**
     * Setters stay private and synchronized; outside code changes services only through the add
     * and remove hooks.
     */
    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setBilingmentOperator(BilingmentOperator bilingmentOperator) {
        _bilingmentOperator = bilingmentOperator;
    }
    
    private synchronized void setIndexManager(IndexManager indexManager) {
        _indexManager = indexManager;
    }
    
    private synchronized void setSegmentDifferenceService(SegmentDifferenceService segmentDifferenceService) {
        _segmentDifferenceService = segmentDifferenceService;
    }
    
    private synchronized void setTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }
    
    private synchronized void setWordCounterProviderService(WordCounterProviderService wordCounterProviderService) {
        _wordCounterProviderService = wordCounterProviderService;
    }
    
    private synchronized void setXliffApplicationConfigurationService(XliffApplicationConfigurationService xliffApplicationConfigurationService) {
        _xliffApplicationConfigurationService = xliffApplicationConfigurationService;
    }

    /**
     * Binding hooks: each add replaces the current reference unconditionally.
     */
    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addBilingmentOperator(BilingmentOperator service) {
        setBilingmentOperator(service);
    }

    protected void addIndexManager(IndexManager service) {
        setIndexManager(service);
    }

    protected void addSegmentDifferenceService(SegmentDifferenceService service) {
        setSegmentDifferenceService(service);
    }

    protected void addTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        setTranslationStatisticsService(translationStatisticsService);
    }

    protected void addWordCounterProviderService(WordCounterProviderService service) {
        setWordCounterProviderService(service);
    }

    protected void addXliffApplicationConfigurationService(XliffApplicationConfigurationService service) {
        setXliffApplicationConfigurationService(service);
    }

    /**
     * Clears the reference only if the given service equals the current one, so removing a stale
     * service after a newer one was added leaves the newer one in place.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeBilingmentOperator(BilingmentOperator service) {
        if (service.equals(getBilingmentOperator())) {
            setBilingmentOperator(null);
        }
    }

    protected void removeIndexManager(IndexManager service) {
        if (service.equals(getIndexManager())) {
            setIndexManager(null);
        }
    }

    protected void removeSegmentDifferenceService(SegmentDifferenceService service) {
        if (service.equals(getSegmentDifferenceService())) {
            setSegmentDifferenceService(null);
        }
    }

    protected void removeTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        if (translationStatisticsService.equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }
    
    protected void removeWordCounterProviderService(WordCounterProviderService service) {
        if (service.equals(getWordCounterProviderService())) {
            setWordCounterProviderService(null);
        }
    }
    
    protected void removeXliffApplicationConfigurationService(XliffApplicationConfigurationService service) {
        if (service.equals(getXliffApplicationConfigurationService())) {
            setXliffApplicationConfigurationService(null);
        }
    }
}
