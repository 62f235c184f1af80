package org.brarimex.editor.bilingualexport.services.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.brarimex.editor.bilingualexport.services.BilingualExportConfig;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportException;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportResultType;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportService;
import org.brarimex.editor.bilingualexport.services.BilingualExportResult;
import org.brarimex.editor.bilingualexport.services.BilingualExportType;
import org.brarimex.editor.bilingualexport.services.BilingualImportConfig;
import org.brarimex.editor.bilingualexport.services.BilingualImportResult;
import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;
import org.brarimex.editor.bilingualexport.services.FileMessageResult;
import org.brarimex.editor.bilingualexport.services.WFCExportTagType;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.glossary.services.GlossarySearchConfiguration;
import org.brarimex.filters3.msoffice.common.SegmentProvider;
import org.brarimex.filters3.msoffice.preview.WordDocumentPreviewer;
import org.brarimex.filters3.msoffice.preview.WordDocumentPreviewerConfiguration;
import org.brarimex.filters3.msoffice.preview.WordDocumentPreviewerFormatting;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bilingual export of XLIFF (.txlf) files to Word documents and import of the reviewed
 * translations back.
 * <p>
 * A bilingual review (and a Wordfast Classic bilingual review that allows import) is a table per
 * XLIFF file: segment ID, source, target, score, notes and glossary terms, with tags as numbered
 * placeholders. Each XLIFF file gets a new review ID, written into the bilingual file above its
 * table and saved in the XLIFF file; the import pairs the two by it and takes the changed
 * translations of the target column. A Wordfast Classic bilingual export writes the segments as
 * {0&gt;source&lt;}score{&gt;target&lt;0}, and an MS Word table the plain bilingual table; neither
 * can be imported.
 */
public class BilingualExportImportServiceImpl implements BilingualExportImportService {

	private static final Logger LOG = LoggerFactory.getLogger(BilingualExportImportServiceImpl.class);

	private static final String REVIEW_TITLE = Messages.getString("BilingualExportImportServiceImpl.0"); //$NON-NLS-1$
	private static final String WFC_REVIEW_TITLE = Messages.getString("BilingualExportImportServiceImpl.1"); //$NON-NLS-1$
	private static final String WFC_TITLE = Messages.getString("BilingualExportImportServiceImpl.2"); //$NON-NLS-1$
	private static final String CREATED_WITH = Messages.getString("BilingualExportImportServiceImpl.3"); //$NON-NLS-1$
	private static final String THIS_DOCUMENT = Messages.getString("BilingualExportImportServiceImpl.4"); //$NON-NLS-1$
	private static final String THIS_DOCUMENT_TEXT = Messages.getString("BilingualExportImportServiceImpl.5"); //$NON-NLS-1$
	private static final String INSTRUCTIONS = Messages.getString("BilingualExportImportServiceImpl.6"); //$NON-NLS-1$
	private static final String INSTRUCTIONS_EDIT = Messages.getString("BilingualExportImportServiceImpl.7"); //$NON-NLS-1$
	private static final String INSTRUCTIONS_TAGS = Messages.getString("BilingualExportImportServiceImpl.8"); //$NON-NLS-1$
	private static final String INSTRUCTIONS_SAVE = Messages.getString("BilingualExportImportServiceImpl.9"); //$NON-NLS-1$
	private static final String LEGEND = Messages.getString("BilingualExportImportServiceImpl.10"); //$NON-NLS-1$
	private static final String LEGEND_COLUMNS = Messages.getString("BilingualExportImportServiceImpl.11"); //$NON-NLS-1$
	private static final String LEGEND_NOTES = Messages.getString("BilingualExportImportServiceImpl.12"); //$NON-NLS-1$
	private static final String LEGEND_TERMS = Messages.getString("BilingualExportImportServiceImpl.13"); //$NON-NLS-1$
	private static final String NOTES = Messages.getString("BilingualExportImportServiceImpl.14"); //$NON-NLS-1$
	private static final String TERMS = Messages.getString("BilingualExportImportServiceImpl.15"); //$NON-NLS-1$
	private static final String READ_FAILED = Messages.getString("BilingualExportImportServiceImpl.16"); //$NON-NLS-1$
	private static final String WRITE_FAILED = Messages.getString("BilingualExportImportServiceImpl.17"); //$NON-NLS-1$
	private static final String REVIEW_ID_NOT_SAVED = Messages.getString("BilingualExportImportServiceImpl.18"); //$NON-NLS-1$
	private static final String INSTRUCTIONS_IN = Messages.getString("BilingualExportImportServiceImpl.19"); //$NON-NLS-1$
	private static final String EXPORTING = Messages.getString("BilingualExportImportServiceImpl.20"); //$NON-NLS-1$
	private static final String IMPORTING = Messages.getString("BilingualExportImportServiceImpl.21"); //$NON-NLS-1$
	private static final String FORMAT_NOT_SUPPORTED = Messages.getString("BilingualExportImportServiceImpl.22"); //$NON-NLS-1$
	private static final String NO_REVIEW_ID = Messages.getString("BilingualExportImportServiceImpl.23"); //$NON-NLS-1$
	private static final String NOT_PAIRED = Messages.getString("BilingualExportImportServiceImpl.24"); //$NON-NLS-1$
	private static final String NO_SEGMENT = Messages.getString("BilingualExportImportServiceImpl.25"); //$NON-NLS-1$
	private static final String SEGMENT_LOCKED = Messages.getString("BilingualExportImportServiceImpl.26"); //$NON-NLS-1$
	private static final String SAVE_FAILED = Messages.getString("BilingualExportImportServiceImpl.27"); //$NON-NLS-1$
	private static final String EXPORT_REPORT = Messages.getString("BilingualExportImportServiceImpl.28"); //$NON-NLS-1$
	private static final String IMPORT_REPORT = Messages.getString("BilingualExportImportServiceImpl.29"); //$NON-NLS-1$
	private static final String XLIFF_FILE = Messages.getString("BilingualExportImportServiceImpl.30"); //$NON-NLS-1$
	private static final String BILINGUAL_FILE = Messages.getString("BilingualExportImportServiceImpl.31"); //$NON-NLS-1$
	private static final String SEGMENTS = Messages.getString("BilingualExportImportServiceImpl.32"); //$NON-NLS-1$
	private static final String ERRORS = Messages.getString("BilingualExportImportServiceImpl.33"); //$NON-NLS-1$
	private static final String BEFORE = Messages.getString("BilingualExportImportServiceImpl.34"); //$NON-NLS-1$
	private static final String AFTER = Messages.getString("BilingualExportImportServiceImpl.35"); //$NON-NLS-1$
	private static final String CHANGED_SEGMENTS = Messages.getString("BilingualExportImportServiceImpl.36"); //$NON-NLS-1$
	private static final String CREATED_ON = Messages.getString("BilingualExportImportServiceImpl.37"); //$NON-NLS-1$
	private static final String READING = Messages.getString("BilingualExportImportServiceImpl.38"); //$NON-NLS-1$

