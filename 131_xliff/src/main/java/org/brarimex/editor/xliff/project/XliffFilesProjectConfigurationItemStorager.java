/*
 * Saves a project's list of XLIFF document descriptors into a configuration store and rebuilds
 * that list on load. On store, each descriptor becomes one xliffFile child under the xliffFiles
 * element. The child carries the document's name, its original and working source paths, an XLIFF
 * path for standalone documents, optional dates and optional translation counts, all as strings.
 * On load, the children are read back by one-based index, count strings are parsed with a fallback
 * to 0, and a descriptor is added to the target item for each usable child. copyItemData
 * duplicates descriptors between items without touching the store.
 */
package org.brarimex.editor.xliff.project;

import java.util.Collection;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffFilesProjectConfigurationItemStorager extends
	AbstractStorager<XliffFilesProjectConfigurationItem> {

    /**
     * The property names below are the keys written by storeProjectConfigurationItem and read by
     * loadProjectConfigurationItem; renaming one means values stored under the old key are no
     * longer read.
     */
    private static final String CREATION_DATE = "creationDate";
    private static final String LAST_SAVED_DATE = "lastSavedDate";

    private static final Logger LOG = LoggerFactory
	    .getLogger(XliffFilesProjectConfigurationItemStorager.class);
    private static final String REVIEWED_WORDS_COUNT = "reviewedWordsCount";
    private static final String SIGNED_OFF_WORDS_COUNT = "signedOffWordsCount";
    private static final String SOURCE_FILE_PATH = "sourceFilePath";
    private static final String TOTAL_SEGMENTS_COUNT = "totalSegmentsCount";
    private static final String TOTAL_WORDS_COUNT = "totalWordsCount";
    private static final String TRANSLATED_SEGMENTS_COUNT = "translatedSegmentsCount";
    private static final String TRANSLATED_WORDS_COUNT = "translatedWordsCount";
    private static final String WORKING_SOURCE_PATH = "workingSourcePath";
    private static final String XLIFF_FILE = "xliffFile";
    private static final String XLIFF_FILE_NAME = "xliffFileName";
    private static final String XLIFF_FILE_PATH = "xliffFilePath";

    /**
     * Name of the container element, returned by getStoragerRootElementName and looked up under
     * the root element on load.
     */
    private static final String XLIFF_FILES = "xliffFiles";

    /**
     * Builds a new descriptor from the original's source paths, absolute XLIFF path and name, then
     * carries over both dates; translation statistics are not set on the copy.
     */
    private XliffDocumentDescriptor copyFile(
	    XliffDocumentDescriptor original) {
	String workingSourcePath = original.getWorkingSourcePath();
	String absoluteXliffPath = original.getAbsoluteXliffPath(null);

	String xliffName = original.getXliffName();

	XliffDocumentDescriptor copy = new XliffDocumentDescriptor(
		original.getOriginalSourcePath(), workingSourcePath,
		absoluteXliffPath, xliffName);
	copy.setCreationDate(original.getCreationDate());
	copy.setLastSavedDate(original.getLastSavedDate());

	return copy;
    }

    /**
     * Turns the six loaded strings into a TranslationStatistics, leaving a count at 0 when its
     * string is empty or cannot be parsed.
     */
    private TranslationStatistics createTranslationStatistics(
	    String totalWords, String translatedWords,
	    String reviewedWords, String signedOffWords,
	    String totalSegments, String translatedSegments) {
	int totalWordsCount = 0;
	int translatedWordsCount = 0;
	int reviewedWordsCount = 0;
	int signedOffWordsCount = 0;
	int totalSegmentsCount = 0;
	int translatedSegmentsCount = 0;
	// The total word count is read only when at least one of translated, reviewed or signed-off is
	// present: total "100" with all three empty gives total 0, while total "100" with translated
	// "40" gives 100 and 40.
	if (StringUtils.isNotEmpty(totalWords)) {
	    if (StringUtils.isNotEmpty(translatedWords)) {
		totalWordsCount = parseLoadedStringToInt(totalWords,
			totalWordsCount);
		translatedWordsCount = parseLoadedStringToInt(
			translatedWords, translatedWordsCount);
	    }
	    if (StringUtils.isNotEmpty(reviewedWords)) {
		totalWordsCount = parseLoadedStringToInt(totalWords,
			totalWordsCount);
		reviewedWordsCount = parseLoadedStringToInt(
			reviewedWords, reviewedWordsCount);
	    }
	    if (StringUtils.isNotEmpty(signedOffWords)) {
		totalWordsCount = parseLoadedStringToInt(totalWords,
			totalWordsCount);
		signedOffWordsCount = parseLoadedStringToInt(
			signedOffWords, signedOffWordsCount);
	    }
	}
	// Segment counts are taken only as a pair, so total "10" with translated segments empty leaves
	// both at 0.
	if (StringUtils.isNotEmpty(totalSegments)
		&& StringUtils.isNotEmpty(translatedSegments)) {
	    totalSegmentsCount = parseLoadedStringToInt(totalSegments,
		    totalSegmentsCount);
	    translatedSegmentsCount = parseLoadedStringToInt(
		    translatedSegments, translatedSegmentsCount);
	}

	return new TranslationStatistics.TranslationStatisticsBuilder()
		.totalWordsCount(totalWordsCount)
		.translatedWordsCount(translatedWordsCount)
		.reviewedWordsCount(reviewedWordsCount)
		.signedOffWordsCount(signedOffWordsCount)
		.totalSegmentsCount(totalSegmentsCount)
		.translatedSegmentsCount(translatedSegmentsCount).build();
    }

    /**
     * Converts the stored creationDate string from its UTC form to a timestamp through DateUtils.
     */
    private Long loadCreationDate(ConfigurationStoreService store,
	    ElementReference element) throws ConfigurationStoreException {
	final String value = store.getProperty(element, CREATION_DATE);
	return DateUtils.convertUTCDateToTimestamp(value);
    }

    /**
     * Reads the six count properties of one xliffFile element as raw strings and leaves it to
     * createTranslationStatistics to decide which are used.
     */
    private TranslationStatistics loadTranslationStatistics(
	    ConfigurationStoreService store,
	    ElementReference singleXliffElement) {
	final String totalWords = store.getProperty(singleXliffElement,
		TOTAL_WORDS_COUNT);
	final String translatedWords = store.getProperty(singleXliffElement,
		TRANSLATED_WORDS_COUNT);
	final String reviewedWords = store.getProperty(singleXliffElement,
		REVIEWED_WORDS_COUNT);
	final String signedOffWords = store.getProperty(singleXliffElement,
		SIGNED_OFF_WORDS_COUNT);
	final String totalSegments = store.getProperty(singleXliffElement,
		TOTAL_SEGMENTS_COUNT);
	final String translatedSegments = store.getProperty(
		singleXliffElement, TRANSLATED_SEGMENTS_COUNT);

	return createTranslationStatistics(totalWords, translatedWords,
		reviewedWords, signedOffWords, totalSegments,
		translatedSegments);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
     * "12" gives 12, while null or "abc" gives defaultValue and logs a warning.
     */
    private int parseLoadedStringToInt(final String value, int defaultValue) {
	int parsedInt;
	try {
	    parsedInt = Integer.parseInt(value);
	} catch (NumberFormatException nfe) {
	    parsedInt = defaultValue;
	    if (LOG.isWarnEnabled()) {
		LOG.warn(nfe.getMessage(), nfe);
		LOG.warn("Readed word count value not parsable. Using default value.");
	    }
	}

	return parsedInt;
    }

    /**
     * -1 marks a descriptor without a creation date, in which case no creationDate property is
     * written.
     */
    private void storeCreationDate(ConfigurationStoreService store,
	    XliffDocumentDescriptor desc, ElementReference singleXliffElement) {
	final long creationDate = desc.getCreationDate();
	if (creationDate != -1L) {
	    store.addProperty(singleXliffElement, CREATION_DATE,
		    DateUtils.convertTimestamptToUTCDate(creationDate));
	}
    }

    /**
     * All six counts are written only when statistics exist and report themselves valid; otherwise
     * this element gets no count properties at all.
     */
    private void storeTranslationStatistics(ConfigurationStoreService store,
	    XliffDocumentDescriptor desc, ElementReference singleXliffElement) {
	final TranslationStatistics translationStatistics = desc
		.getTranslationStatistics();
	if (translationStatistics != null && translationStatistics.isValid()) {
	    store.addProperty(singleXliffElement, TOTAL_WORDS_COUNT,
		    String.valueOf(translationStatistics.getTotalWordsCount()));
	    store.addProperty(singleXliffElement, TRANSLATED_WORDS_COUNT,
		    String.valueOf(
			    translationStatistics.getTranslatedWordsCount()));
	    store.addProperty(singleXliffElement, REVIEWED_WORDS_COUNT,
		    String.valueOf(
			    translationStatistics.getReviewedWordsCount()));
	    store.addProperty(singleXliffElement, SIGNED_OFF_WORDS_COUNT,
		    String.valueOf(
			    translationStatistics.getSignedOffWordsCount()));
	    store.addProperty(singleXliffElement, TOTAL_SEGMENTS_COUNT,
		    String.valueOf(
			    translationStatistics.getTotalSegmentsCount()));
	    store.addProperty(singleXliffElement, TRANSLATED_SEGMENTS_COUNT,
		    String.valueOf(translationStatistics
			    .getTranslatedSegmentsCount()));
	}
    }

    /**
     * Each source descriptor passes through copyFile, so the target receives new descriptor
     * objects rather than the source's own.
     */
    @Override
    protected void copyItemData(
	    XliffFilesProjectConfigurationItem source,
	    XliffFilesProjectConfigurationItem target) {
	// extract xliff descriptions
	for (XliffDocumentDescriptor desc : source.getXliffDescs()) {
	    XliffDocumentDescriptor copy = copyFile(desc);

	    target.addXliffDocumentDescriptor(copy);
	}
    }

    /**
     * Always returns an empty item; the options type is not consulted.
     */
    @Override
    protected XliffFilesProjectConfigurationItem createFactoryItem(
	    MlProjectOptionsType type) {
	return new XliffFilesProjectConfigurationItem();
    }

    protected Logger getLog() {
	return LOG;
    }

    protected String getStoragerRootElementName() {
	return XLIFF_FILES;
    }

    @Override
    protected void loadProjectConfigurationItem(
	    ConfigurationStoreService store, String rootPathInStore,
	    XliffFilesProjectConfigurationItem targetItem) {

	// The xliffFiles container is looked up under the root resolved from rootPathInStore, which is
	// where storeProjectConfigurationItem creates it.
	ElementReference rootElement = getRootElement(store, rootPathInStore);
	ElementReference xliffFilesElement = store.getElement(rootElement,
		XLIFF_FILES);

	final int count = store.countElements(xliffFilesElement, XLIFF_FILE);
	// Indices run from 1 to count inclusive, so StorePathUtil.arrayElement is addressed one-based.
	for (int i = 1; i <= count; i++) {
	    ElementReference singleXliffElement = store.getElement(
		    xliffFilesElement,
		    StorePathUtil.arrayElement(XLIFF_FILE, i));

	    String xliffPath = store.getProperty(singleXliffElement,
		    XLIFF_FILE_PATH);
	    String sourcePath = store.getProperty(singleXliffElement,
		    SOURCE_FILE_PATH);
	    String xliffName = store.getProperty(singleXliffElement,
		    XLIFF_FILE_NAME);
	    String alternativeSourcePath = store.getProperty(
		    singleXliffElement, WORKING_SOURCE_PATH);

	    // Elements with neither a name nor an XLIFF path are skipped and produce no descriptor.
	    if ((xliffName != null) || (xliffPath != null)) {
		TranslationStatistics translationStatistics = loadTranslationStatistics(
			store, singleXliffElement);

		// Because only standalone documents store a path, a path present here replaces the stored
		// name with its last segment; for example, "/work/docs/intro.xlf" gives "intro.xlf".
		if (xliffPath != null) {
		    // the name is taken from the stored path
		    xliffName = FilenameUtils.getName(xliffPath);
		}
		// Argument order matches copyFile (original source, working source, XLIFF path, name);
		// xliffPath stays null for documents that were not standalone when stored.
		XliffDocumentDescriptor desc = new XliffDocumentDescriptor(
			sourcePath, alternativeSourcePath, xliffPath,
			xliffName);

		desc.updateTranslationStatistics(translationStatistics);

		// set creationDate after loading
		long creationDateLong = loadCreationDate(store,
			singleXliffElement);
		desc.setCreationDate(creationDateLong);

		final String lastSavedDate = store.getProperty(
			singleXliffElement, LAST_SAVED_DATE);
		desc.setLastSavedDate(
			DateUtils.convertUTCDateToTimestamp(lastSavedDate));

		targetItem.addXliffDocumentDescriptor(desc);
	    }
	}
    }

    @Override
    protected void storeProjectConfigurationItem(
	    XliffFilesProjectConfigurationItem projectConfigurationItemToStore,
	    ConfigurationStoreService store, String rootPathInStore)
	    throws ProjectConfigurationItemStoragerException {

	ElementReference rootElement = getRootElement(store, rootPathInStore);

	Collection<XliffDocumentDescriptor> descs = projectConfigurationItemToStore
		.getXliffDescs();

	try {
	    // After the container is obtained through recreateStoragerRootElement, one xliffFile child
	    // is appended per descriptor in the collection's iteration order, which is the order load
	    // reads them back.
	    ElementReference xliffFilesElement = recreateStoragerRootElement(
		    store, rootElement);

	    if (!descs.isEmpty()) {
		for (XliffDocumentDescriptor desc : descs) {
		    // addProperty with a null value creates the child element and returns a reference,
		    // under which the descriptor's properties are then written.
		    ElementReference singleXliffElement = store.addProperty(
			    xliffFilesElement, XLIFF_FILE, null);

		    // Only standalone documents write xliffFilePath; on load, its presence switches how
		    // the name is derived.
		    if (desc.isStandaloneXliff()) {
			store.addProperty(singleXliffElement, XLIFF_FILE_PATH,
				desc.getAbsoluteXliffPath(null));
		    }
		    store.addProperty(singleXliffElement, XLIFF_FILE_NAME,
			    desc.getXliffName());
		    store.addProperty(singleXliffElement, SOURCE_FILE_PATH,
			    desc.getOriginalSourcePath());

		    storeTranslationStatistics(store, desc, singleXliffElement);
		    storeCreationDate(store, desc, singleXliffElement);
		    // -1 means no last-saved date, the same rule as for the creation date.
		    long lastSavedDate = desc.getLastSavedDate();
		    if (lastSavedDate != -1L) {
			store.addProperty(singleXliffElement, LAST_SAVED_DATE,
				DateUtils.convertTimestamptToUTCDate(
					lastSavedDate));
		    }
		    // finally store alternative source
		    store.addProperty(singleXliffElement, WORKING_SOURCE_PATH,
			    desc.getWorkingSourcePath());
		}
	    }
	} catch (ConfigurationStoreException cse) {
	    // Store failures are logged and then rethrown wrapped in
	    // ProjectConfigurationItemStoragerException, the checked exception this method declares.
	    LOG.error(cse.getMessage(), cse);
	    throw new ProjectConfigurationItemStoragerException(cse);
	}
    }
}
