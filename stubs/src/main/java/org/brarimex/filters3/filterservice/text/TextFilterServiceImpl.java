// Stand-in for the maker's file filter library (filters3): the plain text filter. Each non-blank
// line (or, with "converter.text.paragraphs", each run of non-blank lines) is one translatable
// part, without its surrounding white space; the translated file keeps everything else as it is.
package org.brarimex.filters3.filterservice.text;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.brarimex.filters3.filterservice.AbstractFilterService;
import org.brarimex.filters3.filterservice.ConfigurationTypesEnum;
import org.brarimex.filters3.filterservice.ConfigurationValueHolder;
import org.brarimex.filters3.filterservice.FileInfo;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.filters3.filterservice.FilterServiceUtils;
import org.brarimex.filters3.filterservice.TranslatedText;
import org.brarimex.filters3.filterservice.XliffFileWriter;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.brarimex.foundation3.xliff.notification.XliffNotificationTypeEnum;

public class TextFilterServiceImpl extends AbstractFilterService {

	public static final String DATATYPE = "plaintext";

	public static final String ENCODING = "converter.extractor.encoding";

	public static final String PARAGRAPHS = "converter.text.paragraphs";

	private static final String DEFAULT_ENCODING = "UTF-8";

	public TextFilterServiceImpl() {
		super("Text", DATATYPE, "txt");
	}

	@Override
	public void align(File sourceFile, XliffDocument document, File targetFile, Configuration configuration,
			XliffNotificationListener listener) throws FilterServiceException {
		String text = read(sourceFile, configuration);
		List<int[]> parts = parts(text, isParagraphs(configuration));
		List<String> translations = TranslatedText.paragraphs(document);
		if (translations.size() != parts.size()) {
			throw new FilterServiceException(String.format("%s has %d parts to translate, the document %d.",
					sourceFile.getName(), parts.size(), translations.size()));
		}
		StringBuilder translated = new StringBuilder(text.length());
		int end = 0;
		for (int i = 0; i < parts.size(); i++) {
			int[] part = parts.get(i);
			translated.append(text, end, part[0]).append(translations.get(i));
			end = part[1];
		}
		translated.append(text, end, text.length());
		String encoding = setting(configuration, FilterServiceUtils.TARGET_ENCODING, encoding(configuration));
		try {
			File parent = targetFile.getAbsoluteFile().getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			Files.write(targetFile.toPath(), translated.toString().getBytes(Charset.forName(encoding)));
		} catch (IOException | RuntimeException e) {
			throw new FilterServiceException("Cannot write " + targetFile + ": " + e.getMessage(), e);
		}
		notifyProgress(listener, XliffNotificationTypeEnum.SAVING, 100f);
	}

	@Override
	public XliffDocument createXliffDocument(File sourceFile, File xliffFile, Locale sourceLocale,
			Locale targetLocale, Configuration configuration, Integer paragraphsPerPage,
			XliffNotificationListener listener) throws FilterServiceException {
		String text = read(sourceFile, configuration);
		List<String> sources = new ArrayList<>();
		for (int[] part : parts(text, isParagraphs(configuration))) {
			sources.add(text.substring(part[0], part[1]));
		}
		try {
			XliffFileWriter.write(xliffFile, sourceFile.getName(), DATATYPE, sourceLocale, targetLocale, sources, null,
					paragraphsPerPage);
		} catch (IOException e) {
			throw new FilterServiceException(e.getMessage(), e);
		}
		notifyProgress(listener, XliffNotificationTypeEnum.LOADING, 100f);
		return new XliffDocument(xliffFile);
	}

	/** A text file names no languages. */
	@Override
	public FileInfo getFileInfo(File file) {
		return null;
	}

	@Override
	public Map<String, ConfigurationValueHolder> getPossibleConfigurations() {
		Map<String, ConfigurationValueHolder> settings = new LinkedHashMap<>();
		settings.put(ENCODING, new ConfigurationValueHolder(ConfigurationTypesEnum.STRING, "Encoding",
				DEFAULT_ENCODING, List.of(DEFAULT_ENCODING, "UTF-16", "ISO-8859-1", "windows-1252"), true));
		settings.put(PARAGRAPHS, new ConfigurationValueHolder(ConfigurationTypesEnum.BOOLEAN,
				"Paragraph (run of non-blank lines) per segment", Boolean.FALSE, List.of(Boolean.TRUE, Boolean.FALSE),
				true));
		return settings;
	}

	@Override
	protected AbstractFilterService newInstance() {
		return new TextFilterServiceImpl();
	}

	private String encoding(Configuration configuration) {
		return setting(configuration, ENCODING, DEFAULT_ENCODING);
	}

	private boolean isParagraphs(Configuration configuration) {
		return Boolean.parseBoolean(setting(configuration, PARAGRAPHS, "false"));
	}

	/**
	 * The start and end of each translatable part: a line, or a run of lines, without the white
	 * space around it (nor a byte order mark).
	 */
	private static List<int[]> parts(String text, boolean paragraphs) {
		List<int[]> parts = new ArrayList<>();
		int[] open = null;
		int lineStart = text.startsWith("\uFEFF") ? 1 : 0;
		while (lineStart <= text.length()) {
			int lineEnd = lineStart;
			while (lineEnd < text.length() && text.charAt(lineEnd) != '\n' && text.charAt(lineEnd) != '\r') {
				lineEnd++;
			}
			int start = lineStart;
			int end = lineEnd;
			while (start < end && Character.isWhitespace(text.charAt(start))) {
				start++;
			}
			while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
				end--;
			}
			if (start == end) {
				open = null;
			} else if (paragraphs && open != null) {
				open[1] = end;
			} else {
				open = new int[] { start, end };
				parts.add(open);
			}
			if (lineEnd == text.length()) {
				break;
			}
			lineStart = lineEnd + (text.startsWith("\r\n", lineEnd) ? 2 : 1);
		}
		return parts;
	}

	private String read(File sourceFile, Configuration configuration) throws FilterServiceException {
		try {
			return new String(Files.readAllBytes(sourceFile.toPath()), Charset.forName(encoding(configuration)));
		} catch (IOException | RuntimeException e) {
			throw new FilterServiceException("Cannot read " + sourceFile + ": " + e.getMessage(), e);
		}
	}
}
