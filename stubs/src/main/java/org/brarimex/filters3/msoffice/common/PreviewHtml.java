// Stand-in for the maker's MS Office filter library (filters3): the HTML page the previews write,
// the translated text of the document, one paragraph per segment, linked where the caller gives a
// link.
package org.brarimex.filters3.msoffice.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BiFunction;

import org.brarimex.filters3.filterservice.TranslatedText;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public final class PreviewHtml {

	private PreviewHtml() {
	}

	/**
	 * The paragraphs of all segments. A segment is linked, and counted in the ordinals, unless it
	 * is hidden and hidden segments get no links; links takes its ordinal among the linked ones
	 * and whether it is linked, and gives its link or null.
	 */
	public static String body(XliffDocument document, boolean exportHiddenSegmentsUrls,
			BiFunction<Integer, Boolean, String> links) {
		StringBuilder body = new StringBuilder();
		int ordinal = 0;
		for (XliffSegment segment : TranslatedText.segments(document)) {
			boolean linked = exportHiddenSegmentsUrls || !segment.isHidden();
			String url = links.apply(ordinal, linked);
			if (linked) {
				ordinal++;
			}
			body.append("<p>");
			if (url != null) {
				body.append("<a href=\"").append(escape(url)).append("\">");
			}
			body.append(escape(TranslatedText.of(segment)));
			body.append(url != null ? "</a></p>\n" : "</p>\n");
		}
		return body.toString();
	}

	/** Text as HTML: markup characters escaped, line breaks as br. */
	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\r\n", "<br/>").replace("\n", "<br/>").replace("\r", "<br/>");
	}

	/** Writes a UTF-8 HTML page with the title and body. */
	public static void write(File file, String title, String body) throws IOException {
		String page = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\"/>\n<title>" + escape(title)
				+ "</title>\n</head>\n<body>\n" + body + "</body>\n</html>\n";
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			Files.createDirectories(parent.toPath());
		}
		Files.write(file.toPath(), page.getBytes(StandardCharsets.UTF_8));
	}
}
