package org.brarimex.editor.bilingualexport.services.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads a bilingual file back as Word may have saved it: an HTML page (.doc) or a WordprocessingML
 * package (.docx ...). The file is a run of paragraphs and tables; a paragraph "Review ID: ..."
 * starts the part of one XLIFF file, and the rows of the tables after it (their first row is the
 * header) hold the segment ID in the first cell and the translation in the third. Tracked changes
 * are taken as accepted or as rejected. Other formats (RTF, Word 97) are not read.
 */
final class BilingualDocumentReader {

	/** The line that names the review ID of the XLIFF file whose segments follow. */
	static final String REVIEW_ID_LABEL = "Review ID: ";

	/**
	 * The ID starts with a letter or digit and then allows letters, digits, _ and -; the space
	 * after the colon is optional, so "Review ID:AB-1" matches.
	 */
	private static final Pattern REVIEW_ID = Pattern.compile("Review ID:\\s*([0-9A-Za-z][0-9A-Za-z_-]*)");

	private static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

	/**
	 * The segment ID is in the first cell and the translation in the third.
	 */
	private static final int SEGMENT_ID_CELL = 0;

	private static final int TARGET_CELL = 2;

	/** A paragraph (text) or a table (rows of cells). */
	static final class Block {

		/**
		 * Exactly one of _text and _rows is set; readers tell the kind by _text != null.
		 */
		final String _text;

		final List<List<String>> _rows;

		Block(String text, List<List<String>> rows) {
			_text = text;
			_rows = rows;
		}
	}

	private BilingualDocumentReader() {
	}

	/** The review IDs the file names; none for a file that cannot be read. */
	static Set<String> detectIds(File file) throws IOException {
		Set<String> ids = new LinkedHashSet<>();
		// IDs are read with tracked changes accepted.
		List<Block> blocks = blocks(file, true);
		if (blocks != null) {
			for (Block block : blocks) {
				if (block._text != null) {
					Matcher m = REVIEW_ID.matcher(block._text);
					// A paragraph may name several IDs; the set keeps the first order and drops
					// duplicates.
					while (m.find()) {
						ids.add(m.group(1));
					}
				}
			}
		}
		return ids;
	}

	/**
	 * The translations of the file by review ID, then by segment ID, in the order of the file; null
	 * for a file of a format that is not read.
	 */
	static Map<String, Map<String, String>> translations(File file, boolean acceptTrackedChanges) throws IOException {
		List<Block> blocks = blocks(file, acceptTrackedChanges);
		if (blocks == null) {
			return null;
		}
		Map<String, Map<String, String>> sections = new LinkedHashMap<>();
		String reviewId = null;
		for (Block block : blocks) {
			if (block._text != null) {
				Matcher m = REVIEW_ID.matcher(block._text);
				while (m.find()) {
					// When a paragraph names several IDs, the last one applies to the tables that
					// follow.
					reviewId = m.group(1);
				}
			} else if (reviewId != null) {
				// A review ID that appears again adds to its earlier section, and a repeated
				// segment ID overwrites the earlier translation.
				Map<String, String> rows = sections.computeIfAbsent(reviewId, k -> new LinkedHashMap<>());
				// The header row is skipped; Math.min keeps an empty table from failing, because
				// subList(1, 0) would throw.
				for (List<String> row : block._rows.subList(Math.min(1, block._rows.size()), block._rows.size())) {
					// Rows with fewer than three cells are skipped.
					if (row.size() > TARGET_CELL) {
						// Line breaks inside the ID cell are removed, so "tu\n12" reads as "tu12".
						String segmentId = trim(row.get(SEGMENT_ID_CELL)).replace("\n", "");
						if (!segmentId.isEmpty()) {
							rows.put(segmentId, row.get(TARGET_CELL));
						}
					}
				}
			}
		}
		return sections;
	}

