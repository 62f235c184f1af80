/*
 * Writes a bilingual document out in three ways: saving it in place, saving its XLIFF document to
 * a new file, or generating the translated file in the original format. The translated-file path
 * finds a filter service for the document's datatype, optionally makes the target name unique,
 * builds the filter configuration, locates the source file, fills a missing target encoding, then
 * has the filter align source, XLIFF and target. Problems along that path are gathered in a
 * BilingmentSaverResult, which saveTranslatedFile turns into a BilingmentSaverException. The
 * bilingment operator, filter manager and segment updater are injected through the add and remove
 * methods and read through synchronized accessors.
 */
package org.brarimex.editor.xliff.saver.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.filters.services.FilterConverterServiceException;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.BilingmentElementsIterator;
import org.brarimex.editor.xliff.commons.operator.XliffProcessorResult;
import org.brarimex.editor.xliff.commons.saver.NonSourceBasedDatatypes;
import org.brarimex.editor.xliff.services.notification.XliffNotificationMonitor;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverConfiguration;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverErrorType;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverException;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverResult;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.notification.XliffNotificationException;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BilingmentSaverServiceImpl implements BilingmentSaverService {

	/**
	 * Walks the segments and, where a segment has before- or after-whitespace and its target
	 * yields empty translatable content, replaces both whitespace parts with that empty content
	 * and flags the paragraph as changed.
	 */
	private class FixEmptyWsTagsProcessor extends AbstractBilingmentElementsProcessor {

		/**
		 * Per-paragraph flag that paragraphStarted resets, segmentStarted sets and
		 * paragraphFinished reports, so it only covers the current paragraph.
		 */
		private boolean _paragraphUpdateNeeded;

		/**
		 * Returns false to declare that this processor does not support hidden segments.
		 */
		@Override
		public boolean hiddenSegmentsSupported() {
			return false;
		}

		/**
		 * Passes the flag as the first argument of the result, so a paragraph is marked for update
		 * only when one of its segments was changed.
		 */
		@Override
		public XliffProcessorResult paragraphFinished(XliffParagraph paragraph) {
			return new XliffProcessorResult(isParagraphUpdateNeeded(), false);
		}

		@Override
		public void paragraphStarted(XliffParagraph paragraph, int documentOrdinal) {
			setParagraphUpdateNeeded(false);
		}

		private boolean isParagraphUpdateNeeded() {
			return _paragraphUpdateNeeded;
		}

		private void setParagraphUpdateNeeded(boolean paragraphUpdateNeeded) {
			_paragraphUpdateNeeded = paragraphUpdateNeeded;
		}

		@Override
		protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
			// A segment counts as having whitespace tags when either side is non-null; segments
			// with neither are left alone.
			boolean containsWStags = segment.getBeforeWhitespace() != null || segment.getAfterWhitespace() != null;
			if (containsWStags) {
				TranslatableContentBuilder.TranslatableContent translatableContent = getSegmentUpdaterService()
						.createTranslatableContent(segment.getTarget());
				// Only an empty target triggers the change; a segment whose target has content
				// keeps its whitespace.
				if (translatableContent.isEmpty()) {
					segment.updateAfterWhitespace(translatableContent);
					segment.updateBeforeWhitespace(translatableContent);
					setParagraphUpdateNeeded(true);
				}
			}
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(BilingmentSaverServiceImpl.class);

	protected static final String BILINGMENT_NULL = "BilingualDocument is not specified.";
	protected static final String GENERATING_TRANSLATED_FILES_MONITOR_VIWABLE = Messages
			.getString("BilingmentSaverServiceImpl.1");
	protected static final String MONITOR_NULL = "ProcessMonitor is not specified.";
	protected static final String PLEASE_RUN_TRANSCHECK_ERROR_VIEWABLE = Messages
			.getString("BilingmentSaverServiceImpl.2");
	protected static final String SAVING_MONITOR_VIEWABLE = Messages.getString("BilingmentSaverServiceImpl.0");
	protected static final String TARGET_FILE_NULL = "TargetFile is not specified.";
	/**
	 * Injected collaborator that stays null until addBilingmentOperator runs and becomes null
	 * again after a matching remove, so it must be bound before any saving method is used.
	 */
	private BilingmentOperator _bilingmentOperator;

	private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;
	private SegmentUpdaterService _segmentUpdaterService;
	/**
	 * The matcher and creator are built once in the constructor and passed to the unique name
	 * generator in provideUniqueTargetFile.
	 */
	private final SimpleNameCreator _simpleNameCreator;
	private final SimpleNameMatcher _simpleNameMatcher;

	private final UniqueNameGenerator _uniqueNameGenerator = new UniqueNameGenerator();

	public BilingmentSaverServiceImpl() {
		_simpleNameMatcher = new SimpleNameMatcher();
		_simpleNameCreator = new SimpleNameCreator();
	}

	/**
	 * Validates the arguments, attaches a notification listener that reports to the monitor with
	 * the saving message, saves the bilingment in place, then detaches the listener.
	 */
	@Override
	public void save(Bilingment bilingment, final ProcessMonitor monitor) throws BilingmentSaverException {

		checkParameters(bilingment, monitor);

		XliffNotificationListener xliffListener = new XliffNotificationMonitor(monitor, SAVING_MONITOR_VIEWABLE);

		bilingment.registerListener(xliffListener);

		bilingment.save();

		bilingment.unregisterListener(xliffListener);
	}

	/**
	 * Like save, but unwraps the XLIFF document from the bilingment and writes it to targetFile,
	 * with the listener registered on the document rather than on the bilingment.
	 */
	@Override
	public void saveAs(Bilingment bilingment, File targetFile, ProcessMonitor monitor) throws BilingmentSaverException {

		checkParameters(bilingment, targetFile, monitor);

		XliffNotificationListener xliffListener = new XliffNotificationMonitor(monitor, SAVING_MONITOR_VIEWABLE);

		XliffDocument xliffDocument = getXliffDocument(bilingment);

		xliffDocument.registerListener(xliffListener);

		xliffDocument.save(targetFile);

		xliffDocument.unregisterListener(xliffListener);

	}

	/**
	 * Reads every input from the configuration, validates bilingment, target and monitor, then
	 * runs createTranslatedFile and converts its collected errors into one exception.
	 */
	@Override
	public void saveTranslatedFile(final BilingmentSaverConfiguration config) throws BilingmentSaverException {

		Bilingment bilingment = config.getBilingment();

		File targetFile = config.getTargetFile();
		File sourceFile = config.getSourceFile();

		FiltersProjectConfigurationItem filterItem = config.getFilterItem();

		ProcessMonitor monitor = config.getMonitor();

		checkParameters(bilingment, targetFile, monitor);

		// When the switch is on, the whitespace fix runs on its own sub-monitor before the
		// translated file is generated, so the filter receives the corrected segments.
		if (DevelopmentFeatureSwitch.FIX_EMPTY_WS_TAGS) {
			fixEmptyWsTags(bilingment, monitor.getSubMonitor(20.0));
		}

		XliffNotificationListener xliffListener = new XliffNotificationMonitor(monitor.getSubMonitor(),
				GENERATING_TRANSLATED_FILES_MONITOR_VIWABLE);

		// The context class loader is switched to this class's loader for the filter work and
		// restored in finally, even when an exception is thrown.
		Thread currentThread = Thread.currentThread();
		ClassLoader old = currentThread.getContextClassLoader();
		try {
			currentThread.setContextClassLoader(getClass().getClassLoader());

			BilingmentSaverResult result = createTranslatedFile(bilingment, sourceFile, targetFile, filterItem,
					xliffListener, config.isCreateUniqueTargetFile());

			// Errors are checked in a fixed order, so when several are present a missing target
			// wins over a missing source, then an invalid filter, then an alignment error; any
			// other error, such as XLIFF_ERROR, gets the generic message.
			if (result.errorOccurred()) {
				if (result.hasError(BilingmentSaverErrorType.TARGET_FILE_MISSING)) {
					throw new BilingmentSaverException(BilingmentSaverErrorType.TARGET_FILE_MISSING,
							BilingmentSaverErrorType.TARGET_FILE_MISSING.getDefaultMessage());
				} else if (result.hasError(BilingmentSaverErrorType.SOURCE_FILE_MISSING)) {
					throw new BilingmentSaverException(BilingmentSaverErrorType.SOURCE_FILE_MISSING,
							BilingmentSaverErrorType.SOURCE_FILE_MISSING.getDefaultMessage());
				} else if (result.hasError(BilingmentSaverErrorType.INVALID_FILTER)) {
					throw new BilingmentSaverException(BilingmentSaverErrorType.INVALID_FILTER,
							BilingmentSaverErrorType.INVALID_FILTER.getDefaultMessage());
				} else if (result.hasError(BilingmentSaverErrorType.ALIGN_ERROR)) {
					// The alignment detail is appended after a space; for example, a default
					// message "A" with detail "B" gives "A B", and a null detail leaves "A".
					String alignErrorDetail = result.getErrors().get(BilingmentSaverErrorType.ALIGN_ERROR);
					String alignErrorMessage = BilingmentSaverErrorType.ALIGN_ERROR.getDefaultMessage();
					if (alignErrorDetail != null) {
						alignErrorMessage = alignErrorMessage.concat(" ").concat(alignErrorDetail);
					}
					throw new BilingmentSaverException(BilingmentSaverErrorType.ALIGN_ERROR, alignErrorMessage);
				} else {
					throw new BilingmentSaverException("An error occurred while reading translated file.");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("%s was translated and created.", result.getTranslatedFile().getAbsolutePath()));
			}
		} finally {
			currentThread.setContextClassLoader(old);
		}

	}

	/**
	 * Records INVALID_FILTER when no filter was found, which stops the later steps of
	 * createTranslatedFile that test for errors.
	 */
	private void checkFilter(FilterService filter, String datatype, BilingmentSaverResult result) {
		if (filter == null) {
			LOG.error(String.format("filterService is null for type %s.", datatype));
			result.addError(BilingmentSaverErrorType.INVALID_FILTER);
		}
	}

	/**
	 * Checked in the order target, bilingment, monitor, so the first null found decides the
	 * message.
	 */
	private void checkParameters(Bilingment bilingment, File targetFile, ProcessMonitor monitor)
			throws BilingmentSaverException {

		if (targetFile == null) {
			throw new BilingmentSaverException(TARGET_FILE_NULL);
		}

		if (bilingment == null) {
			throw new BilingmentSaverException(BILINGMENT_NULL);
		}

		if (monitor == null) {
			throw new BilingmentSaverException(MONITOR_NULL);
		}
	}

	/**
	 * Variant used by save, which takes no target file.
	 */
	private void checkParameters(Bilingment bilingment, final ProcessMonitor monitor) throws BilingmentSaverException {

		if (bilingment == null) {
			throw new BilingmentSaverException(BILINGMENT_NULL);
		}

		if (monitor == null) {
			throw new BilingmentSaverException(MONITOR_NULL);
		}

	}

	/**
	 * Starts from an empty BaseConfiguration and returns it unchanged when filterItem is null or
	 * the lookup fails, so the caller gets a non-null configuration.
	 */
	private Configuration createAlignConfiguration(FiltersProjectConfigurationItem filterItem, FilterService filter) {

		Configuration configuration = new BaseConfiguration();

		if (filterItem == null) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("filterItem is null");
			}
		} else {
			List<String> filterPrettyNames = filter.getPrettyNames();
			try {
				// The configuration is looked up by the first of the filter's pretty names only.
				configuration = filterItem.getFilterConfiguration(filterPrettyNames.get(0));

			} catch (FilterConverterServiceException e) {
				if (LOG.isWarnEnabled()) {
					LOG.warn(e.getMessage(), e);
				}
			}
		}

		return configuration;
	}

	/**
	 * Each step adds errors to the result instead of throwing, and most later steps run only while
	 * no error is recorded; the source-file check runs regardless, so one result can carry several
	 * errors. The translated file is set only after a successful alignment.
	 */
	private BilingmentSaverResult createTranslatedFile(Bilingment bilingment, File sourceFile, File targetFile,
			FiltersProjectConfigurationItem filterItem, XliffNotificationListener listener,
			boolean createUniqueTargetFile) {

		BilingmentSaverResult result = new BilingmentSaverResult();

		String datatype = bilingment.getDatatype();

		FilterService filter = provideFilter(sourceFile, datatype);

		checkFilter(filter, datatype, result);

		// Uniqueness is applied only when requested and a filter exists, because fixing the
		// extension needs the filter.
		if (createUniqueTargetFile && !result.errorOccurred()) {
			targetFile = provideUniqueTargetFile(targetFile, filter);
		}

		// provideUniqueTargetFile returns null when name generation fails, and that case is
		// reported here as a missing target file.
		if (targetFile == null) {
			LOG.error("targetFile must be specified.");
			result.addError(BilingmentSaverErrorType.TARGET_FILE_MISSING);
		}

		Configuration filterConfig = null;
		if (!result.errorOccurred()) {
			filterConfig = createAlignConfiguration(filterItem, filter);
		}

		// Datatypes listed in NonSourceBasedDatatypes need no source file; all others must have
		// one, either at the recorded location or beside the XLIFF file.
		if (!NonSourceBasedDatatypes.contains(datatype)) {
			boolean sourceFound = true;
			if (sourceFile == null) {
				sourceFound = false;
				LOG.error("sourceFile is null!");
			} else if (!sourceFile.exists()) {
				sourceFound = false;
				LOG.error("source file on original location doesn't exist");
			}

			// Falls back to the file name from the bilingment's source path, placed in the XLIFF
			// file's own directory.
			if (!sourceFound) {
				// fall back to a source file with the same name next to the xliff
				sourceFile = preparePossibleSourcePathNextToXliff(bilingment);
				sourceFound = sourceFile != null && sourceFile.exists();
			    if (sourceFound) {
			      LOG.error("source file found next to xliff");
			    }

			}
			if (!sourceFound) {
				result.addError(BilingmentSaverErrorType.SOURCE_FILE_MISSING);
			}
		}

		XliffDocument xliffDocument = null;
		if (!result.errorOccurred()) {
			// Unwrapping happens only when earlier steps succeeded; fixTargetEncoding may still
			// add INVALID_FILTER, which blocks the alignment below.
			xliffDocument = getBilingmentOperator().unwrapDocument(bilingment, XliffDocument.class);

			// Fill targetEncoding if it is needed
			fixTargetEncoding(datatype, filterConfig, xliffDocument, result);
		}

		if (!result.errorOccurred() && xliffDocument != null && filter != null) {

			try {
				// Hidden segments are switched on for the alignment, and the previous setting is
				// restored in the inner finally even if align throws.
				boolean xliffDocumentUseHiddenSegments = xliffDocument.useHiddenSegments();
				try {
					xliffDocument.setUseHiddenSegments(true);

					filter.align(sourceFile, xliffDocument, targetFile, filterConfig, listener);
				} finally {
					xliffDocument.setUseHiddenSegments(xliffDocumentUseHiddenSegments);
				}

				result.setTranslatedFile(targetFile);

			} catch (XliffNotificationException e) {
				LOG.error(e.getMessage(), e);
				result.addError(BilingmentSaverErrorType.XLIFF_ERROR);
			} catch (FilterServiceException e) {
				LOG.error(e.getMessage(), e);
				result.addError(BilingmentSaverErrorType.ALIGN_ERROR, PLEASE_RUN_TRANSCHECK_ERROR_VIEWABLE);
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
				result.addError(BilingmentSaverErrorType.ALIGN_ERROR, e.getMessage());
			}
		}

		return result;
	}

	/**
	 * Runs FixEmptyWsTagsProcessor over the bilingment's elements through
	 * BilingmentElementsIterator, reporting progress to the given monitor.
	 */
	private void fixEmptyWsTags(Bilingment bilingment, ProcessMonitor monitor) {
		new BilingmentElementsIterator().iterate(bilingment, monitor, new FixEmptyWsTagsProcessor());
	}

	/**
	 * Trims a trailing suffix from an extension the filter does not list; with supported
	 * extensions doc and docx, "report.docx_1" has extension "docx_1", matches docx,
	 * lastIndexOf(".docx") is 6, and the name keeps its first 6+4+1 characters, "report.docx". A
	 * name whose extension is already supported, or matches none, is returned unchanged.
	 */
	private String fixExtension(FilterService filter, String fileName) {

		String extension = FilenameUtils.getExtension(fileName);

		List<String> filterSupportedExtensions = filter.getSupportedExtensions();

		if (!filterSupportedExtensions.contains(extension)) {
			List<String> supportedExtensions = new ArrayList<String>(filterSupportedExtensions);
			// longest extensions first
			Collections.sort(supportedExtensions, new Comparator<String>() {

				@Override
				public int compare(String o1, String o2) {
					if (o1.length() < o2.length()) {
						return 1;
					} else if (o1.length() > o2.length()) {
						return -1;
					} else {
						return 0;
					}
				}

			});

			// The copy is sorted longest first so a longer extension wins over a shorter prefix of
			// it; otherwise "docx_1" could match doc and become "report.doc".
			for (String supportedExtension : supportedExtensions) {
				if (extension.startsWith(supportedExtension)) {
					int indexOfExtension = fileName.lastIndexOf("." + supportedExtension);
					fileName = fileName.substring(0, indexOfExtension + supportedExtension.length() + 1);
					break;
				}
			}
		}

		return fileName;
	}

	/**
	 * Applies only to datatypes that need a specified encoding, and only when neither the filter
	 * configuration nor the document names a target encoding; the extractor encoding is then
	 * copied, and a missing one is recorded as INVALID_FILTER.
	 */
	private void fixTargetEncoding(String datatype, Configuration filterConfig, XliffDocument xliffDocument,
			BilingmentSaverResult result) {
		if (filterConfig != null && isSpecifiedEncodingNeeded(datatype)) {
			if (StringUtils.isEmpty(filterConfig.getString("converter.extractor.targetencoding"))
					&& StringUtils.isEmpty(xliffDocument.getTargetEncoding())) {
				String targetEncoding = filterConfig.getString("converter.extractor.encoding");
				if (targetEncoding == null) {
					result.addError(BilingmentSaverErrorType.INVALID_FILTER);
				} else {
					xliffDocument.setTargetEncoding(targetEncoding);
				}
			}
		}
	}

	/**
	 * Synchronized like its setter, so a service bound or unbound on another thread is visible
	 * here.
	 */
	private synchronized BilingmentOperator getBilingmentOperator() {
		return _bilingmentOperator;
	}

	private synchronized FilterManagerServiceOSGi<FilterService> getFilterManagerServiceOSGi() {
		return _filterManagerServiceOSGi;
	}

	private synchronized SegmentUpdaterService getSegmentUpdaterService() {
		return _segmentUpdaterService;
	}

	private SimpleNameCreator getSimpleNameCreator() {
		return _simpleNameCreator;
	}

	private SimpleNameMatcher getSimpleNameMatcher() {
		return _simpleNameMatcher;
	}

	private UniqueNameGenerator getUniqueNameGenerator() {
		return _uniqueNameGenerator;
	}

	private XliffDocument getXliffDocument(final Bilingment bilingment) {
		return getBilingmentOperator().unwrapDocument(bilingment, XliffDocument.class);
	}

	/**
	 * True for datatypes in NonSourceBasedDatatypes except TXML, compared ignoring case.
	 */
	private boolean isSpecifiedEncodingNeeded(String datatype) {
		return !NonSourceBasedDatatypes.TXML.getDatatype().equalsIgnoreCase(datatype)
				&& NonSourceBasedDatatypes.contains(datatype);
	}

	/**
	 * Returns null when the source path has no file name, which the caller treats as not found.
	 */
	private File preparePossibleSourcePathNextToXliff(final Bilingment bilingment) {
		String sourceFileName = FilenameUtils.getName(bilingment.getSourceFilePath());
		String xliffDir = FilePathUtils.provideParentDir(bilingment.getAbsoluteFilePath());
		return StringUtils.isEmpty(sourceFileName) ? null : new File(xliffDir, sourceFileName);
	}

	/**
	 * Looks up the filter by datatype first; if none is found, runs content detection on the
	 * source file with an empty list and resolves the detected pretty name; returns null when both
	 * fail.
	 */
	private FilterService provideFilter(File sourceFile, String datatype) {
		FilterService filter = getFilterManagerServiceOSGi().getContentDetectorByDatatype(datatype);

		// if cannot find filter by xliff file datatype, get filter by
		// detector
		if (filter == null) {
			ContentDetectorInfo<FilterService> contentDetector = getFilterManagerServiceOSGi()
					.getContentDetector(sourceFile, Collections.<String>emptyList());
			if (contentDetector != null) {
				String filterPrettyName = contentDetector.getPrettyName();
				filter = getFilterManagerServiceOSGi().getContentDetectorByPrettyName(filterPrettyName);
			}
		}
		return filter;
	}

	/**
	 * Optionally fixes the extension, then asks the generator for a name in the same directory,
	 * using the matcher and creator; an IllegalArgumentException is logged and yields null.
	 */
	private File provideUniqueTargetFile(File targetFile, FilterService filter) {
		File uniqueTargetFile = null;
		File parentDir = targetFile.getParentFile();
		String fileName = targetFile.getName();

		if (DevelopmentFeatureSwitch.FIX_TRANSLATED_FILE_EXTENSION) {
			fileName = fixExtension(filter, fileName);
		}

		try {
			String uniqueTargetFilename = getUniqueNameGenerator().generateName(parentDir, fileName,
					getSimpleNameMatcher(), getSimpleNameCreator());

			uniqueTargetFile = new File(parentDir, uniqueTargetFilename);
		} catch (IllegalArgumentException e) {
			LOG.error(e.getMessage(), e);
		}

		return uniqueTargetFile;
	}

	private synchronized void setBilingmentOperator(BilingmentOperator bilingmentOperator) {
		_bilingmentOperator = bilingmentOperator;
	}

	private synchronized void setFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
		_filterManagerServiceOSGi = filterManagerServiceOSGi;
	}

	private synchronized void setSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
		_segmentUpdaterService = segmentUpdaterService;
	}

	/**
	 * Bind and unbind hooks for the injected services; each remove clears its field only when the
	 * given service equals the one currently held, so removing a different instance leaves the
	 * binding intact.
	 */
	protected void addBilingmentOperator(BilingmentOperator service) {
		setBilingmentOperator(service);
	}

	protected void addFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
		setFilterManagerServiceOSGi(filterManagerServiceOSGi);
	}

	protected void addSegmentUpdaterService(SegmentUpdaterService service) {
		setSegmentUpdaterService(service);
	}

	protected void removeBilingmentOperator(BilingmentOperator service) {
		if (service.equals(getBilingmentOperator())) {
			setBilingmentOperator(null);
		}
	}

	protected void removeFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
		if (filterManagerServiceOSGi.equals(getFilterManagerServiceOSGi())) {
			setFilterManagerServiceOSGi(null);
		}
	}

	protected void removeSegmentUpdaterService(SegmentUpdaterService service) {
		if (service.equals(getSegmentUpdaterService())) {
			setSegmentUpdaterService(null);
		}
	}
}