	private static final String TXLF_EXTENSION = ".txlf"; //$NON-NLS-1$

	private static final String MERGED_SUFFIX = "_merged"; //$NON-NLS-1$

	/** The column of the translation in a review table. */
	private static final int TARGET_COLUMN = 2;

	private BrandingService _brandingService;

	/** One XLIFF file of an export: its document, its segments by paragraph, where it went. */
	private static final class ExportedXliff {

		private final File _file;

		private final XliffDocument _document;

		private final List<List<XliffSegment>> _paragraphs = new ArrayList<>();

		private String _reviewId;

		private File _output;

		private int _segmentCount;

		ExportedXliff(File file, XliffDocument document) {
			_file = file;
			_document = document;
		}
	}

	/** The changes imported into one XLIFF file. */
	private static final class ImportedXliff {

		private final File _file;

		private final File _reviewFile;

		private final List<List<String>> _changes = new ArrayList<>();

		private File _savedTo;

		ImportedXliff(File file, File reviewFile) {
			_file = file;
			_reviewFile = reviewFile;
		}
	}

	// ---- export ----

	@Override
	public BilingualExportResult bilingualExport(BilingualExportConfig config, ProcessMonitor monitor)
			throws IOException, BilingualExportImportException, IllegalArgumentException {
		BilingualExportType type = config.getExportType();
		List<File> txlfFiles = config.getTxlfFiles();
		if (type == null) {
			throw new IllegalArgumentException("The bilingual export type is not set"); //$NON-NLS-1$
		}
		if (txlfFiles == null || txlfFiles.isEmpty()) {
			throw new IllegalArgumentException("There are no XLIFF files to export"); //$NON-NLS-1$
		}
		BilingualReviewExtensionType extension = type == BilingualExportType.MS_WORD_TABLE
				|| config.getOutputExtension() == null ? BilingualReviewExtensionType.DOC : config.getOutputExtension();
		if (!BilingualDocumentWriter.supports(extension)) {
			throw new IllegalArgumentException("Bilingual files cannot be written as " + extension.getExtension()); //$NON-NLS-1$
		}
		for (File txlf : txlfFiles) {
			if (!txlf.isFile()) {
				throw new FileNotFoundException(txlf.getAbsolutePath());
			}
		}
		boolean importable = type == BilingualExportType.BILINGUAL_REVIEW_EXPORT
				|| type == BilingualExportType.WFC_BILINGUAL_REVIEW_EXPORT_ALLOW_IMPORT;
		Map<File, List<String>> errors = new LinkedHashMap<>();
		List<ExportedXliff> exported = new ArrayList<>();
		List<File> written = new ArrayList<>();
		Iterator<ProcessMonitor> monitors = subMonitors(monitor, txlfFiles.size() + 1);
		try {
			for (File txlf : txlfFiles) {
				ProcessMonitor fileMonitor = monitors.next();
				if (isAborted(monitor)) {
					return abortExport(written, errors);
				}
				started(fileMonitor, String.format(EXPORTING, txlf.getName()));
				ExportedXliff xliff = load(txlf, errors);
				if (xliff != null) {
					xliff._reviewId = importable ? UUID.randomUUID().toString() : null;
					exported.add(xliff);
					if (!config.isExportAllTxlfsToOneReview()) {
						write(config, type, extension, Collections.singletonList(xliff), written, errors);
					}
				}
				finished(fileMonitor);
			}
			ProcessMonitor lastMonitor = monitors.next();
			if (config.isExportAllTxlfsToOneReview() && !exported.isEmpty()) {
				write(config, type, extension, exported, written, errors);
			}
			if (isAborted(monitor)) {
				return abortExport(written, errors);
			}
			for (ExportedXliff xliff : exported) {
				if (xliff._reviewId != null && xliff._output != null) {
					saveReviewId(xliff, errors);
				}
			}
			if (config.isCreateReport() && config.getReportLocation() != null) {
				writeExportReport(config, type, exported, errors);
			}
			finished(lastMonitor);
		} finally {
			for (ExportedXliff xliff : exported) {
				xliff._document.dispose();
			}
		}
		finished(monitor);
		return new BilingualExportResult(errors.isEmpty() ? BilingualExportImportResultType.SUCCESS
				: BilingualExportImportResultType.ERROR, results(errors));
	}

