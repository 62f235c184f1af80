// Stand-in for the maker's foundation library (XLIFF model): an XLIFF 1.2 file (the editor's .txlf) read
// into paragraphs (trans-units) and segments with the JDK's DOM, changed and written back. Only the
// trans-units the editor changed are rewritten; everything else in the file stays as it was.
// Header data (languages, datatype, editor options ...) is read without loading the whole file. With a
// temporary directory, changes not yet saved are written there as well (a little after each change)
// and are read back in place of the file when the document is opened again.
package org.brarimex.foundation3.xliff.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.qamodel.QAModel;
import org.brarimex.foundation3.xliff.TemporaryDataException;
import org.brarimex.foundation3.xliff.notification.XliffNotificationException;
import org.brarimex.foundation3.xliff.notification.XliffNotificationInfo;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.brarimex.foundation3.xliff.notification.XliffNotificationTypeEnum;
import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XliffDocument {

	private static final long TEMPORARY_DATA_DELAY_MS = 2000;

	private static final ScheduledExecutorService TEMPORARY_DATA_WRITER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "xliff-temporary-data");
		thread.setDaemon(true);
		return thread;
	});

	private static final String SEGMENTS = "segments";
	private static final String HIDDEN_SEGMENTS = "hidden-segments";
	private static final String TRANSLATED_SEGMENTS = "translated-segments";
	private static final String TRANSLATED_HIDDEN_SEGMENTS = "translated-hidden-segments";
	private static final String WORDS = "words";
	private static final String HIDDEN_WORDS = "hidden-words";

	/** A trans-unit and the versions of its paragraph; the current one is what the document shows. */
	static final class Slot {

		private final Element _unit;

		private final List<XliffParagraph> _versions = new ArrayList<>();

		private int _current;

		/** The current version is not yet written into the DOM. */
		private boolean _domStale;

		/** The DOM of the unit holds temporary attributes, which the saved file must not. */
		private boolean _domHasTemp;

		Slot(Element unit) {
			_unit = unit;
		}

		void setDomHasTemp(boolean domHasTemp) {
			_domHasTemp = domHasTemp;
		}

		XliffParagraph current() {
			return _versions.get(_current);
		}
	}

	private final File _file;

	private final File _temporaryDirectory;

	private Document _dom;

	private Element _scannedFile;

	private List<Slot> _slots;

	private final Map<String, Slot> _slotsById = new HashMap<>();

	private final Set<String> _segmentIds = new HashSet<>();

	private boolean _useHiddenSegments;

	/** Ordinal of the first segment of each paragraph, over all segments and over the visible ones. */
	private int[] _startsAll;

	private int[] _startsVisible;

	/** Counts made from the segments, until the next change. */
	private final Map<String, Integer> _counted = new HashMap<>();

	private final List<XliffNotificationListener> _listeners = new CopyOnWriteArrayList<>();

	private boolean _temporaryDataPending;

	private ScheduledFuture<?> _temporaryDataTask;

	private TemporaryDataException _temporaryDataFailure;

	public XliffDocument(File file) {
		this(file, null);
	}

	/**
	 * @param temporaryDirectory
	 *            where changes not yet saved are kept; null for none
	 */
	public XliffDocument(File file, File temporaryDirectory) {
		_file = file;
		_temporaryDirectory = temporaryDirectory;
	}

	// ---- loading ----

	/** Reads the file (or the temporary data, when there are any) into the model. */
	public void initialize() {
		ensureLoaded();
	}

	private synchronized void ensureLoaded() {
		if (_dom != null) {
			return;
		}
		notify(XliffNotificationTypeEnum.LOADING, 0f);
		Document dom;
		File temporary = getTemporaryFile();
		if (temporary != null && temporary.isFile()) {
			try {
				dom = parse(temporary);
			} catch (IOException | RuntimeException e) {
				File corrupted = new File(temporary.getPath() + ".corrupted");
				boolean moved = temporary.renameTo(corrupted);
				throw new TemporaryDataException(TemporaryDataException.CauseTypeEnum.EOF, this,
						moved ? corrupted.getAbsolutePath() : temporary.getAbsolutePath(), e);
			}
		} else {
			try {
				dom = parse(_file);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + _file + ": " + e.getMessage(), e);
			}
		}
		_dom = dom;
		_scannedFile = null;
		List<Element> units = new ArrayList<>();
		collectUnits(dom.getDocumentElement(), units);
		List<Slot> slots = new ArrayList<>(units.size());
		_slotsById.clear();
		_segmentIds.clear();
		int done = 0;
		for (Element unit : units) {
			Slot slot = new Slot(unit);
			XliffParagraph paragraph = XliffParagraph.read(this, slot, unit, "tu" + (slots.size() + 1), _segmentIds);
			slot._versions.add(paragraph);
			slots.add(slot);
			_slotsById.putIfAbsent(paragraph.getId(), slot);
			if (++done % 500 == 0) {
				notify(XliffNotificationTypeEnum.LOADING, 100f * done / units.size());
			}
		}
		_slots = slots;
		resetCounts();
		notify(XliffNotificationTypeEnum.LOADING, 100f);
	}

	private static Document parse(File file) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
				// the parser cannot be told: it may fetch a DTD
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);
			return builder.parse(file);
		} catch (SAXException e) {
			throw new IllegalStateException("Not a well-formed XLIFF file " + file + ": " + e.getMessage(), e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void collectUnits(Element parent, List<Element> units) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE || XliffInlineCodec.EXT_NS.equals(n.getNamespaceURI())) {
				continue;
			}
			String name = XliffInlineCodec.localName(n);
			if ("trans-unit".equals(name)) {
				if (!"no".equals(((Element) n).getAttribute("translate"))) {
					units.add((Element) n);
				}
			} else if (!"header".equals(name)) {
				collectUnits((Element) n, units);
			}
		}
	}

	private synchronized List<Slot> slots() {
		ensureLoaded();
		return _slots;
	}

	// ---- header ----

	/** The first file element: from the loaded file, else from a scan of the file up to its body. */
	private synchronized Element fileElement() {
		if (_dom != null) {
			return firstChild(_dom.getDocumentElement(), "file");
		}
		if (_scannedFile == null) {
			_scannedFile = scanHeader();
		}
		return _scannedFile;
	}

	private Element scanHeader() {
		File source = getTemporaryFile() != null && getTemporaryFile().isFile() ? getTemporaryFile() : _file;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
				// the parser cannot be told: it may fetch a DTD
			}
			HeaderScanner scanner = new HeaderScanner(doc);
			try {
				factory.newSAXParser().parse(source, scanner);
			} catch (HeaderScanner.Done done) {
				// reached the body
			}
			Element root = doc.getDocumentElement();
			return root == null ? null : firstChild(root, "file");
		} catch (IOException | SAXException | javax.xml.parsers.ParserConfigurationException e) {
			throw new IllegalStateException("Cannot read " + source + ": " + e.getMessage(), e);
		}
	}

	/** Copies the file up to its first body element into a DOM. */
	private static final class HeaderScanner extends DefaultHandler {

		private static final class Done extends SAXException {
			private static final long serialVersionUID = 1L;
		}

		private final Document _doc;

		private Node _current;

		HeaderScanner(Document doc) {
			_doc = doc;
			_current = doc;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if ("body".equals(localName)) {
				throw new Done();
			}
			Element e = _doc.createElementNS(uri == null || uri.isEmpty() ? null : uri, qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				String attributeUri = attributes.getURI(i);
				if (!attributes.getQName(i).startsWith("xmlns")) {
					e.setAttributeNS(attributeUri == null || attributeUri.isEmpty() ? null : attributeUri,
							attributes.getQName(i), attributes.getValue(i));
				}
			}
			_current.appendChild(e);
			_current = e;
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			_current = _current.getParentNode();
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (_current != _doc) {
				_current.appendChild(_doc.createTextNode(new String(ch, start, length)));
			}
		}
	}

	private String fileAttribute(String name) {
		Element file = fileElement();
		if (file == null) {
			return null;
		}
		if (name.startsWith(XliffInlineCodec.EXT_PREFIX + ":")) {
			String local = name.substring(XliffInlineCodec.EXT_PREFIX.length() + 1);
			return file.hasAttributeNS(XliffInlineCodec.EXT_NS, local) ? file.getAttributeNS(XliffInlineCodec.EXT_NS, local)
					: null;
		}
		return XliffInlineCodec.attr(file, name);
	}

	private synchronized void setFileAttribute(String name, String value) {
		ensureLoaded();
		Element file = fileElement();
		if (file == null) {
			throw new XliffMissingElementException("The document has no file element");
		}
		useExtensionNamespace();
		if (value == null) {
			file.removeAttributeNS(XliffInlineCodec.EXT_NS, name.substring(name.indexOf(':') + 1));
		} else {
			XliffInlineCodec.setAttribute(file, name, value);
		}
	}

	private Element header() {
		Element file = fileElement();
		return file == null ? null : firstChild(file, "header");
	}

	private Element headerExtension(String name) {
		Element header = header();
		if (header != null) {
			for (Node n = header.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && XliffInlineCodec.EXT_NS.equals(n.getNamespaceURI())
						&& name.equals(XliffInlineCodec.localName(n))) {
					return (Element) n;
				}
			}
		}
		return null;
	}

	private static Element firstChild(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		return XliffParagraph.child(parent, name);
	}

	public Locale getSourceLocale() {
		String code = fileAttribute("source-language");
		return code == null ? null : Locale.get(code);
	}

	public Locale getTargetLocale() {
		String code = fileAttribute("target-language");
		return code == null ? null : Locale.get(code);
	}

	public String getDatatype() {
		return fileAttribute("datatype");
	}

	/** The path of the source file the XLIFF was made from (the file's original attribute). */
	public String getOriginalFile() {
		return fileAttribute("original");
	}

	public String getTargetEncoding() {
		return fileAttribute("tx:target-encoding");
	}

	public void setTargetEncoding(String targetEncoding) {
		setFileAttribute("tx:target-encoding", targetEncoding);
	}

	/** The document's stored UUID; null when it has none. */
	public String getUUID() {
		return fileAttribute("tx:uuid");
	}

	/** The id of the bilingual review the document was last exported to; null when it has none. */
	public String getReviewId() {
		return fileAttribute("tx:review-id");
	}

	public void setReviewId(String reviewId) {
		setFileAttribute("tx:review-id", reviewId);
	}

	/** The file this one was split from; null when it is no split file. */
	public String getSplitFile() {
		return fileAttribute("tx:split-file");
	}

	public String getSourceXliffAbsolutePath() {
		return _file.getAbsolutePath();
	}

	public XliffHeader getHeader() {
		List<XliffPhase> phases = new ArrayList<>();
		Element header = header();
		if (header == null) {
			return null;
		}
		for (Element group : XliffParagraph.children(header, "phase-group")) {
			for (Element phase : XliffParagraph.children(group, "phase")) {
				phases.add(new XliffPhase(XliffInlineCodec.attr(phase, "phase-name"),
						XliffInlineCodec.attr(phase, "process-name")));
			}
		}
		return new XliffHeader(phases);
	}

	public EditorOptions getEditorOptions() {
		EditorOptions options = new EditorOptions();
		Element stored = headerExtension("editor-options");
		if (stored != null) {
			options.setCanMerge(!"false".equals(stored.getAttribute("can-merge")));
			options.setCanSplitMerge(!"false".equals(stored.getAttribute("can-split-merge")));
			options.setCanEditSource(!"false".equals(stored.getAttribute("can-edit-source")));
			options.setCanAddFormatting(!"false".equals(stored.getAttribute("can-add-formatting")));
			if ("required".equals(stored.getAttribute("grading"))) {
				options.setGrading(EditorOptions.GradingEnum.REQUIRED);
			}
		}
		return options;
	}

	public EditorOptions.GradingEnum getGrading() {
		return getEditorOptions().getGrading();
	}

	/** Whether segments may be merged across paragraphs. */
	public void setCanMerge(boolean canMerge) {
		setEditorOption("can-merge", canMerge);
	}

	public void setCanEditSource(boolean canEditSource) {
		setEditorOption("can-edit-source", canEditSource);
	}

	private synchronized void setEditorOption(String name, boolean value) {
		ensureLoaded();
		Element options = headerExtension("editor-options");
		if (options == null) {
			Element file = fileElement();
			if (file == null) {
				throw new XliffMissingElementException("The document has no file element");
			}
			Element header = header();
			if (header == null) {
				header = _dom.createElementNS(file.getNamespaceURI(),
						file.getPrefix() == null ? "header" : file.getPrefix() + ":header");
				file.insertBefore(header, file.getFirstChild());
			}
			useExtensionNamespace();
			options = _dom.createElementNS(XliffInlineCodec.EXT_NS, XliffInlineCodec.EXT_PREFIX + ":editor-options");
			header.appendChild(options);
		}
		options.setAttribute(name, Boolean.toString(value));
	}

	/** The grades and scores a review may give (tx:qa-model in the header); null when there is none. */
	public QAModel getQaModel() {
		Element model = headerExtension("qa-model");
		if (model == null) {
			return null;
		}
		List<String> grades = new ArrayList<>();
		List<String> scores = new ArrayList<>();
		for (Node n = model.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				String name = XliffInlineCodec.localName(n);
				if ("grade".equals(name)) {
					grades.add(((Element) n).getAttribute("name"));
				} else if ("score".equals(name)) {
					scores.add(((Element) n).getAttribute("name"));
				}
			}
		}
		return new QAModel(grades, scores);
	}

	/** The document's system attributes (prop-group name="system" of the header). */
	public Map<String, String> getSystemAttributes() {
		return properties("system");
	}

	/** The document's user attributes (prop-group name="user" of the header). */
	public Map<String, String> getUserAttributes() {
		return properties("user");
	}

	private Map<String, String> properties(String groupName) {
		Map<String, String> properties = new LinkedHashMap<>();
		Element header = header();
		if (header != null) {
			for (Element group : XliffParagraph.children(header, "prop-group")) {
				if (groupName.equals(group.getAttribute("name"))) {
					for (Element prop : XliffParagraph.children(group, "prop")) {
						properties.put(prop.getAttribute("prop-type"), prop.getTextContent());
					}
				}
			}
		}
		return properties;
	}

	// ---- paragraphs and segments ----

	public int getParagraphCount() {
		return slots().size();
	}

	/** The paragraph at a position counted from 1. */
	public synchronized XliffParagraph getParagraphByPosition(int position) {
		List<Slot> slots = slots();
		if (position < 1 || position > slots.size()) {
			throw new IndexOutOfBoundsException("No paragraph at position " + position);
		}
		return new XliffParagraph(slots.get(position - 1).current());
	}

	public synchronized XliffParagraph getParagraphById(String id) {
		slots();
		Slot slot = _slotsById.get(id);
		return slot == null ? null : new XliffParagraph(slot.current());
	}

	public XliffParagraphIterator getParagraphIterator() {
		return new XliffParagraphIterator(new ArrayList<>(slots()).iterator());
	}

	/** The number of pages: top-level groups of the body (a body without groups is one page). */
	public synchronized int getPageCount() {
		Set<Node> pages = new LinkedHashSet<>();
		for (Slot slot : slots()) {
			Node page = slot._unit;
			while (page.getParentNode() != null && !"body".equals(XliffInlineCodec.localName(page.getParentNode()))) {
				page = page.getParentNode();
			}
			pages.add("group".equals(XliffInlineCodec.localName(page)) ? page : page.getParentNode());
		}
		return pages.size();
	}

	/**
	 * The segment at an ordinal counted from 0 over the whole document (over the visible segments only
	 * when hidden segments are not used).
	 */
	public synchronized XliffSegment getSegment(int ordinal) {
		List<Slot> slots = slots();
		int[] starts = starts();
		if (ordinal < 0 || ordinal >= starts[starts.length - 1]) {
			throw new IndexOutOfBoundsException("No segment at ordinal " + ordinal);
		}
		int index = Arrays.binarySearch(starts, ordinal);
		if (index < 0) {
			index = -index - 2;
		}
		while (starts[index + 1] == starts[index]) {
			index++;
		}
		XliffParagraph paragraph = new XliffParagraph(slots.get(index).current());
		int left = ordinal - starts[index];
		for (XliffSegment segment : paragraph.segments()) {
			if (_useHiddenSegments || !segment.isHidden()) {
				if (left-- == 0) {
					return segment;
				}
			}
		}
		throw new IndexOutOfBoundsException("No segment at ordinal " + ordinal);
	}

	/** starts[i] is the ordinal of the first segment of paragraph i; the last entry is the count. */
	private int[] starts() {
		return starts(!_useHiddenSegments);
	}

	private int[] starts(boolean visibleOnly) {
		int[] starts = visibleOnly ? _startsVisible : _startsAll;
		if (starts == null) {
			starts = new int[_slots.size() + 1];
			for (int i = 0; i < _slots.size(); i++) {
				starts[i + 1] = starts[i] + count(_slots.get(i).current(), visibleOnly);
			}
			if (visibleOnly) {
				_startsVisible = starts;
			} else {
				_startsAll = starts;
			}
		}
		return starts;
	}

	private void resetCounts() {
		_startsAll = null;
		_startsVisible = null;
		_counted.clear();
	}

	private static int count(XliffParagraph paragraph, boolean visibleOnly) {
		int count = 0;
		for (XliffSegment segment : paragraph.segments()) {
			if (!visibleOnly || !segment.isHidden()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The segments at the given ordinals as XLIFF trans-units in a body element. The phase ordinals are
	 * not used: the current source and target are given.
	 */
	public String getSegments(int[] ordinals, int phaseStart, int phaseEnd) throws IOException {
		StringBuilder sb = new StringBuilder("<body>");
		for (int ordinal : ordinals) {
			XliffSegment segment = getSegment(ordinal);
			sb.append("<trans-unit id=\"");
			XliffInlineCodec.escape(sb, segment.getId(), true);
			sb.append("\"><source>").append(segment.getSource().getXliffContent()).append("</source>");
			if (segment.getTarget() != null) {
				sb.append("<target>").append(segment.getTarget().getXliffContent()).append("</target>");
			}
			sb.append("</trans-unit>");
		}
		return sb.append("</body>").toString();
	}

	public boolean useHiddenSegments() {
		return _useHiddenSegments;
	}

	public synchronized void setUseHiddenSegments(boolean useHiddenSegments) {
		_useHiddenSegments = useHiddenSegments;
	}

	// ---- versions ----

	synchronized void commit(XliffParagraph paragraph) {
		Slot slot = paragraph.slot();
		if (slot == null || _slots == null || !_slots.contains(slot)) {
			throw new IllegalStateException("The paragraph " + paragraph.getId() + " is not one of this document");
		}
		int before = slot.current().segments().size();
		while (slot._versions.size() > slot._current + 1) {
			slot._versions.remove(slot._versions.size() - 1);
		}
		slot._versions.add(new XliffParagraph(paragraph));
		slot._current = slot._versions.size() - 1;
		changed(slot, before);
	}

	synchronized XliffParagraph step(Slot slot, int direction) {
		int index = slot._current + direction;
		if (index < 0 || index >= slot._versions.size()) {
			return null;
		}
		int before = slot.current().segments().size();
		slot._current = index;
		changed(slot, before);
		return new XliffParagraph(slot.current());
	}

	private void changed(Slot slot, int segmentsBefore) {
		if (slot.current().segments().size() != segmentsBefore) {
			resetCounts();
		}
		_counted.clear();
		slot._domStale = true;
		if (_temporaryDirectory != null) {
			scheduleTemporaryData();
		}
	}

	/** The next paragraph after the given one that has segments, as a working copy; null at the end. */
	synchronized XliffParagraph nextParagraph(XliffParagraph paragraph) {
		List<Slot> slots = slots();
		for (int i = slots.indexOf(paragraph.slot()) + 1; i > 0 && i < slots.size(); i++) {
			if (!slots.get(i).current().segments().isEmpty()) {
				return new XliffParagraph(slots.get(i).current());
			}
		}
		return null;
	}

	synchronized String newSegmentId(String unitId, String mid) {
		String id = _segmentIds.contains(mid) ? unitId + "_" + mid : mid;
		String unique = id;
		for (int i = 2; _segmentIds.contains(unique); i++) {
			unique = id + "_" + i;
		}
		_segmentIds.add(unique);
		return unique;
	}

	// ---- statistics ----

	public int getTotalSegmentCount() {
		return count(SEGMENTS);
	}

	public void setTotalSegmentCount(int count) {
		setCount(SEGMENTS, count);
	}

	public int getTotalHiddenSegmentCount() {
		return count(HIDDEN_SEGMENTS);
	}

	public void setTotalHiddenSegmentCount(int count) {
		setCount(HIDDEN_SEGMENTS, count);
	}

	public int getTranslatedSegmentCount() {
		return count(TRANSLATED_SEGMENTS);
	}

	public void setTranslatedSegmentCount(int count) {
		setCount(TRANSLATED_SEGMENTS, count);
	}

	public int getTotalTranslatedlHiddenSegmentCount() {
		return count(TRANSLATED_HIDDEN_SEGMENTS);
	}

	public void setTotalTranslatedlHiddenSegmentCount(int count) {
		setCount(TRANSLATED_HIDDEN_SEGMENTS, count);
	}

	public int getWordCount() {
		return count(WORDS);
	}

	public void setWordCount(int count) {
		setCount(WORDS, count);
	}

	public int getTotalHiddenSegmentWordCount() {
		return count(HIDDEN_WORDS);
	}

	public void setTotalHiddenSegmentWordCount(int count) {
		setCount(HIDDEN_WORDS, count);
	}

	/** A count stored in the file (tx: attribute of the file element), else counted from the segments. */
	private synchronized int count(String name) {
		String stored = fileAttribute(XliffInlineCodec.EXT_PREFIX + ":" + name);
		if (stored != null) {
			return XliffParagraph.parseInt(stored, 0);
		}
		List<Slot> slots = slots();
		if (SEGMENTS.equals(name)) {
			int[] all = starts(false);
			return all[all.length - 1];
		}
		Integer counted = _counted.get(name);
		if (counted != null) {
			return counted;
		}
		int count = 0;
		for (Slot slot : slots) {
			for (XliffSegment segment : slot.current().segments()) {
				boolean hidden = segment.isHidden();
				switch (name) {
				case SEGMENTS:
					count++;
					break;
				case HIDDEN_SEGMENTS:
					count += hidden ? 1 : 0;
					break;
				case TRANSLATED_SEGMENTS:
					count += segment.isTranslated() ? 1 : 0;
					break;
				case TRANSLATED_HIDDEN_SEGMENTS:
					count += hidden && segment.isTranslated() ? 1 : 0;
					break;
				case WORDS:
					count += segment.getWordCount();
					break;
				default:
					count += hidden ? segment.getWordCount() : 0;
					break;
				}
			}
		}
		_counted.put(name, count);
		return count;
	}

	private void setCount(String name, int count) {
		setFileAttribute(XliffInlineCodec.EXT_PREFIX + ":" + name, Integer.toString(count));
	}

	// ---- saving ----

	/** Writes the document to its file; the temporary data are then removed. */
	public synchronized void save() {
		writeTo(_file);
		deleteTemporaryData();
	}

	/** Writes the document to another file. */
	public synchronized void save(File file) {
		writeTo(file);
	}

	private void writeTo(File file) {
		ensureLoaded();
		notify(XliffNotificationTypeEnum.SAVING, 0f);
		int done = 0;
		for (Slot slot : _slots) {
			if (slot._domStale || slot._domHasTemp) {
				useExtensionNamespace();
				slot.current().write(slot._unit, false);
				slot._domStale = false;
				slot._domHasTemp = false;
			}
			if (++done % 500 == 0) {
				notify(XliffNotificationTypeEnum.SAVING, 90f * done / _slots.size());
			}
		}
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			File written = new File(parent, "." + file.getName() + "." + UUID.randomUUID() + ".tmp");
			try (OutputStream out = new FileOutputStream(written)) {
				serialize(_dom, out);
			}
			Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file + ": " + e.getMessage(), e);
		}
		notify(XliffNotificationTypeEnum.SAVING, 100f);
	}

	private void useExtensionNamespace() {
		Element root = _dom.getDocumentElement();
		String declared = root.getAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XliffInlineCodec.EXT_PREFIX);
		if (!XliffInlineCodec.EXT_NS.equals(declared)) {
			root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + XliffInlineCodec.EXT_PREFIX,
					XliffInlineCodec.EXT_NS);
		}
	}

	/** Writes the DOM as it is (the namespaces are declared in it), in UTF-8. */
	private static void serialize(Document dom, OutputStream out) throws IOException {
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes(StandardCharsets.UTF_8));
		DOMImplementationLS ls = (DOMImplementationLS) dom.getImplementation().getFeature("LS", "3.0");
		LSSerializer serializer = ls.createLSSerializer();
		serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
		serializer.getDomConfig().setParameter("namespaces", Boolean.FALSE);
		LSOutput output = ls.createLSOutput();
		output.setEncoding(StandardCharsets.UTF_8.name());
		output.setByteStream(out);
		for (Node n = dom.getFirstChild(); n != null; n = n.getNextSibling()) {
			serializer.write(n, output);
			out.write('\n');
		}
	}

	// ---- temporary data ----

	private File getTemporaryFile() {
		if (_temporaryDirectory == null) {
			return null;
		}
		String path = _file.getAbsolutePath();
		return new File(_temporaryDirectory,
				UUID.nameUUIDFromBytes(path.getBytes(StandardCharsets.UTF_8)) + "-" + _file.getName());
	}

	public boolean temporaryDataExists() {
		File temporary = getTemporaryFile();
		return temporary != null && temporary.isFile();
	}

	/** When the temporary data were last written; null when there are none. */
	public Date getTemproraryDataLastModifiedTime() {
		return temporaryDataExists() ? new Date(getTemporaryFile().lastModified()) : null;
	}

	public synchronized void deleteTemporaryData() {
		_temporaryDataPending = false;
		if (_temporaryDataTask != null) {
			_temporaryDataTask.cancel(false);
			_temporaryDataTask = null;
		}
		File temporary = getTemporaryFile();
		if (temporary != null && temporary.isFile() && !temporary.delete()) {
			temporary.deleteOnExit();
		}
	}

	private void scheduleTemporaryData() {
		if (_temporaryDataFailure != null) {
			TemporaryDataException failure = _temporaryDataFailure;
			_temporaryDataFailure = null;
			throw failure;
		}
		_temporaryDataPending = true;
		if (_temporaryDataTask == null || _temporaryDataTask.isDone()) {
			_temporaryDataTask = TEMPORARY_DATA_WRITER.schedule(this::flushTemporaryData, TEMPORARY_DATA_DELAY_MS,
					TimeUnit.MILLISECONDS);
		}
	}

	private synchronized void flushTemporaryData() {
		if (!_temporaryDataPending || _dom == null) {
			return;
		}
		try {
			writeTemporaryData();
		} catch (TemporaryDataException e) {
			_temporaryDataFailure = e;
		}
	}

	private void writeTemporaryData() {
		for (Slot slot : _slots) {
			if (slot._domStale) {
				useExtensionNamespace();
				slot.current().write(slot._unit, true);
				slot._domStale = false;
				slot._domHasTemp = true;
			}
		}
		File temporary = getTemporaryFile();
		try {
			temporary.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(temporary)) {
				serialize(_dom, out);
			}
			_temporaryDataPending = false;
		} catch (FileNotFoundException e) {
			throw new TemporaryDataException(TemporaryDataException.CauseTypeEnum.FILE_NOT_FOUND, this, null, e);
		} catch (IOException | RuntimeException e) {
			throw new TemporaryDataException(TemporaryDataException.CauseTypeEnum.IO, this, null, e);
		}
	}

	// ---- disposing ----

	/** Frees the document; the temporary data are removed. */
	public boolean dispose() {
		deleteTemporaryData();
		release();
		return true;
	}

	/**
	 * Frees the document; with keepTemporaryData the changes not yet saved stay in the temporary data.
	 */
	public synchronized boolean dispose(boolean keepTemporaryData) {
		if (!keepTemporaryData) {
			return dispose();
		}
		boolean written = true;
		if (_temporaryDataPending && _dom != null) {
			try {
				writeTemporaryData();
			} catch (TemporaryDataException e) {
				written = false;
			}
		}
		if (_temporaryDataTask != null) {
			_temporaryDataTask.cancel(false);
			_temporaryDataTask = null;
		}
		release();
		return written;
	}

	private synchronized void release() {
		_dom = null;
		_slots = null;
		_scannedFile = null;
		resetCounts();
		_slotsById.clear();
		_segmentIds.clear();
	}

	// ---- notification ----

	@SuppressWarnings("rawtypes")
	public void registerListener(XliffNotificationListener listener) {
		_listeners.add(listener);
	}

	@SuppressWarnings("rawtypes")
	public void unregisterListener(XliffNotificationListener listener) {
		_listeners.remove(listener);
	}

	private void notify(XliffNotificationTypeEnum type, float percentage) {
		for (XliffNotificationListener listener : _listeners) {
			if (!listener.handleEvent(new XliffNotificationInfo(type, System.currentTimeMillis(), percentage, null))) {
				throw new XliffNotificationException("Cancelled by the user");
			}
		}
	}

	@Override
	public String toString() {
		return "XliffDocument " + _file;
	}

	/** Walks the paragraphs of the document, as working copies. */
	public static class XliffParagraphIterator implements Iterator<XliffParagraph> {

		private final Iterator<Slot> _slots;

		XliffParagraphIterator(Iterator<Slot> slots) {
			_slots = slots;
		}

		@Override
		public boolean hasNext() {
			return _slots.hasNext();
		}

		@Override
		public XliffParagraph next() {
			return new XliffParagraph(_slots.next().current());
		}
	}
}