	/** The text of the file, one paragraph a line; null for a file of a format that is not read. */
	static String plainText(File file) throws IOException {
		List<Block> blocks = blocks(file, true);
		if (blocks == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (Block block : blocks) {
			if (block._text != null && !block._text.isEmpty()) {
				text.append(block._text).append('\n');
			}
		}
		// The final trim drops the newline after the last paragraph.
		return text.toString().trim();
	}

	private static List<Block> blocks(File file, boolean acceptTrackedChanges) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		// "PK" starts a zip file, which is what a .docx package is.
		if (bytes.length > 1 && bytes[0] == 'P' && bytes[1] == 'K') {
			return docxBlocks(file, acceptTrackedChanges);
		}
		// Only the first 4096 bytes are sniffed; ISO-8859-1 maps every byte to one char, so any
		// encoding decodes here without error.
		String start = new String(bytes, 0, Math.min(bytes.length, 4096), StandardCharsets.ISO_8859_1);
		// Without an html, body, table or p tag near the start, the format is not read and null is
		// returned.
		if (Pattern.compile("<(html|body|table|p)\\b", Pattern.CASE_INSENSITIVE).matcher(start).find()) {
			return htmlBlocks(new String(bytes, charset(bytes, start)), acceptTrackedChanges);
		}
		return null;
	}

	// ---- HTML ----

	private static Charset charset(byte[] bytes, String start) {
		// A UTF-8 byte order mark takes precedence over any declared charset.
		if (bytes.length > 2 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf) {
			return StandardCharsets.UTF_8;
		}
		// The charset is taken from a declaration within the first 4096 bytes.
		Matcher m = Pattern.compile("charset\\s*=\\s*[\"']?([A-Za-z0-9_.:-]+)", Pattern.CASE_INSENSITIVE).matcher(start);
		if (m.find()) {
			try {
				return Charset.forName(m.group(1));
			} catch (IllegalArgumentException e) {
				// an unknown charset is read as UTF-8
			}
		}
		return StandardCharsets.UTF_8;
	}

	private static List<Block> htmlBlocks(String html, boolean acceptTrackedChanges) {
		// Comments go first, so tags inside them are not taken; when accepting, del bodies are
		// dropped, and when rejecting, ins bodies; the remaining ins or del tags are stripped with
		// the other tags later.
		String page = html.replaceAll("(?s)<!--.*?-->", "")
				.replaceAll("(?is)<(style|script|title)\\b.*?</\\1\\s*>", "")
				.replaceAll(acceptTrackedChanges ? "(?is)<del\\b[^>]*>.*?</del\\s*>" : "(?is)<ins\\b[^>]*>.*?</ins\\s*>", "");
		List<Block> blocks = new ArrayList<>();
		Matcher table = Pattern.compile("(?is)<table\\b.*?</table\\s*>").matcher(page);
		int last = 0;
		while (table.find()) {
			// Text between tables becomes paragraphs, which keeps the blocks in document order.
			htmlParagraphs(page.substring(last, table.start()), blocks);
			List<List<String>> rows = new ArrayList<>();
			Matcher row = Pattern.compile("(?is)<tr\\b.*?</tr\\s*>").matcher(table.group());
			while (row.find()) {
				List<String> cells = new ArrayList<>();
				// Header cells (th) count as cells just like td.
				Matcher cell = Pattern.compile("(?is)<t[dh]\\b[^>]*>(.*?)</t[dh]\\s*>").matcher(row.group());
				while (cell.find()) {
					cells.add(htmlText(cell.group(1)));
				}
				rows.add(cells);
			}
			blocks.add(new Block(null, rows));
			last = table.end();
		}
		htmlParagraphs(page.substring(last), blocks);
		return blocks;
	}

	private static void htmlParagraphs(String html, List<Block> blocks) {
		// htmlText has already turned br tags and block ends into line breaks; each non-empty line
		// becomes a paragraph.
		for (String line : htmlText(html).split("\n")) {
			if (!line.isEmpty()) {
				blocks.add(new Block(line, null));
			}
		}
	}

	/** The text of an HTML fragment: source line breaks are spaces; br and block ends are line breaks. */
	@SuppressWarnings("deprecation")
	static String htmlText(String html) {
		// Whitespace is collapsed before br and block ends become "\n", so source line breaks turn
		// into spaces and the new breaks survive.
		String text = html.replaceAll("\\s+", " ").replaceAll("(?i)<br\\b[^>]*>", "\n")
				.replaceAll("(?i)</(p|div|h[1-6]|li)\\s*>", "\n").replaceAll("<[^>]*>", "");
		// Entities are unescaped after the tags are removed, so an escaped "<" in the text is not
		// taken for a tag.
		text = StringEscapeUtils.unescapeHtml4(text);
		StringBuilder lines = new StringBuilder();
		for (String line : text.split("\n")) {
			String trimmed = trim(line);
			if (!trimmed.isEmpty()) {
				lines.append(lines.length() == 0 ? "" : "\n").append(trimmed);
			}
		}
		return lines.toString();
	}