	private static BilingualExportResult abortExport(List<File> written, Map<File, List<String>> errors) {
		for (File file : written) {
			if (!file.delete()) {
				LOG.warn("Cannot delete {}", file.getAbsolutePath()); //$NON-NLS-1$
			}
		}
		return new BilingualExportResult(BilingualExportImportResultType.ABORT, results(errors));
	}

	/** The XLIFF file with its visible segments; null, with the error noted, when it cannot be read. */
	private static ExportedXliff load(File txlf, Map<File, List<String>> errors) {
		XliffDocument document = new XliffDocument(txlf);
		try {
			document.initialize();
			ExportedXliff xliff = new ExportedXliff(txlf, document);
			for (Iterator<XliffParagraph> it = document.getParagraphIterator(); it.hasNext();) {
				List<XliffSegment> segments = new ArrayList<>();
				for (XliffSegment segment : it.next().getSegmentsIterator()) {
					if (!segment.isHidden()) {
						segments.add(segment);
					}
				}
				if (!segments.isEmpty()) {
					xliff._paragraphs.add(segments);
					xliff._segmentCount += segments.size();
				}
			}
			return xliff;
		} catch (RuntimeException e) {
			LOG.error(e.getMessage(), e);
			document.dispose();
			addError(errors, txlf, String.format(READ_FAILED, txlf.getName(), e.getMessage()));
			return null;
		}
	}

	/** Writes the XLIFF files into one bilingual file; a failure is noted for each of them. */
	private void write(BilingualExportConfig config, BilingualExportType type, BilingualReviewExtensionType extension,
			List<ExportedXliff> xliffs, List<File> written, Map<File, List<String>> errors) {
		File output = outputFile(config, type, extension, xliffs);
		try {
			switch (type) {
			case MS_WORD_TABLE:
				writeTable(config, xliffs, output);
				break;
			case WFC_BILINGUAL_EXPORT:
				writeWfc(config, extension, xliffs, output);
				break;
			default:
				writeReview(config, type, extension, xliffs, output);
				break;
			}
			written.add(output);
			for (ExportedXliff xliff : xliffs) {
				xliff._output = output;
			}
		} catch (IOException | UncheckedIOException e) {
			LOG.error(e.getMessage(), e);
			if (output.exists() && !output.delete()) {
				LOG.warn("Cannot delete {}", output.getAbsolutePath()); //$NON-NLS-1$
			}
			for (ExportedXliff xliff : xliffs) {
				addError(errors, xliff._file, String.format(WRITE_FAILED, output.getName(), e.getMessage()));
			}
		}
	}

