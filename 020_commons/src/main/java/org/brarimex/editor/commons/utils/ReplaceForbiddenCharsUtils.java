package org.brarimex.editor.commons.utils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplaceForbiddenCharsUtils {

	private static final Pattern FORBIDDEN_CHARS = Pattern.compile("[\\*\\|\\>\\<\\:\"\\\\\\/\\?\t]");

	private static final Logger LOG = LoggerFactory.getLogger(ReplaceForbiddenCharsUtils.class);

	private static final String REPLACER_CHAR = "_";

	private static final Pattern XML_RESTRICTED_CHARS = Pattern.compile(
			"[\\u0001-\\u0008\\u000B-\\u000C\\u000E-\\u001F\\u007F-\\u0084\\u0086-\\u009F]");

	public static String removeNonValidXMLCharacters(String inputString) {
		String correctedString = null;

		if (inputString == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Null value argument passed!");
			}
		} else {
			// Remove characters that are not allowed in XML
			Matcher matcher = XML_RESTRICTED_CHARS.matcher(inputString);
			correctedString = matcher.replaceAll(StringUtils.EMPTY_STRING);

			if (!inputString.equals(correctedString)) {
				LOG.warn("An invalid XML character was found and removed!");
			}
		}

		return correctedString;
	}

	public static String replaceForbiddenChars(String inputString) {
		String correctedString = null;

		if (inputString == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Null value argument passed!");
			}
		} else {
			Matcher matcher = FORBIDDEN_CHARS.matcher(inputString);
			correctedString = matcher.replaceAll(REPLACER_CHAR);
		}

		return correctedString;
	}

	private ReplaceForbiddenCharsUtils() {}

	public static Path replaceForbiddenCharsFromPath(Path inputPath) {
		Path correctedPath;

		List<String> correctedPathEntries = new ArrayList<>();
		inputPath.iterator().forEachRemaining(entry -> {
			String correctedFilename = replaceForbiddenChars(entry.getFileName().toString());

			correctedPathEntries.add(correctedFilename);
		});

		if (correctedPathEntries.size() > 1) {
			String[] itemsArray = new String[correctedPathEntries.size() - 1];
			itemsArray = correctedPathEntries.subList(1, correctedPathEntries.size()).toArray(itemsArray);

			correctedPath = Paths.get(correctedPathEntries.get(0), itemsArray);
		} else {
			correctedPath = Paths.get(correctedPathEntries.get(0));
		}

		if (inputPath.getRoot() != null) {
			correctedPath = inputPath.getRoot().resolve(correctedPath.toString());
		}

		return correctedPath;
	}
}