	/** Trims spaces, including no-break spaces. */
	static String trim(String text) {
		int start = 0;
		int end = text.length();
		while (start < end && isSpace(text.charAt(start))) {
			start++;
		}
		while (end > start && isSpace(text.charAt(end - 1))) {
			end--;
		}
		return text.substring(start, end);
	}

	private static boolean isSpace(char c) {
		// Character.isWhitespace does not count U+00A0, which is what &nbsp; unescapes to.
		return Character.isWhitespace(c) || c == '\u00a0';
	}

	// ---- WordprocessingML ----

	private static List<Block> docxBlocks(File file, boolean acceptTrackedChanges) throws IOException {
		try (ZipFile zip = new ZipFile(file)) {
			// A package without a main document part is not read, and null is returned.
			ZipEntry entry = zip.getEntry("word/document.xml");
			if (entry == null) {
				return null;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// A document that declares a DOCTYPE fails to parse and is reported as an IOException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root;
			try (InputStream in = zip.getInputStream(entry)) {
				root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			}
			List<Block> blocks = new ArrayList<>();
			docxBody(root, blocks, acceptTrackedChanges);
			return blocks;
		} catch (ParserConfigurationException | SAXException e) {
			// Parser failures are reported as an IOException.
			throw new IOException("Not a readable Word document " + file + ": " + e.getMessage(), e);
		}
	}

	private static void docxBody(Element parent, List<Block> blocks, boolean accept) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only elements in the WordprocessingML namespace are looked at; any other element is
			// skipped together with its content.
			if (n.getNodeType() != Node.ELEMENT_NODE || !W.equals(n.getNamespaceURI())) {
				continue;
			}
			String name = n.getLocalName();
			if ("p".equals(name)) {
				StringBuilder text = new StringBuilder();
				docxText(n, text, accept);
				// An empty paragraph still becomes a block with "" as text; plainText drops such
				// blocks.
				blocks.add(new Block(text.toString(), null));
			} else if ("tbl".equals(name)) {
				List<List<String>> rows = new ArrayList<>();
				for (Element tr : children((Element) n, "tr")) {
					List<String> cells = new ArrayList<>();
					for (Element tc : children(tr, "tc")) {
						List<Block> paragraphs = new ArrayList<>();
						// The paragraphs of a cell are joined with "\n"; a table nested in a cell
						// gives a block without text and is left out.
						docxBody(tc, paragraphs, accept);
						StringBuilder cell = new StringBuilder();
						for (Block p : paragraphs) {
							if (p._text != null) {
								cell.append(cell.length() == 0 ? "" : "\n").append(p._text);
							}
						}
						cells.add(cell.toString());
					}
					rows.add(cells);
				}
				blocks.add(new Block(null, rows));
			} else if (!"pPr".equals(name) && !"sectPr".equals(name)) {
				// content controls, custom XML and the like hold paragraphs and tables
				docxBody((Element) n, blocks, accept);
			}
		}
	}

	/** The child elements of the name, also those wrapped in content controls or custom XML. */
	private static List<Element> children(Element parent, String localName) {
		List<Element> children = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE || !W.equals(n.getNamespaceURI())) {
				continue;
			}
			if (localName.equals(n.getLocalName())) {
				children.add((Element) n);
			} else if ("sdt".equals(n.getLocalName()) || "sdtContent".equals(n.getLocalName())
					|| "customXml".equals(n.getLocalName())) {
				children.addAll(children((Element) n, localName));
			}
		}
		return children;
	}

	private static void docxText(Node parent, StringBuilder text, boolean accept) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// Elements of other namespaces get an empty name, fall through to the default case and
			// are descended into.
			String name = W.equals(n.getNamespaceURI()) ? n.getLocalName() : "";
			switch (name) {
			case "t":
				text.append(n.getTextContent());
				break;
			case "delText":
				// delText is the text of deleted runs and is kept only when changes are rejected.
				if (!accept) {
					text.append(n.getTextContent());
				}
				break;
			case "ins":
				if (accept) {
					docxText(n, text, accept);
				}
				break;
			case "del":
				if (!accept) {
					docxText(n, text, accept);
				}
				break;
			case "tab":
				text.append('\t');
				break;
			case "br":
			case "cr":
				text.append('\n');
				break;
			case "pPr":
			case "rPr":
			// Properties and field instruction text add nothing to the text.
			case "instrText":
				break;
			default:
				// Runs, hyperlinks and other wrappers are descended into.
				docxText(n, text, accept);
			}
		}
	}
}