	/**
	 * A new file in the export location, else beside the (first) XLIFF file: named after the XLIFF
	 * file, or after the languages when it holds several; a number is added rather than overwrite a
	 * file.
	 */
	private static File outputFile(BilingualExportConfig config, BilingualExportType type,
			BilingualReviewExtensionType extension, List<ExportedXliff> xliffs) {
		File first = xliffs.get(0)._file.getAbsoluteFile();
		File directory = config.getBilingualExportLocation() != null ? new File(config.getBilingualExportLocation())
				: first.getParentFile();
		String base;
		if (xliffs.size() == 1) {
			String name = first.getName();
			base = name.toLowerCase(java.util.Locale.ROOT).endsWith(TXLF_EXTENSION)
					? name.substring(0, name.length() - TXLF_EXTENSION.length())
					: name;
		} else {
			base = "bilingual_" + code(sourceLocale(config, xliffs)) + "_" + code(targetLocale(config, xliffs)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String suffix = type == BilingualExportType.MS_WORD_TABLE ? "_table" //$NON-NLS-1$
				: type == BilingualExportType.WFC_BILINGUAL_EXPORT ? "_wfc" : "_review"; //$NON-NLS-1$ //$NON-NLS-2$
		File file = new File(directory, base + suffix + "." + extension.getExtension()); //$NON-NLS-1$
		for (int i = 2; file.exists(); i++) {
			file = new File(directory, base + suffix + "_" + i + "." + extension.getExtension()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return file;
	}

	private static String code(Locale locale) {
		return locale == null ? "xx" : locale.getCode(); //$NON-NLS-1$
	}

	private static Locale sourceLocale(BilingualExportConfig config, List<ExportedXliff> xliffs) {
		return config.getSourceLocale() != null ? config.getSourceLocale() : xliffs.get(0)._document.getSourceLocale();
	}

	private static Locale targetLocale(BilingualExportConfig config, List<ExportedXliff> xliffs) {
		return config.getTargetLocale() != null ? config.getTargetLocale() : xliffs.get(0)._document.getTargetLocale();
	}

	private static String name(Locale locale) {
		return locale == null ? "" : locale.getDisplayName(); //$NON-NLS-1$
	}

	private void writeReview(BilingualExportConfig config, BilingualExportType type,
			BilingualReviewExtensionType extension, List<ExportedXliff> xliffs, File output) throws IOException {
		String title = type == BilingualExportType.BILINGUAL_REVIEW_EXPORT ? REVIEW_TITLE : WFC_REVIEW_TITLE;
		BilingualDocumentWriter writer = BilingualDocumentWriter.create(extension, title, config.isTrackChanges(),
				config.isProtectDocument());
		Locale source = sourceLocale(config, xliffs);
		Locale target = targetLocale(config, xliffs);
		GlossaryRepositoriesProvider glossaries = glossaries(config.getGlossarySearchConfiguration());
		writer.heading(title);
		String productName = getProductName();
		if (config.isIncludeAppName() && productName != null) {
			writer.paragraph(String.format(CREATED_WITH, productName));
		}
		if (config.isIncludeThisDocument()) {
			writer.heading(THIS_DOCUMENT);
			writer.paragraph(String.format(THIS_DOCUMENT_TEXT, xliffs.size(), name(source), name(target), now()));
		}
		if (config.isIncludeInstructions()) {
			writer.heading(INSTRUCTIONS);
			for (String line : instructions(config, name(target))) {
				writer.paragraph(line);
			}
		}
		if (config.isIncludeLegend()) {
			writer.heading(LEGEND);
			writer.paragraph(LEGEND_COLUMNS);
			if (!config.isExcludeNotes()) {
				writer.paragraph(LEGEND_NOTES);
			}
			if (glossaries != null) {
				writer.paragraph(LEGEND_TERMS);
			}
		}
		List<String> header = new ArrayList<>(List.of("ID", name(source), name(target), "%")); //$NON-NLS-1$ //$NON-NLS-2$
		if (!config.isExcludeNotes()) {
			header.add(NOTES);
		}
		if (glossaries != null) {
			header.add(TERMS);
		}
		for (ExportedXliff xliff : xliffs) {
			List<List<String>> rows = new ArrayList<>();
			for (List<XliffSegment> paragraph : xliff._paragraphs) {
				for (XliffSegment segment : paragraph) {
					SegmentTags tags = new SegmentTags(segment);
					List<String> row = new ArrayList<>(List.of(segment.getId(), tags.text(segment.getSource()),
							tags.text(segment.getTarget()), score(segment.getTarget(), config.isHideMtScore())));
					if (!config.isExcludeNotes()) {
						row.add(notes(segment));
					}
					if (glossaries != null) {
						row.add(terms(glossaries, config.getGlossarySearchConfiguration(), segment, source, target));
					}
					rows.add(row);
				}
			}
			writer.heading(xliff._file.getName());
			writer.paragraph(BilingualDocumentReader.REVIEW_ID_LABEL + xliff._reviewId);
			writer.table(header, rows, TARGET_COLUMN);
		}
		writer.write(output);
	}

	/** The custom instructions (their text, where the file can be read), else the usual ones. */
	private static List<String> instructions(BilingualExportConfig config, String targetName) throws IOException {
		String custom = config.getCustomInstructionsLocation();
		if (custom != null && !custom.isEmpty()) {
			File file = new File(custom);
			String text = file.isFile() ? BilingualDocumentReader.plainText(file) : null;
			return text == null || text.isEmpty() ? List.of(String.format(INSTRUCTIONS_IN, file.getName()))
					: List.of(text.split("\n")); //$NON-NLS-1$
		}
		return List.of(String.format(INSTRUCTIONS_EDIT, targetName), INSTRUCTIONS_TAGS, INSTRUCTIONS_SAVE);
	}

	/** The Wordfast Classic bilingual: one paragraph per paragraph, {0>source<}score{>target<0} per segment. */
	private static void writeWfc(BilingualExportConfig config, BilingualReviewExtensionType extension,
			List<ExportedXliff> xliffs, File output) throws IOException {
		WFCExportTagType tagType = config.getTagExportType() == null ? WFCExportTagType.TAG_WITH_PLACEHOLDERS
				: config.getTagExportType();
		BilingualDocumentWriter writer = BilingualDocumentWriter.create(extension, WFC_TITLE, false, false);
		for (ExportedXliff xliff : xliffs) {
			if (xliffs.size() > 1) {
				writer.heading(xliff._file.getName());
			}
			for (List<XliffSegment> paragraph : xliff._paragraphs) {
				StringBuilder text = new StringBuilder();
				for (XliffSegment segment : paragraph) {
					SegmentTags tags = new SegmentTags(segment);
					String score = score(segment.getTarget(), config.isHideMtScore());
					text.append(text.length() == 0 ? "" : " ").append("{0>") //$NON-NLS-1$ //$NON-NLS-2$
							.append(tags.text(segment.getSource(), tagType)).append("<}") //$NON-NLS-1$
							.append(score.isEmpty() ? "0" : score).append("{>") //$NON-NLS-1$ //$NON-NLS-2$
							.append(tags.text(segment.getTarget(), tagType)).append("<0}"); //$NON-NLS-1$
				}
				writer.paragraph(text.toString());
			}
		}
		writer.write(output);
	}

	/** The plain bilingual table, written by the MS Office filter's bilingual table writer. */
	private static void writeTable(BilingualExportConfig config, List<ExportedXliff> xliffs, File output) {
		List<XliffSegment> segments = new ArrayList<>();
		List<String> names = new ArrayList<>();
		List<Integer> counts = new ArrayList<>();
		for (ExportedXliff xliff : xliffs) {
			names.add(xliff._file.getName());
			counts.add(xliff._segmentCount);
			xliff._paragraphs.forEach(segments::addAll);
		}
		Locale source = sourceLocale(config, xliffs);
		Locale target = targetLocale(config, xliffs);
		WordDocumentPreviewerConfiguration tableConfiguration = new WordDocumentPreviewerConfiguration();
		tableConfiguration.setAddSegmentIdColumn(true);
		tableConfiguration.setAddScoreColumn(!config.isHideMtScore());
		tableConfiguration.setFormatting(WordDocumentPreviewerFormatting.PLACEHOLDER);
		WordDocumentPreviewer previewer = new WordDocumentPreviewer();
		previewer.setConfiguration(tableConfiguration);
		previewer.export(new SegmentProvider() {

			@Override
			public String getDocumentName(int documentIndex) {
				return names.get(documentIndex);
			}

			@Override
			public int getDocumentsCount() {
				return names.size();
			}

			@Override
			public XliffSegment getSegment(int segmentPosition) {
				return segments.get(segmentPosition);
			}

			@Override
			public int getSegmentCount() {
				return segments.size();
			}

			@Override
			public String getSegmentId(int segmentPosition) {
				return segments.get(segmentPosition).getId();
			}

			@Override
			public int getSegmentsCount(int documentIndex) {
				return counts.get(documentIndex);
			}

			@Override
			public Locale getSourceLocale() {
				return source;
			}

			@Override
			public Locale getTargetLocale() {
				return target;
			}
		}, output);
	}

	/** The score of the target's match; none for no match, and none for MT where MT scores are hidden. */
	private static String score(XliffTarget target, boolean hideMtScore) {
		if (target == null || target.getScore().getValue() <= 0
				|| hideMtScore && target.getStateQualifier() == XliffTargetStateQualifierEnum.MT_SUGGESTION) {
			return ""; //$NON-NLS-1$
		}
		return String.valueOf(target.getScore().getValue());
	}

	private static String notes(XliffSegment segment) {
		StringBuilder notes = new StringBuilder();
		for (XliffSegmentNote note : segment.getSegmentNotes()) {
			notes.append(notes.length() == 0 ? "" : "\n") //$NON-NLS-1$ //$NON-NLS-2$
					.append(note.getFrom() == null || note.getFrom().isEmpty() ? "" : note.getFrom() + ": ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(note.getNote() == null ? "" : note.getNote()); //$NON-NLS-1$
		}
		return notes.toString();
	}

	private static GlossaryRepositoriesProvider glossaries(GlossarySearchConfiguration search) {
		return search == null || search.getGlossaryRepositoryHolder() == null ? null
				: search.getGlossaryRepositoryHolder().getRepositoriesProvider();
	}

	/** The glossary terms found in the segment, "source = target" a line; none when the search fails. */
	private static String terms(GlossaryRepositoriesProvider glossaries, GlossarySearchConfiguration search,
			XliffSegment segment, Locale source, Locale target) {
		SegmentSearchQuery query = new SegmentSearchQuery();
		query.setSegment(segment);
		query.setSourceAcceptLocale(source);
		query.setTargetAcceptLocale(target);
		query.setFuzzySearchEnabled(search.isIncudeFuzzyMatches());
		if (search.getMaxResultSize() > 0) {
			query.setMaxResults(search.getMaxResultSize());
		}
		if (search.getMatchLocation() != null) {
			query.setLocation(search.getMatchLocation());
		}
		Set<String> terms = new LinkedHashSet<>();
		try {
			for (SegmentTermHit hit : glossaries.searchSegmentTerms(query)) {
				for (Term term : hit.getSuggestions()) {
					terms.add(term.getSource() + " = " + term.getTarget()); //$NON-NLS-1$
				}
			}
		} catch (TmException e) {
			LOG.warn("Glossary search failed for segment {}: {}", segment.getId(), e.getMessage()); //$NON-NLS-1$
		}
		return String.join("\n", terms); //$NON-NLS-1$
	}

	private static void saveReviewId(ExportedXliff xliff, Map<File, List<String>> errors) {
		try {
			xliff._document.setReviewId(xliff._reviewId);
			xliff._document.save();
		} catch (RuntimeException e) {
			LOG.error(e.getMessage(), e);
			addError(errors, xliff._file, String.format(REVIEW_ID_NOT_SAVED, xliff._file.getName(), e.getMessage()));
		}
	}

	private void writeExportReport(BilingualExportConfig config, BilingualExportType type, List<ExportedXliff> exported,
			Map<File, List<String>> errors) throws IOException {
		BilingualDocumentWriter report = BilingualDocumentWriter.create(BilingualReviewExtensionType.DOC, EXPORT_REPORT,
				false, false);
		report.heading(EXPORT_REPORT);
		report.paragraph(String.format(CREATED_ON, now()));
		List<List<String>> rows = new ArrayList<>();
		Set<File> listed = new HashSet<>();
		for (ExportedXliff xliff : exported) {
			listed.add(xliff._file);
			rows.add(List.of(xliff._file.getAbsolutePath(),
					xliff._output == null ? "" : xliff._output.getAbsolutePath(), //$NON-NLS-1$
					String.valueOf(xliff._segmentCount), String.join("\n", errors.getOrDefault(xliff._file, List.of())))); //$NON-NLS-1$
		}
		for (Map.Entry<File, List<String>> error : errors.entrySet()) {
			if (!listed.contains(error.getKey())) {
				rows.add(List.of(error.getKey().getAbsolutePath(), "", "", String.join("\n", error.getValue()))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		report.table(List.of(XLIFF_FILE, BILINGUAL_FILE, SEGMENTS, ERRORS), rows, -1);
		report.write(new File(config.getReportLocation()));
	}

	// ---- import ----

	@Override
	public BilingualImportResult bilingualImport(BilingualImportConfig config, ProcessMonitor monitor)
			throws IOException, BilingualExportImportException, IllegalArgumentException {
		List<File> reviewFiles = config.getReviewFiles();
		List<File> txlfFiles = config.getTxlfFiles();
		if (reviewFiles == null || reviewFiles.isEmpty() || txlfFiles == null || txlfFiles.isEmpty()) {
			throw new IllegalArgumentException("There are no bilingual or XLIFF files to import"); //$NON-NLS-1$
		}
		for (File file : concat(reviewFiles, txlfFiles)) {
			if (!file.isFile()) {
				throw new FileNotFoundException(file.getAbsolutePath());
			}
		}
		Map<File, List<String>> errors = new LinkedHashMap<>();
		Iterator<ProcessMonitor> monitors = subMonitors(monitor, reviewFiles.size() + txlfFiles.size());
		Map<String, Map<String, String>> translations = new LinkedHashMap<>();
		Map<String, File> reviewFileById = new LinkedHashMap<>();
		for (File reviewFile : reviewFiles) {
			ProcessMonitor fileMonitor = monitors.next();
			if (isAborted(monitor)) {
				return new BilingualImportResult(BilingualExportImportResultType.ABORT, results(errors));
			}
			started(fileMonitor, String.format(READING, reviewFile.getName()));
			Map<String, Map<String, String>> sections = BilingualDocumentReader.translations(reviewFile,
					config.isAcceptTrackedChanges());
			if (sections == null) {
				addError(errors, reviewFile, FORMAT_NOT_SUPPORTED);
			} else {
				translations.putAll(sections);
				sections.keySet().forEach(id -> reviewFileById.put(id, reviewFile));
			}
			finished(fileMonitor);
		}
		List<ImportedXliff> imported = new ArrayList<>();
		for (File txlf : txlfFiles) {
			ProcessMonitor fileMonitor = monitors.next();
			if (isAborted(monitor)) {
				return new BilingualImportResult(BilingualExportImportResultType.ABORT, results(errors));
			}
			started(fileMonitor, String.format(IMPORTING, txlf.getName()));
			String reviewId = detectIdInTxlfFile(txlf);
			if (reviewId == null) {
				addError(errors, txlf, String.format(NO_REVIEW_ID, txlf.getName()));
			} else if (!translations.containsKey(reviewId)) {
				addError(errors, txlf, String.format(NOT_PAIRED, txlf.getName()));
			} else {
				ImportedXliff xliff = new ImportedXliff(txlf, reviewFileById.get(reviewId));
				importTranslations(xliff, translations.get(reviewId), config.isCreateMergedFile(), errors);
				imported.add(xliff);
			}
			finished(fileMonitor);
		}
		if (config.isCreateReport() && config.getReportLocation() != null) {
			writeImportReport(config, imported, errors);
		}
		finished(monitor);
		return new BilingualImportResult(errors.isEmpty() ? BilingualExportImportResultType.SUCCESS
				: BilingualExportImportResultType.ERROR, results(errors));
	}

	private static List<File> concat(List<File> a, List<File> b) {
		List<File> all = new ArrayList<>(a);
		all.addAll(b);
		return all;
	}

	/**
	 * Puts each changed translation into its segment (a locked segment keeps its own) and saves the
	 * file, or a merged copy beside it; errors are noted against the bilingual file.
	 */
	private static void importTranslations(ImportedXliff xliff, Map<String, String> translations, boolean createMergedFile,
			Map<File, List<String>> errors) {
		File txlf = xliff._file;
		XliffDocument document = new XliffDocument(txlf);
		try {
			document.initialize();
			Set<String> found = new HashSet<>();
			for (Iterator<XliffParagraph> it = document.getParagraphIterator(); it.hasNext();) {
				XliffParagraph paragraph = it.next();
				boolean changed = false;
				for (XliffSegment segment : paragraph.getSegmentsIterator()) {
					String reviewed = translations.get(segment.getId());
					if (reviewed == null) {
						continue;
					}
					found.add(segment.getId());
					SegmentTags tags = new SegmentTags(segment);
					String current = tags.text(segment.getTarget());
					if (normalize(current).equals(normalize(reviewed))) {
						continue;
					}
					if (segment.isLocked()) {
						addError(errors, xliff._reviewFile, String.format(SEGMENT_LOCKED, segment.getId(), txlf.getName()));
						continue;
					}
					segment.updateTarget(tags.content(reviewed));
					xliff._changes.add(List.of(segment.getId(), current, reviewed));
					changed = true;
				}
				if (changed) {
					paragraph.update();
				}
			}
			for (String segmentId : translations.keySet()) {
				if (!found.contains(segmentId)) {
					addError(errors, xliff._reviewFile, String.format(NO_SEGMENT, txlf.getName(), segmentId));
				}
			}
			if (createMergedFile) {
				xliff._savedTo = mergedFile(txlf);
				document.save(xliff._savedTo);
			} else if (!xliff._changes.isEmpty()) {
				xliff._savedTo = txlf;
				document.save();
			}
		} catch (RuntimeException e) {
			LOG.error(e.getMessage(), e);
			addError(errors, xliff._reviewFile, String.format(SAVE_FAILED, txlf.getName(), e.getMessage()));
		} finally {
			document.dispose();
		}
	}

	/** The merged copy of name.txlf: name_merged.txlf beside it. */
	static File mergedFile(File txlf) {
		String name = txlf.getName();
		String base = name.toLowerCase(java.util.Locale.ROOT).endsWith(TXLF_EXTENSION)
				? name.substring(0, name.length() - TXLF_EXTENSION.length())
				: name;
		return new File(txlf.getAbsoluteFile().getParentFile(), base + MERGED_SUFFIX + TXLF_EXTENSION);
	}

	/** Text compared as Word keeps it: runs of spaces (no-break ones too) as one, none at the ends. */
	static String normalize(String text) {
		return BilingualDocumentReader.trim(text.replace('\u00a0', ' ').replaceAll("\\s+", " ")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void writeImportReport(BilingualImportConfig config, List<ImportedXliff> imported,
			Map<File, List<String>> errors) throws IOException {
		BilingualDocumentWriter report = BilingualDocumentWriter.create(BilingualReviewExtensionType.DOC, IMPORT_REPORT,
				false, false);
		report.heading(IMPORT_REPORT);
		report.paragraph(String.format(CREATED_ON, now()));
		for (ImportedXliff xliff : imported) {
			report.heading(xliff._file.getAbsolutePath());
			report.paragraph(BILINGUAL_FILE + ": " + xliff._reviewFile.getAbsolutePath()); //$NON-NLS-1$
			report.paragraph(String.format(CHANGED_SEGMENTS, xliff._changes.size(),
					xliff._savedTo == null ? "" : xliff._savedTo.getAbsolutePath())); //$NON-NLS-1$
			if (!xliff._changes.isEmpty()) {
				report.table(List.of("ID", BEFORE, AFTER), xliff._changes, -1); //$NON-NLS-1$
			}
		}
		if (!errors.isEmpty()) {
			report.heading(ERRORS);
			for (Map.Entry<File, List<String>> error : errors.entrySet()) {
				report.paragraph(error.getKey().getAbsolutePath());
				for (String message : error.getValue()) {
					report.paragraph(message);
				}
			}
		}
		report.write(new File(config.getReportLocation()));
	}

	// ---- review IDs ----

	@Override
	public String detectIdInTxlfFile(File txlfFile) {
		try {
			String reviewId = new XliffDocument(txlfFile).getReviewId();
			return reviewId == null || reviewId.isEmpty() ? null : reviewId;
		} catch (RuntimeException e) {
			LOG.warn("Cannot read the review ID of {}: {}", txlfFile.getAbsolutePath(), e.getMessage()); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	public Set<String> detectIdsInReviewFile(File reviewFile) {
		try {
			return BilingualDocumentReader.detectIds(reviewFile);
		} catch (IOException | RuntimeException e) {
			LOG.warn("Cannot read the review IDs of {}: {}", reviewFile.getAbsolutePath(), e.getMessage()); //$NON-NLS-1$
			return new LinkedHashSet<>();
		}
	}

	// ---- helpers ----

	private static void addError(Map<File, List<String>> errors, File file, String message) {
		errors.computeIfAbsent(file, k -> new ArrayList<>()).add(message);
	}

	private static List<FileMessageResult> results(Map<File, List<String>> errors) {
		List<FileMessageResult> results = new ArrayList<>();
		errors.forEach((file, messages) -> results.add(new FileMessageResult(file, messages)));
		return results;
	}

	private static String now() {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date());
	}

	private static Iterator<ProcessMonitor> subMonitors(ProcessMonitor monitor, int count) {
		if (monitor == null) {
			return new Iterator<ProcessMonitor>() {

				@Override
				public boolean hasNext() {
					return true;
				}

				@Override
				public ProcessMonitor next() {
					return null;
				}
			};
		}
		return monitor.createLinearSubMonitorsIterator(count);
	}

	private static boolean isAborted(ProcessMonitor monitor) {
		return monitor != null && monitor.isAborted();
	}

	private static void started(ProcessMonitor monitor, String message) {
		if (monitor != null) {
			monitor.started(message);
		}
	}

	private static void finished(ProcessMonitor monitor) {
		if (monitor != null) {
			monitor.finished();
		}
	}

	private synchronized String getProductName() {
		return _brandingService == null ? null : _brandingService.getAboutDialogProductName();
	}

	private synchronized BrandingService getBrandingService() {
		return _brandingService;
	}

	private synchronized void setBrandingService(BrandingService brandingService) {
		_brandingService = brandingService;
	}

	protected void addBrandingService(BrandingService service) {
		setBrandingService(service);
	}

	protected void removeBrandingService(BrandingService service) {
		if (service.equals(getBrandingService())) {
			setBrandingService(null);
		}
	}
}
