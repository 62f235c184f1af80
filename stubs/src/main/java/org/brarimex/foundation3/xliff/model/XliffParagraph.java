// Stand-in for the maker's foundation library (XLIFF model): a paragraph, i.e. one trans-unit with its
// segments. Paragraphs handed out are working copies: update() stores the copy as the paragraph's new
// version; getPreviousVersion()/getNextVersion() step back and forth through the stored versions
// (undo/redo). Reads and writes the trans-unit's source, seg-source, target, note, alt-trans and
// tx:review elements; the unit's other content stays as it is.
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.brarimex.foundation3.xliff.splitmerge.SimplifierCallback;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XliffParagraph {

	/** Attributes that stand on a target element without namespace and are kept as tx:NAME in the model. */
	private static final String[] TARGET_ATTRIBUTES = { "state", "state-qualifier", "phase-name" };

	private final XliffDocument _document;

	private final XliffDocument.Slot _slot;

	private final String _id;

	private final List<XliffSegment> _segments = new ArrayList<>();

	private boolean _segmented;

	/** Attributes of the source and target elements of a segmented unit. */
	private final Map<String, String> _sourceAttributes = new LinkedHashMap<>();

	private final Map<String, String> _targetAttributes = new LinkedHashMap<>();

	private final Map<String, String> _userAttributes;

	private final int _maxlen;

	private final String _extype;

	private final boolean _canMerge;

	private XliffParagraph(XliffDocument document, XliffDocument.Slot slot, String id, Map<String, String> userAttributes,
			int maxlen, String extype, boolean canMerge) {
		_document = document;
		_slot = slot;
		_id = id;
		_userAttributes = userAttributes;
		_maxlen = maxlen;
		_extype = extype;
		_canMerge = canMerge;
	}

	/** A deep copy, whose segments belong to the copy. */
	XliffParagraph(XliffParagraph other) {
		this(other._document, other._slot, other._id, other._userAttributes, other._maxlen, other._extype,
				other._canMerge);
		_segmented = other._segmented;
		_sourceAttributes.putAll(other._sourceAttributes);
		_targetAttributes.putAll(other._targetAttributes);
		for (XliffSegment segment : other._segments) {
			XliffSegment copy = new XliffSegment(segment);
			copy.setParagraph(this);
			_segments.add(copy);
		}
	}

	/** Whether the paragraph's last segment may be merged with the next paragraph. */
	public boolean canMerge() {
		return _canMerge && _document.getEditorOptions().isCanMerge();
	}

	public XliffDocument getDocument() {
		return _document;
	}

	/** The trans-unit's extype attribute. */
	public String getExtype() {
		return _extype;
	}

	/** The trans-unit id. */
	public String getId() {
		return _id;
	}

	/** The maximum length of the unit (maxwidth with size-unit char); 0 when none is set. */
	public int getMaxlen() {
		return _maxlen;
	}

	public int getSegmentCount() {
		return _segments.size();
	}

	public XliffSegment getSegmentById(String segmentId) {
		for (XliffSegment segment : _segments) {
			if (segment.getId().equals(segmentId)) {
				return segment;
			}
		}
		return null;
	}

	public XliffSegmentIterator getSegmentsIterator() {
		return getSegmentIterator(false);
	}

	/** An iterator over the segments, placed after the last one when fromEnd is set. */
	public XliffSegmentIterator getSegmentIterator(boolean fromEnd) {
		List<XliffSegment> segments = new ArrayList<>(_segments);
		return new XliffSegmentIterator(segments.listIterator(fromEnd ? segments.size() : 0));
	}

	/** The unit's user attributes (prop-group name="user"). */
	public Map<String, String> getUserAttributes() {
		return _userAttributes;
	}

	/** Puts the segment in place of this paragraph's segment with the same id. */
	public void replaceSegment(XliffSegment segment) {
		for (int i = 0; i < _segments.size(); i++) {
			if (_segments.get(i).getId().equals(segment.getId())) {
				_segments.set(i, segment);
				segment.setParagraph(this);
				return;
			}
		}
		throw new XliffMissingElementException("Paragraph " + _id + " has no segment " + segment.getId());
	}

	/** Stores this paragraph, with its segments as they are now, as the paragraph's new version. */
	public void update() {
		_document.commit(this);
	}

	/** Steps the paragraph back to its previous version; null when there is none. */
	public XliffParagraph getPreviousVersion() {
		return _document.step(_slot, -1);
	}

	/** Steps the paragraph forward to its next version; null when there is none. */
	public XliffParagraph getNextVersion() {
		return _document.step(_slot, 1);
	}

	/**
	 * Fits the target's whitespace around the segments to their targets: none around an empty target,
	 * the source's around any other.
	 */
	public void updateFEWhitespace() {
		for (XliffSegment segment : _segments) {
			XliffTarget target = segment.getTarget();
			boolean empty = target == null || target.isEmpty();
			segment.setTargetBeforeWhitespace(empty && segment.getBeforeWhitespace() != null ? new ArrayList<>() : null);
			segment.setTargetAfterWhitespace(empty && segment.getAfterWhitespace() != null ? new ArrayList<>() : null);
		}
	}

	// ---- for the model ----

	XliffDocument.Slot slot() {
		return _slot;
	}

	List<XliffSegment> segments() {
		return _segments;
	}

	int indexOf(XliffSegment segment) {
		for (int i = 0; i < _segments.size(); i++) {
			if (_segments.get(i) == segment || _segments.get(i).getId().equals(segment.getId())) {
				return i;
			}
		}
		throw new XliffMissingElementException("Paragraph " + _id + " has no segment " + segment.getId());
	}

	void insertAfter(XliffSegment segment, XliffSegment added) {
		makeSegmented();
		_segments.add(indexOf(segment) + 1, added);
		added.setParagraph(this);
	}

	void remove(XliffSegment segment) {
		_segments.remove(indexOf(segment));
	}

	/** A mid not used by the paragraph's segments; the paragraph becomes segmented. */
	String newMid() {
		makeSegmented();
		return freeMid();
	}

	private String freeMid() {
		int max = 0;
		for (XliffSegment segment : _segments) {
			max = Math.max(max, parseInt(segment.mid(), 0));
		}
		return Integer.toString(max + 1);
	}

	/** Turns an unsegmented unit into a segmented one: the source and target become mrk segments. */
	private void makeSegmented() {
		if (_segmented) {
			return;
		}
		_segmented = true;
		for (XliffSegment segment : _segments) {
			if (segment.mid() == null) {
				segment.setMid(freeMid());
			}
			moveUnitAttributes(segment.getSource().attributes(), _sourceAttributes);
			if (segment.getTarget() != null) {
				moveUnitAttributes(segment.getTarget().attributes(), _targetAttributes);
			}
		}
	}

	private static void moveUnitAttributes(Map<String, String> from, Map<String, String> to) {
		for (Iterator<Map.Entry<String, String>> it = from.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			if (!entry.getKey().startsWith(XliffInlineCodec.EXT_PREFIX + ":")) {
				to.put(entry.getKey(), entry.getValue());
				it.remove();
			}
		}
	}

	/** Lets the callback rewrite the whitespace between the segments. */
	void simplify(SimplifierCallback callback) {
		if (callback == null || _segments.isEmpty()) {
			return;
		}
		List<String> parts = new ArrayList<>();
		parts.add(text(_segments.get(0).getBeforeWhitespace()));
		for (XliffSegment segment : _segments) {
			parts.add(segment.getSource().getTextWithWhite());
			parts.add(text(segment.getAfterWhitespace()));
		}
		List<String> original = new ArrayList<>(parts);
		callback.simplify(() -> parts);
		if (parts.size() != original.size()) {
			return;
		}
		if (!parts.get(0).equals(original.get(0))) {
			_segments.get(0).setBeforeWhitespace(parts.get(0).isEmpty() ? null : XliffSegment.whitespace(parts.get(0)));
			_segments.get(0).setTargetBeforeWhitespace(null);
		}
		for (int i = 0; i < _segments.size(); i++) {
			int at = 2 * i + 2;
			if (!parts.get(at).equals(original.get(at))) {
				_segments.get(i).setAfterWhitespace(parts.get(at).isEmpty() ? null : XliffSegment.whitespace(parts.get(at)));
				_segments.get(i).setTargetAfterWhitespace(null);
			}
		}
	}

	private static String text(AbstractXliffContent content) {
		return content == null ? "" : content.getTextWithWhite();
	}

	static int parseInt(String value, int defaultValue) {
		if (value != null) {
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	// ---- reading ----

	static XliffParagraph read(XliffDocument document, XliffDocument.Slot slot, Element unit, String fallbackId,
			Set<String> usedIds) {
		String id = XliffInlineCodec.attr(unit, "id");
		if (id == null) {
			id = fallbackId;
		}
		Element source = child(unit, "source");
		if (source == null) {
			throw new XliffMissingElementException("The trans-unit " + id + " has no source");
		}
		Map<String, String> userAttributes = new LinkedHashMap<>();
		for (Element group : children(unit, "prop-group")) {
			if ("user".equals(XliffInlineCodec.attr(group, "name"))) {
				for (Element prop : children(group, "prop")) {
					userAttributes.put(XliffInlineCodec.attr(prop, "prop-type"), prop.getTextContent());
				}
			}
		}
		int maxlen = parseInt(XliffInlineCodec.attr(unit, "maxwidth"), 0);
		XliffParagraph paragraph = new XliffParagraph(document, slot, id, Collections.unmodifiableMap(userAttributes),
				maxlen, XliffInlineCodec.attr(unit, "extype"),
				!"false".equals(unit.getAttributeNS(XliffInlineCodec.EXT_NS, "can-merge")));
		Locale sourceLocale = document.getSourceLocale();
		Locale targetLocale = document.getTargetLocale();
		Element segSource = child(unit, "seg-source");
		Element target = child(unit, "target");
		List<Element> mrks = segSource == null ? new ArrayList<>() : segmentMrks(segSource);
		Map<String, XliffSegment> byMid = new HashMap<>();
		if (mrks.isEmpty()) {
			String segmentId = uniqueId(id, usedIds);
			Map<String, String> sourceAttributes = new LinkedHashMap<>();
			XliffInlineCodec.readAttributes(source, sourceAttributes);
			XliffSegment segment = new XliffSegment(segmentId, null,
					new XliffSource(XliffInlineCodec.read(source), sourceAttributes, segmentId),
					target == null ? null : readTarget(target, segmentId), sourceLocale, targetLocale);
			paragraph.add(segment);
		} else {
			paragraph._segmented = true;
			XliffInlineCodec.readAttributes(source, paragraph._sourceAttributes);
			if (target != null) {
				XliffInlineCodec.readAttributes(target, paragraph._targetAttributes);
			}
			List<Node> between = new ArrayList<>();
			XliffSegment previous = null;
			for (Node n = segSource.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (mrks.contains(n)) {
					Element mrk = (Element) n;
					String mid = XliffInlineCodec.attr(mrk, "mid");
					String segmentId = uniqueId(mid == null ? (id + "_" + (paragraph._segments.size() + 1))
							: (usedIds.contains(mid) ? id + "_" + mid : mid), usedIds);
					Map<String, String> attributes = new LinkedHashMap<>();
					XliffInlineCodec.readAttributes(mrk, attributes);
					attributes.remove("mtype");
					attributes.remove("mid");
					XliffSegment segment = new XliffSegment(segmentId, mid == null ? paragraph.freeMid() : mid,
							new XliffSource(XliffInlineCodec.read(mrk), attributes, segmentId), null, sourceLocale,
							targetLocale);
					if (previous == null) {
						segment.setBeforeWhitespace(whitespace(between));
					} else {
						previous.setAfterWhitespace(whitespace(between));
					}
					between.clear();
					paragraph.add(segment);
					byMid.put(segment.mid(), segment);
					previous = segment;
				} else {
					between.add(n);
				}
			}
			previous.setAfterWhitespace(whitespace(between));
			if (target != null) {
				readSegmentedTarget(paragraph, target, byMid);
			}
		}
		XliffSegment first = paragraph._segments.get(0);
		int notes = 0;
		for (Node n = unit.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) n;
			String name = XliffInlineCodec.localName(e);
			boolean extension = XliffInlineCodec.EXT_NS.equals(e.getNamespaceURI());
			if (!extension && "note".equals(name)) {
				String mid = e.getAttributeNS(XliffInlineCodec.EXT_NS, "mid");
				bySegment(byMid, mid, first).notes().add(XliffSegmentNote.read(e, id + "-note-" + (++notes)));
			} else if (!extension && "alt-trans".equals(name)) {
				String mid = XliffInlineCodec.attr(e, "mid");
				XliffSegment segment = bySegment(byMid, mid, first);
				segment.altTranslations().add(readAltTranslation(e, segment.getId()));
			} else if (extension && "review".equals(name)) {
				bySegment(byMid, e.getAttributeNS(XliffInlineCodec.EXT_NS, "mid"), first).setReview(XliffReview.read(e));
			} else if (extension && "temp".equals(name)) {
				bySegment(byMid, XliffInlineCodec.attr(e, "mid"), first).tempAttributes()
						.put(XliffInlineCodec.attr(e, "name"), XliffInlineCodec.attr(e, "value"));
				slot.setDomHasTemp(true);
			}
		}
		return paragraph;
	}

	private void add(XliffSegment segment) {
		_segments.add(segment);
		segment.setParagraph(this);
	}

	private static XliffSegment bySegment(Map<String, XliffSegment> byMid, String mid, XliffSegment first) {
		XliffSegment segment = mid == null || mid.isEmpty() ? null : byMid.get(mid);
		return segment == null ? first : segment;
	}

	private static String uniqueId(String id, Set<String> usedIds) {
		String unique = id;
		for (int i = 2; usedIds.contains(unique); i++) {
			unique = id + "_" + i;
		}
		usedIds.add(unique);
		return unique;
	}

	private static XliffSource whitespace(List<Node> nodes) {
		if (nodes.isEmpty()) {
			return null;
		}
		List<TextHolder> holders = readNodes(nodes);
		return holders.isEmpty() ? null
				: new XliffSource(holders, Collections.<String, String>emptyMap(), null);
	}

	private static List<TextHolder> readNodes(List<Node> nodes) {
		if (nodes.isEmpty()) {
			return new ArrayList<>();
		}
		Element holder = nodes.get(0).getOwnerDocument().createElementNS(nodes.get(0).getParentNode().getNamespaceURI(),
				"w");
		for (Node n : nodes) {
			holder.appendChild(n.cloneNode(true));
		}
		return XliffInlineCodec.read(holder);
	}

	private static void readSegmentedTarget(XliffParagraph paragraph, Element target, Map<String, XliffSegment> byMid) {
		List<Element> mrks = segmentMrks(target);
		if (mrks.isEmpty()) {
			XliffSegment first = paragraph._segments.get(0);
			first.setTarget(new XliffTarget(XliffInlineCodec.read(target), Collections.<String, String>emptyMap(),
					first.getId()));
			return;
		}
		List<Node> between = new ArrayList<>();
		XliffSegment previous = null;
		for (Node n = target.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (mrks.contains(n)) {
				Element mrk = (Element) n;
				XliffSegment segment = byMid.get(XliffInlineCodec.attr(mrk, "mid"));
				if (segment == null) {
					between.add(n);
					continue;
				}
				if (previous == null) {
					paragraph._segments.get(0).setTargetBeforeWhitespace(readNodes(between));
				} else {
					previous.setTargetAfterWhitespace(readNodes(between));
				}
				between.clear();
				Map<String, String> attributes = new LinkedHashMap<>();
				XliffInlineCodec.readAttributes(mrk, attributes);
				attributes.remove("mtype");
				attributes.remove("mid");
				segment.setTarget(new XliffTarget(XliffInlineCodec.read(mrk), attributes, segment.getId()));
				previous = segment;
			} else {
				between.add(n);
			}
		}
		if (previous != null) {
			previous.setTargetAfterWhitespace(readNodes(between));
		}
	}

	private static XliffTarget readTarget(Element target, String segmentId) {
		Map<String, String> attributes = new LinkedHashMap<>();
		XliffInlineCodec.readAttributes(target, attributes);
		for (String name : TARGET_ATTRIBUTES) {
			String value = attributes.remove(name);
			if (value != null) {
				attributes.put(XliffInlineCodec.EXT_PREFIX + ":" + name, value);
			}
		}
		return new XliffTarget(XliffInlineCodec.read(target), attributes, segmentId);
	}

	private static XliffAltTranslation readAltTranslation(Element e, String segmentId) {
		Element source = child(e, "source");
		Element target = child(e, "target");
		Element review = null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && XliffInlineCodec.EXT_NS.equals(n.getNamespaceURI())
					&& "review".equals(XliffInlineCodec.localName(n))) {
				review = (Element) n;
			}
		}
		XliffSource altSource = null;
		if (source != null) {
			Map<String, String> attributes = new LinkedHashMap<>();
			XliffInlineCodec.readAttributes(source, attributes);
			altSource = new XliffSource(XliffInlineCodec.read(source), attributes, segmentId);
		}
		XliffAltTranslation alt = new XliffAltTranslation(null, altSource,
				target == null ? null : readTarget(target, segmentId), review == null ? null : XliffReview.read(review));
		XliffInlineCodec.readAttributes(e, alt.attributes());
		return alt;
	}

	private static List<Element> segmentMrks(Element parent) {
		List<Element> mrks = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && "mrk".equals(XliffInlineCodec.localName(n))
					&& "seg".equals(((Element) n).getAttribute("mtype"))) {
				mrks.add((Element) n);
			}
		}
		return mrks;
	}

	static Element child(Element parent, String name) {
		List<Element> found = children(parent, name);
		return found.isEmpty() ? null : found.get(0);
	}

	static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(XliffInlineCodec.localName(n))
					&& !XliffInlineCodec.EXT_NS.equals(n.getNamespaceURI())) {
				found.add((Element) n);
			}
		}
		return found;
	}

	// ---- writing ----

	/** Writes the paragraph into its trans-unit, replacing the elements the model reads. */
	void write(Element unit, boolean withTempAttributes) {
		List<Node> managed = new ArrayList<>();
		for (Node n = unit.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String name = XliffInlineCodec.localName(n);
			boolean extension = XliffInlineCodec.EXT_NS.equals(n.getNamespaceURI());
			if (extension ? ("review".equals(name) || "temp".equals(name))
					: ("source".equals(name) || "seg-source".equals(name) || "target".equals(name)
							|| "note".equals(name) || "alt-trans".equals(name))) {
				managed.add(n);
			}
		}
		Node anchor = null;
		for (Node n = unit.getFirstChild(); n != null && anchor == null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && !managed.contains(n)) {
				anchor = n;
			}
		}
		Node first = unit.getFirstChild();
		String indent = first != null && first.getNodeType() == Node.TEXT_NODE && first.getNodeValue().trim().isEmpty()
				&& first.getNodeValue().contains("\n") ? first.getNodeValue() : null;
		for (Node n : managed) {
			removeWithIndent(n);
		}
		Node foreign = null;
		for (Node n = anchor; n != null && foreign == null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && !isXliff(unit, n)) {
				foreign = n;
			}
		}
		Inserter front = new Inserter(unit, anchor, indent);
		Inserter middle = new Inserter(unit, foreign, indent);
		Inserter end = new Inserter(unit, null, indent);

		Element source = create(unit, "source");
		if (!_segmented) {
			XliffSegment segment = _segments.isEmpty() ? null : _segments.get(0);
			if (segment != null) {
				XliffInlineCodec.writeAttributes(segment.getSource().attributes(), source);
				XliffInlineCodec.write(segment.getSource().holders(), source);
			}
			front.insert(source);
			if (segment != null && segment.getTarget() != null) {
				Element target = create(unit, "target");
				writeTargetAttributes(segment.getTarget().attributes(), target);
				XliffInlineCodec.write(segment.getTarget().holders(), target);
				front.insert(target);
			}
		} else {
			XliffInlineCodec.writeAttributes(_sourceAttributes, source);
			List<TextHolder> all = new ArrayList<>();
			for (XliffSegment segment : _segments) {
				if (segment.getBeforeWhitespace() != null) {
					all.addAll(segment.getBeforeWhitespace().holders());
				}
				all.addAll(segment.getSource().holders());
				if (segment.getAfterWhitespace() != null) {
					all.addAll(segment.getAfterWhitespace().holders());
				}
			}
			XliffInlineCodec.write(all, source);
			front.insert(source);
			Element segSource = create(unit, "seg-source");
			boolean anyTarget = false;
			for (XliffSegment segment : _segments) {
				if (segment.getBeforeWhitespace() != null) {
					XliffInlineCodec.write(segment.getBeforeWhitespace().holders(), segSource);
				}
				Element mrk = mrk(segSource, segment, segment.getSource().attributes());
				XliffInlineCodec.write(segment.getSource().holders(), mrk);
				if (segment.getAfterWhitespace() != null) {
					XliffInlineCodec.write(segment.getAfterWhitespace().holders(), segSource);
				}
				anyTarget |= segment.getTarget() != null;
			}
			front.insert(segSource);
			if (anyTarget) {
				Element target = create(unit, "target");
				XliffInlineCodec.writeAttributes(_targetAttributes, target);
				for (XliffSegment segment : _segments) {
					writeWhitespace(segment.targetBeforeWhitespace(), segment.getBeforeWhitespace(), target);
					if (segment.getTarget() != null) {
						Element mrk = mrk(target, segment, segment.getTarget().attributes());
						XliffInlineCodec.write(segment.getTarget().holders(), mrk);
					}
					writeWhitespace(segment.targetAfterWhitespace(), segment.getAfterWhitespace(), target);
				}
				front.insert(target);
			}
		}

		for (XliffSegment segment : _segments) {
			String mid = _segmented ? segment.mid() : null;
			for (XliffSegmentNote note : segment.notes()) {
				Element e = create(unit, "note");
				note.write(e, mid);
				middle.insert(e);
			}
		}
		for (XliffSegment segment : _segments) {
			for (XliffAltTranslation alt : segment.altTranslations()) {
				middle.insert(writeAltTranslation(unit, alt, _segmented ? segment.mid() : null));
			}
		}
		for (XliffSegment segment : _segments) {
			if (segment.getSegmentReview() != null) {
				Element review = segment.getSegmentReview().write(unit);
				end.insert(review);
				if (_segmented) {
					XliffInlineCodec.setAttribute(review, "tx:mid", segment.mid());
				}
			}
			if (withTempAttributes) {
				for (Map.Entry<String, String> temp : segment.tempAttributes().entrySet()) {
					Element e = unit.getOwnerDocument().createElementNS(XliffInlineCodec.EXT_NS,
							XliffInlineCodec.EXT_PREFIX + ":temp");
					if (_segmented) {
						e.setAttribute("mid", segment.mid());
					}
					e.setAttribute("name", temp.getKey());
					e.setAttribute("value", temp.getValue());
					end.insert(e);
				}
			}
		}
	}

	/**
	 * Inserts elements before a node of the unit (or at its end), each after the unit's indentation
	 * when the unit is indented.
	 */
	private static final class Inserter {

		private final Element _unit;

		private final Node _before;

		private final String _indent;

		Inserter(Element unit, Node node, String indent) {
			_unit = unit;
			_indent = indent;
			Node before = node == null ? unit.getLastChild() : node.getPreviousSibling();
			if (before != null && before.getNodeType() == Node.TEXT_NODE && before.getNodeValue().trim().isEmpty()) {
				_before = before;
			} else {
				_before = node;
			}
		}

		void insert(Element e) {
			if (_indent != null) {
				_unit.insertBefore(_unit.getOwnerDocument().createTextNode(_indent), _before);
			}
			_unit.insertBefore(e, _before);
		}
	}

	private static boolean isXliff(Element unit, Node n) {
		String ns = n.getNamespaceURI();
		return ns == null ? unit.getNamespaceURI() == null : ns.equals(unit.getNamespaceURI());
	}

	private static void removeWithIndent(Node n) {
		Node previous = n.getPreviousSibling();
		if (previous != null && previous.getNodeType() == Node.TEXT_NODE && previous.getNodeValue().trim().isEmpty()) {
			previous.getParentNode().removeChild(previous);
		}
		n.getParentNode().removeChild(n);
	}

	private static void writeWhitespace(List<TextHolder> own, AbstractXliffContent source, Element parent) {
		if (own != null) {
			XliffInlineCodec.write(own, parent);
		} else if (source != null) {
			XliffInlineCodec.write(source.holders(), parent);
		}
	}

	private static Element mrk(Element parent, XliffSegment segment, Map<String, String> attributes) {
		Element mrk = create(parent, "mrk");
		mrk.setAttribute("mtype", "seg");
		mrk.setAttribute("mid", segment.mid());
		XliffInlineCodec.writeAttributes(attributes, mrk);
		parent.appendChild(mrk);
		return mrk;
	}

	private static void writeTargetAttributes(Map<String, String> attributes, Element target) {
		Map<String, String> mapped = new LinkedHashMap<>(attributes);
		for (String name : TARGET_ATTRIBUTES) {
			String value = mapped.remove(XliffInlineCodec.EXT_PREFIX + ":" + name);
			if (value != null) {
				mapped.put(name, value);
			}
		}
		XliffInlineCodec.writeAttributes(mapped, target);
	}

	private static Element writeAltTranslation(Element unit, XliffAltTranslation alt, String mid) {
		Element e = create(unit, "alt-trans");
		Map<String, String> attributes = new LinkedHashMap<>(alt.attributes());
		attributes.remove("mid");
		if (mid != null) {
			attributes.put("mid", mid);
		}
		XliffInlineCodec.writeAttributes(attributes, e);
		if (alt.getSource() != null) {
			Element source = create(unit, "source");
			XliffInlineCodec.writeAttributes(alt.getSource().attributes(), source);
			XliffInlineCodec.write(alt.getSource().holders(), source);
			e.appendChild(source);
		}
		Element target = create(unit, "target");
		writeTargetAttributes(alt.getTarget().attributes(), target);
		XliffInlineCodec.write(alt.getTarget().holders(), target);
		e.appendChild(target);
		if (alt.getReview() != null) {
			alt.getReview().write(e);
		}
		return e;
	}

	private static Element create(Element context, String name) {
		Document doc = context.getOwnerDocument();
		String prefix = context.getPrefix();
		return doc.createElementNS(context.getNamespaceURI(), prefix == null ? name : prefix + ":" + name);
	}

	/** Walks the segments of a paragraph; usable both as an iterator and in a for-each loop. */
	public static class XliffSegmentIterator implements Iterator<XliffSegment>, Iterable<XliffSegment> {

		private final ListIterator<XliffSegment> _iterator;

		XliffSegmentIterator(ListIterator<XliffSegment> iterator) {
			_iterator = iterator;
		}

		@Override
		public boolean hasNext() {
			return _iterator.hasNext();
		}

		public XliffSegment previous() {
			return _iterator.previous();
		}

		@Override
		public Iterator<XliffSegment> iterator() {
			return this;
		}

		@Override
		public XliffSegment next() {
			return _iterator.next();
		}
	}
}
