/*
 * Exports the bilingual document of an XLIFF document holder into a temporary Word preview file.
 * createWordDocument checks its argument, gets a previewer from the factory and configures it from
 * the project's general preferences: segment id column, score column, source column and tag
 * formatting. It then creates a temp file named after the target locale code and runs the export
 * with this class's class loader as the thread's context class loader, restoring the previous one
 * afterwards. The nested segment provider supplies segments to the previewer. It gives either
 * every visible segment document by document, or, for a filtered export, the segments picked
 * through the index result as one combined document.
 */
package org.brarimex.editor.preview.ms;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.BilingmentSegment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.MsPreviewTagFormattingType;
import org.brarimex.editor.preview.services.MsPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.filters3.msoffice.common.SegmentProvider;
import org.brarimex.filters3.msoffice.preview.WordDocumentPreviewer;
import org.brarimex.filters3.msoffice.preview.WordDocumentPreviewerConfiguration;
import org.brarimex.filters3.msoffice.preview.WordDocumentPreviewerFormatting;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsPreviewServiceImpl implements MsPreviewService {

	/**
	 * Adapts a Bilingment to SegmentProvider; in filtered mode it answers from a list built once
	 * in the constructor, otherwise each call is delegated to the bilingment by position.
	 */
	private static class SegmentProviderImpl implements SegmentProvider {

		private final Bilingment _bilingment;
		private final IndexResult _indexResult;
		/**
		 * Filled only in filtered mode; in unfiltered mode it stays empty and is never read by the
		 * getters.
		 */
		private List<BilingmentSegment> _segments;
		private boolean _filteredSegments;

		public SegmentProviderImpl(Bilingment bilingment, IndexResult indexResult, boolean filteredSegments) {
			_bilingment = bilingment;
			_indexResult = indexResult;
			_segments = new ArrayList<BilingmentSegment>();
			setFilteredSegments(filteredSegments);
			// The list must be built here, because the filtered getters index into it directly.
			if (filteredSegments) {
				formSegmentList();
			}
		}

		@Override
		public List<BilingmentSegment> getBilingmentSegments() {
			return _segments;
		}

		@Override
		public String getDocumentName(int documentIndex) {
			String docName;

			StringBuilder bld = new StringBuilder();
			// Filtered mode reports one document, so its name joins every display filename, each
			// followed by a newline, and documentIndex is ignored; documents a.docx and b.docx
			// give "a.docx\nb.docx\n".
			if (isFilteredSegments()) {
				for (Bilingment bilingment : getBilingment().getDocuments()) {
					bld.append(bilingment.getDisplayFilename());
					bld.append("\n");
				}
				docName = bld.toString();
			} else {
				docName = getBilingment().getDocuments().get(documentIndex).getDisplayFilename();
			}

			return docName;
		}

		@Override
		public int getDocumentsCount() {
			// Matches getDocumentName and getSegmentsCount, which treat a filtered export as a
			// single document.
			return isFilteredSegments() ? 1 : getBilingment().getDocuments().size();
		}

		@Override
		public IndexResult getIndexResult() {
			return _indexResult;
		}

		@Override
		public XliffSegment getSegment(int segmentPosition) {
			return isFilteredSegments() ? getBilingmentSegments().get(segmentPosition).getSegment()
					: getBilingment().getSegment(segmentPosition);
		}

		@Override
		public int getSegmentCount() {
			return isFilteredSegments() ? getBilingmentSegments().size() : getBilingment().getTotalVisibleSegmentCount();
		}

		@Override
		public String getSegmentId(int segmentPosition) {
			// Ids shown in the preview are one-based: subdocument ordinal 0 becomes "1", ordinal 4
			// becomes "5".
			return isFilteredSegments()
					? Integer.toString(getBilingmentSegments().get(segmentPosition).getSubdocumentOrdinal() + 1)
					: Integer
							.toString(getBilingment().getBilingmentSegment(segmentPosition).getSubdocumentOrdinal() + 1);
		}

		@Override
		public int getSegmentsCount(int documentIndex) {
			int segmentCount;

			if (isFilteredSegments()) {
				// documentIndex is ignored here, since all filtered segments belong to the one
				// combined document.
				segmentCount = getBilingmentSegments().size();
			} else {
				segmentCount = getBilingment().getDocuments().get(documentIndex).getTotalVisibleSegmentCount();
			}

			return segmentCount;
		}

		@Override
		public Locale getSourceLocale() {
			return getBilingment().getSourceLocale();
		}

		@Override
		public Locale getTargetLocale() {
			return getBilingment().getTargetLocale();
		}

		/**
		 * Covers the full index result range, 0 to segmentCount - 1, and appends the matching
		 * bilingment segments in that order; with segmentCount 0, end is -1 and the list stays
		 * empty.
		 */
		private void formSegmentList() {
			int offset = 0;
			int end = offset + getIndexResult().segmentCount - 1;

			int[] indexOrdinals = provideIndexOrdinals(getIndexResult(), offset, end);

			for (int i = 0; i < indexOrdinals.length; i++) {
				int indexOrdinal = indexOrdinals[i];
				// The resulting document ordinal for position i is
				// segments[inverted[segments[i]]], combining both index tables.
				int docOrdinal = getIndexResult().segments[indexOrdinal];

				BilingmentSegment segment = getBilingment().getBilingmentSegment(docOrdinal);

				getBilingmentSegments().add(segment);
			}
		}

		private Bilingment getBilingment() {
			return _bilingment;
		}

		/**
		 * Returns inverted[segments[i]] for each i from start to end inclusive, in that order.
		 */
		private int[] provideIndexOrdinals(IndexResult indexResult, int start, int end) {
			int[] tableOrdinals = indexResult.segments;

			int counter = 0;
			// Inclusive range, so start 0 and end 4 give five slots.
			int[] indexOrdinals = new int[(end - start) + 1];

			for (int i = start; i <= end; i++) {
				indexOrdinals[counter++] = indexResult.inverted[tableOrdinals[i]];
			}
			return indexOrdinals;
		}

		private boolean isFilteredSegments() {
			return _filteredSegments;
		}

		private void setFilteredSegments(boolean filteredSegments) {
			_filteredSegments = filteredSegments;
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(MsPreviewServiceImpl.class);

	protected static final String MS_WORD_DATATYPE = "x-ms-word";

	protected static final String PREVIEW_DIR_NAME = "word_preview";

	protected static final String PREVIEW_FILE_PREFIX = "word_preview_";

	protected static final String PREVIEW_FILE_EXTENSION = ".doc";

	private AppResourcesService _appResourcesService;

	private BilingmentOperator _bilingmentOperator;

	private WordDocumentPreviewerFactory _wordDocumentPreviewerFactory;

	public MsPreviewServiceImpl() {
		// The default factory builds a new WordDocumentPreviewer on every createPreviewer call.
		this(WordDocumentPreviewer::new);
	}

	/**
	 * The factory decides how previewers are created; one previewer is requested per export.
	 */
	public MsPreviewServiceImpl(WordDocumentPreviewerFactory wordDocumentPreviewerFactory) {
		setWordDocumentPreviewerFactory(wordDocumentPreviewerFactory);
	}

	@Override
	public File createWordDocument(XliffDocumentHolder xliffDocumentHolder, boolean exportFilteredSegments)
			throws PreviewException {
		// Only the holder is checked, before any previewer or temp file is created.
		if (xliffDocumentHolder == null) {
			throw new IllegalArgumentException("Null parameter(s)");
		}
		return createWordDocumentInternal(xliffDocumentHolder, exportFilteredSegments);
	}

	private File createTempPreviewFile(String targetLocale) {
		try {
			// A target locale code "de" gives the suffix "_de.doc"; an IOException from the temp
			// provider is rethrown as PreviewException.
			String suffix = "_" + targetLocale + PREVIEW_FILE_EXTENSION;
			return getAppResourcesService().getTempResourcesProvider().createTempFile(provideTempUserDirName(),
					PREVIEW_DIR_NAME, PREVIEW_FILE_PREFIX, suffix);
		} catch (IOException e) {
			throw new PreviewException("Unable to create temporary preview file.", e);
		}
	}

	private File createWordDocumentInternal(XliffDocumentHolder xliffDocumentHolder, boolean exportFilteredSegments) {
		Bilingment document = xliffDocumentHolder.getDocument();

		// The previewer is fully configured before the temp file is created and before the export
		// runs.
		WordDocumentPreviewer previewer = getWordDocumentPreviewerFactory().createPreviewer();

		setPreviewerConfiguration(previewer, xliffDocumentHolder);

		// Constructs the resulting target file, depending on the document's target
		// locale
		String targetLocale = document.getTargetLocale().getCode();

		// Created before the export; if the export fails, PreviewException is thrown and the file
		// is not returned.
		File tempPreviewFile = createTempPreviewFile(targetLocale);

		Thread currentThread = Thread.currentThread();
		// Saved so the finally block can put it back whether the export succeeds or throws.
		ClassLoader old = currentThread.getContextClassLoader();
		try {
			IndexResult indexResult = xliffDocumentHolder.getIndexResults();

			// use this class's classloader as context classloader during the export
			currentThread.setContextClassLoader(getClass().getClassLoader());

			SegmentProviderImpl segmentProvider = new SegmentProviderImpl(document, indexResult, exportFilteredSegments);

			previewer.export(segmentProvider, tempPreviewFile);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new PreviewException(e);
		} finally {
			// reset
			currentThread.setContextClassLoader(old);
		}

		return tempPreviewFile;
	}

	/**
	 * The service references are read and written under the instance lock, so a reference set or
	 * cleared by the add and remove methods is seen by other threads.
	 */
	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized BilingmentOperator getBilingmentOperator() {
		return _bilingmentOperator;
	}

	private WordDocumentPreviewerFormatting getFormattingType(MsPreviewTagFormattingType tagFormatTypeInWordTable) {
		WordDocumentPreviewerFormatting formatting;
		// Maps each preference value to the previewer formatting of the same name; any other value
		// throws PreviewException, and a null value fails at the switch with NullPointerException.
		switch (tagFormatTypeInWordTable) {
		case NO_TAG:
			formatting = WordDocumentPreviewerFormatting.NO_TAG;
			break;
		case PLACEHOLDER:
			formatting = WordDocumentPreviewerFormatting.PLACEHOLDER;
			break;
		case WYSIWYG:
			formatting = WordDocumentPreviewerFormatting.WYSIWYG;
			break;
		default:
			throw new PreviewException(
					String.format("Unknown Tag formatting type for Word Table: %s", tagFormatTypeInWordTable));
		}
		return formatting;
	}

	private WordDocumentPreviewerFactory getWordDocumentPreviewerFactory() {
		return _wordDocumentPreviewerFactory;
	}

	private void populateConfiguration(WordDocumentPreviewerConfiguration configuration,
			GeneralPreferencesConfigurationItem configurationItem) {
		configuration.setAddSegmentIdColumn(configurationItem.isSegIdColInBilingualTable());
		configuration.setAddScoreColumn(configurationItem.isScoreColInBilingualTable());
		// The preference is inverted here: a hidden source column means the table shows the target
		// column only.
		configuration.setTargetColumnOnly(!configurationItem.isSourceColInBilingualTable());

		WordDocumentPreviewerFormatting formatting = getFormattingType(
				configurationItem.getSelectedTagFormatTypeInBilingualTable());

		configuration.setFormatting(formatting);
	}

	private String provideTempUserDirName() {
		// Read from the global context each time a preview file is created.
		return ContextHolder.getContext().getTempUserDir();
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setBilingmentOperator(BilingmentOperator bilingmentOperator) {
		_bilingmentOperator = bilingmentOperator;
	}

	private void setPreviewerConfiguration(WordDocumentPreviewer previewer, XliffDocumentHolder xliffDocumentHolder) {
		// The preferences come from the project of the holder, so different projects can produce
		// differently laid out previews.
		MlProject mlProject = xliffDocumentHolder.getBlProject().getMlProject();

		GeneralPreferencesConfigurationItem configurationItem = mlProject
				.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

		WordDocumentPreviewerConfiguration configuration = new WordDocumentPreviewerConfiguration();
		populateConfiguration(configuration, configurationItem);

		previewer.setConfiguration(configuration);
	}

	private void setWordDocumentPreviewerFactory(WordDocumentPreviewerFactory wordDocumentPreviewerFactory) {
		_wordDocumentPreviewerFactory = wordDocumentPreviewerFactory;
	}

	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addBilingmentOperator(BilingmentOperator service) {
		setBilingmentOperator(service);
	}

	/**
	 * The reference is cleared only when the removed service is the one currently held, so
	 * removing an older instance keeps a newer one.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (service.equals(getAppResourcesService())) {
			setAppResourcesService(null);
		}
	}

	protected void removeBilingmentOperator(BilingmentOperator service) {
		// Same rule as for the resources service: only the currently held operator is cleared.
		if (service.equals(getBilingmentOperator())) {
			setBilingmentOperator(null);
		}
	}
}
