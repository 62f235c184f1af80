// Stand-in for the maker's foundation library (XLIFF placeables): reads XLIFF 1.2 inline content
// (text, g, x, bx, ex, ph, bpt, ept, it, mrk) into text runs and tags, and writes them back, as DOM
// nodes or as markup text. Open and close tags that pair up (same rid) are written as g, the others
// as bx/ex, so what is written is always well formed.
package org.brarimex.foundation3.xliff.placeables;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.PlaceableTypeHolder;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class XliffInlineCodec {

	public static final String XLIFF_NS = "urn:oasis:names:tc:xliff:document:1.2";

	/** Namespace of the attributes and elements the editor adds to XLIFF 1.2 (prefix "tx"). */
	public static final String EXT_NS = "urn:brarimex:foundation3:xliff";

	public static final String EXT_PREFIX = "tx";

	private static final String G = PlaceableTagName.G.tagName();

	private static final String MRK = PlaceableTagName.MRK.tagName();

	private XliffInlineCodec() {
	}

	// ---- reading ----

	/** The children of an XLIFF element (source, target, mrk ...) as text runs and tags. */
	public static List<TextHolder> read(Node parent) {
		List<TextHolder> out = new ArrayList<>();
		StringBuilder text = new StringBuilder();
		// a tag without id (mrk's mid is optional) is numbered above the content's own numbers
		readChildren(parent, out, text, new int[] { maxId(parent) });
		flush(out, text);
		return out;
	}

	private static int maxId(Node parent) {
		int max = 0;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				for (String name : new String[] { "id", "mid" }) {
					try {
						max = Math.max(max, Integer.parseInt(((Element) n).getAttribute(name)));
					} catch (NumberFormatException e) {
						// not a number: no clash with the numbers given here
					}
				}
				max = Math.max(max, maxId(n));
			}
		}
		return max;
	}

	private static void readChildren(Node parent, List<TextHolder> out, StringBuilder text, int[] counter) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			switch (n.getNodeType()) {
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				text.append(n.getNodeValue());
				break;
			case Node.ELEMENT_NODE:
				readElement((Element) n, out, text, counter);
				break;
			default:
				break;
			}
		}
	}

	private static void readElement(Element e, List<TextHolder> out, StringBuilder text, int[] counter) {
		String name = localName(e);
		counter[0]++;
		switch (name) {
		case "g":
		case "mrk": {
			flush(out, text);
			String id = G.equals(name) ? attr(e, "id") : attr(e, "mid");
			if (id == null) {
				id = Integer.toString(counter[0]);
			}
			String rid = name + id;
			TypedPlaceable<PlaceableTypeHolder> open = placeable(e, name, PlaceableClosingType.OPEN, id, null);
			open.setReferenceId(rid);
			if (MRK.equals(name)) {
				open.getAttributes().clear();
				readAttributes(e, open.getAttributes());
			}
			out.add(open);
			readChildren(e, out, text, counter);
			flush(out, text);
			// the close tag takes the open tag's number negated (1 and -1): the editor reads tag
			// numbers as integers, and each tag of a pair keeps a number of its own
			TypedPlaceable<PlaceableTypeHolder> close = new TypedPlaceable<>(PlaceableClosingType.CLOSE, null,
					new PlaceableTypeHolder(open.getType().getType()), "-" + id);
			close.setTagName(name);
			close.setReferenceId(rid);
			out.add(close);
			break;
		}
		case "x":
		case "bx":
		case "ex":
		case "ph":
		case "bpt":
		case "ept":
		case "it": {
			flush(out, text);
			PlaceableClosingType closing;
			if ("bx".equals(name) || "bpt".equals(name)) {
				closing = PlaceableClosingType.OPEN;
			} else if ("ex".equals(name) || "ept".equals(name)) {
				closing = PlaceableClosingType.CLOSE;
			} else if ("it".equals(name)) {
				closing = "close".equals(attr(e, "pos")) ? PlaceableClosingType.CLOSE : PlaceableClosingType.OPEN;
			} else {
				closing = PlaceableClosingType.STANDALONE;
			}
			String inner = innerXml(e);
			String id = attr(e, "id");
			TypedPlaceable<PlaceableTypeHolder> tag = placeable(e, name, closing, id == null ? Integer.toString(counter[0]) : id,
					inner.isEmpty() ? null : inner);
			tag.setReferenceId(attr(e, "rid"));
			out.add(tag);
			break;
		}
		default:
			// not an inline element of XLIFF 1.2: keep its text
			readChildren(e, out, text, counter);
			break;
		}
	}

	private static TypedPlaceable<PlaceableTypeHolder> placeable(Element e, String name, PlaceableClosingType closing,
			String id, String content) {
		TypedPlaceable<PlaceableTypeHolder> tag = new TypedPlaceable<>(closing,
				content == null ? null : new PlaceableContentBuilder.PlaceableContent(content),
				new PlaceableTypeHolder(attr(e, "ctype")), id);
		tag.setTagName(name);
		tag.setEquivText(attr(e, "equiv-text"));
		tag.setDisplayText(e.hasAttributeNS(EXT_NS, "disp") ? e.getAttributeNS(EXT_NS, "disp") : null);
		Map<String, String> attributes = new LinkedHashMap<>();
		readAttributes(e, attributes);
		for (String known : new String[] { "id", "rid", "ctype", "equiv-text", "pos", EXT_PREFIX + ":disp" }) {
			attributes.remove(known);
		}
		tag.getAttributes().putAll(attributes);
		return tag;
	}

	private static void flush(List<TextHolder> out, StringBuilder text) {
		if (text.length() > 0) {
			out.add(new TextHolder(text.toString()));
			text.setLength(0);
		}
	}

	/** The children of a node as XML-encoded text, e.g. {@code &lt;b&gt;} or {@code <sub>x</sub>}. */
	public static String innerXml(Node parent) {
		StringBuilder sb = new StringBuilder();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				escape(sb, n.getNodeValue(), false);
			} else if (n.getNodeType() == Node.ELEMENT_NODE) {
				sb.append('<').append(n.getNodeName());
				NamedNodeMap attrs = n.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					Attr a = (Attr) attrs.item(i);
					if (!a.getName().startsWith("xmlns")) {
						sb.append(' ').append(a.getName()).append("=\"");
						escape(sb, a.getValue(), true);
						sb.append('"');
					}
				}
				String inner = innerXml(n);
				if (inner.isEmpty()) {
					sb.append("/>");
				} else {
					sb.append('>').append(inner).append("</").append(n.getNodeName()).append('>');
				}
			}
		}
		return sb.toString();
	}

	// ---- attributes ----

	/**
	 * Reads the attributes of an element into a map. Keys: the local name for attributes without
	 * namespace, "tx:name" for the editor's own, "xml:name", else "{uri}qualified-name".
	 */
	public static void readAttributes(Element e, Map<String, String> into) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			String uri = a.getNamespaceURI();
			String qname = a.getName();
			if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(uri) || qname.startsWith("xmlns")) {
				continue;
			}
			String key;
			if (uri == null || uri.isEmpty()) {
				key = qname;
			} else if (EXT_NS.equals(uri)) {
				key = EXT_PREFIX + ":" + localName(a);
			} else if (XMLConstants.XML_NS_URI.equals(uri)) {
				key = "xml:" + localName(a);
			} else {
				key = "{" + uri + "}" + qname;
			}
			into.put(key, a.getValue());
		}
	}

	public static void writeAttributes(Map<String, String> attributes, Element e) {
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			if (entry.getValue() != null) {
				setAttribute(e, entry.getKey(), entry.getValue());
			}
		}
	}

	public static void setAttribute(Element e, String key, String value) {
		String uri = namespaceOf(key);
		String qname = qualifiedName(key);
		if (uri == null) {
			e.setAttribute(qname, value);
		} else {
			e.setAttributeNS(uri, qname, value);
		}
	}

	private static String namespaceOf(String key) {
		if (key.startsWith("{")) {
			return key.substring(1, key.indexOf('}'));
		} else if (key.startsWith(EXT_PREFIX + ":")) {
			return EXT_NS;
		} else if (key.startsWith("xml:")) {
			return XMLConstants.XML_NS_URI;
		}
		return null;
	}

	private static String qualifiedName(String key) {
		return key.startsWith("{") ? key.substring(key.indexOf('}') + 1) : key;
	}

	public static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	public static String localName(Node n) {
		String name = n.getLocalName();
		if (name == null) {
			name = n.getNodeName();
			int colon = name.indexOf(':');
			if (colon >= 0) {
				name = name.substring(colon + 1);
			}
		}
		return name;
	}

	// ---- content helpers ----

	public static boolean isEmpty(List<TextHolder> holders) {
		for (TextHolder h : holders) {
			if (h instanceof TypedPlaceable || (h.getText() != null && !h.getText().isEmpty())) {
				return false;
			}
		}
		return true;
	}

	/** The text runs without the tags. */
	public static String textOnly(List<TextHolder> holders) {
		StringBuilder sb = new StringBuilder();
		for (TextHolder h : holders) {
			if (!(h instanceof TypedPlaceable) && h.getText() != null) {
				sb.append(h.getText());
			}
		}
		return sb.toString();
	}

	/** A deep copy, with adjacent text runs joined and empty ones dropped. */
	public static List<TextHolder> copy(List<TextHolder> holders) {
		List<TextHolder> out = new ArrayList<>(holders.size());
		StringBuilder text = new StringBuilder();
		for (TextHolder h : holders) {
			if (h instanceof TypedPlaceable) {
				flush(out, text);
				out.add(copyPlaceable((TypedPlaceable<?>) h));
			} else if (h != null && h.getText() != null) {
				text.append(h.getText());
			}
		}
		flush(out, text);
		return out;
	}

	public static <T extends PlaceableTypeHolder> TypedPlaceable<T> copyPlaceable(TypedPlaceable<T> tag) {
		TypedPlaceable<T> copy = new TypedPlaceable<>(tag.getClosingType(), tag.getContent(), tag.getType(),
				tag.getIndex());
		copy.setTagName(tag.getTagName());
		copy.setReferenceId(tag.getReferenceId());
		copy.setDisplayText(tag.getDisplayText());
		copy.setEquivText(tag.getEquivText());
		copy.setFake(tag.isFake());
		copy.setRequired(tag.isRequired());
		copy.getAttributes().putAll(tag.getAttributes());
		return copy;
	}

	// ---- writing ----

	private interface Sink {
		void start(String name, Map<String, String> attributes, boolean empty);

		void end();

		void text(String text);

		void code(String encoded);
	}

	/** The content as XLIFF inline markup. */
	public static String toXml(List<TextHolder> holders) {
		StringBuilder sb = new StringBuilder();
		Deque<String> open = new ArrayDeque<>();
		emit(holders, new Sink() {
			@Override
			public void start(String name, Map<String, String> attributes, boolean empty) {
				sb.append('<').append(name);
				for (Map.Entry<String, String> a : attributes.entrySet()) {
					sb.append(' ').append(qualifiedName(a.getKey())).append("=\"");
					escape(sb, a.getValue(), true);
					sb.append('"');
				}
				if (empty) {
					sb.append("/>");
				} else {
					sb.append('>');
					open.push(name);
				}
			}

			@Override
			public void end() {
				sb.append("</").append(open.pop()).append('>');
			}

			@Override
			public void text(String text) {
				escape(sb, text, false);
			}

			@Override
			public void code(String encoded) {
				sb.append(encoded);
			}
		});
		return sb.toString();
	}

	/** Appends the content to an element as XLIFF inline elements and text. */
	public static void write(List<TextHolder> holders, Element parent) {
		Document doc = parent.getOwnerDocument();
		String ns = parent.getNamespaceURI();
		String prefix = parent.getPrefix();
		Deque<Element> stack = new ArrayDeque<>();
		stack.push(parent);
		emit(holders, new Sink() {
			@Override
			public void start(String name, Map<String, String> attributes, boolean empty) {
				Element e = doc.createElementNS(ns, prefix == null ? name : prefix + ":" + name);
				writeAttributes(attributes, e);
				stack.peek().appendChild(e);
				if (!empty) {
					stack.push(e);
				}
			}

			@Override
			public void end() {
				stack.pop();
			}

			@Override
			public void text(String text) {
				stack.peek().appendChild(doc.createTextNode(text));
			}

			@Override
			public void code(String encoded) {
				appendEncoded(stack.peek(), encoded);
			}
		});
	}

	private static void emit(List<TextHolder> holders, Sink sink) {
		int[] pair = pairs(holders);
		for (int i = 0; i < holders.size(); i++) {
			TextHolder h = holders.get(i);
			if (!(h instanceof TypedPlaceable)) {
				if (h.getText() != null && !h.getText().isEmpty()) {
					sink.text(h.getText());
				}
				continue;
			}
			TypedPlaceable<?> p = (TypedPlaceable<?>) h;
			String tag = tagName(p);
			if (G.equals(tag) || MRK.equals(tag)) {
				if (pair[i] >= 0 && p.isOpeningTag()) {
					sink.start(tag, attributes(p, tag), false);
				} else if (pair[i] >= 0) {
					sink.end();
				} else {
					String replacement = p.isOpeningTag() ? "bx" : p.isClosingTag() ? "ex" : "x";
					sink.start(replacement, attributes(p, replacement), true);
				}
			} else if ("x".equals(tag) || "bx".equals(tag) || "ex".equals(tag)) {
				sink.start(tag, attributes(p, tag), true);
			} else {
				String code = p.getText();
				if (code.isEmpty()) {
					sink.start(tag, attributes(p, tag), true);
				} else {
					sink.start(tag, attributes(p, tag), false);
					sink.code(code);
					sink.end();
				}
			}
		}
	}

	/** For each paired g/mrk open or close tag the index of its partner, else -1. */
	private static int[] pairs(List<TextHolder> holders) {
		int[] pair = new int[holders.size()];
		java.util.Arrays.fill(pair, -1);
		Deque<Integer> stack = new ArrayDeque<>();
		for (int i = 0; i < holders.size(); i++) {
			if (!(holders.get(i) instanceof TypedPlaceable)) {
				continue;
			}
			TypedPlaceable<?> p = (TypedPlaceable<?>) holders.get(i);
			String tag = tagName(p);
			if (!G.equals(tag) && !MRK.equals(tag)) {
				continue;
			}
			if (p.isOpeningTag()) {
				stack.push(i);
			} else if (p.isClosingTag() && !stack.isEmpty()) {
				TypedPlaceable<?> top = (TypedPlaceable<?>) holders.get(stack.peek());
				if (tag.equals(tagName(top)) && p.getReferenceId() != null
						&& p.getReferenceId().equals(top.getReferenceId())) {
					int j = stack.pop();
					pair[i] = j;
					pair[j] = i;
				}
			}
		}
		return pair;
	}

	private static String tagName(TypedPlaceable<?> p) {
		String name = p.getTagName();
		boolean empty = p.getText().isEmpty();
		if (name != null) {
			for (PlaceableTagName known : PlaceableTagName.values()) {
				if (known.tagName().equals(name)) {
					if ((G.equals(name) || MRK.equals(name)) && p.isStandalone()) {
						return "x";
					}
					return name;
				}
			}
		}
		if (p.isOpeningTag()) {
			return empty ? G : "bpt";
		} else if (p.isClosingTag()) {
			return empty ? G : "ept";
		}
		return empty ? "x" : "ph";
	}

	private static Map<String, String> attributes(TypedPlaceable<?> p, String tag) {
		Map<String, String> a = new LinkedHashMap<>();
		if (MRK.equals(tag)) {
			a.putAll(p.getAttributes());
			a.putIfAbsent("mtype", "x-tag");
			return a;
		}
		if (p.getIndex() != null) {
			a.put("id", p.getIndex());
		}
		if (("bx".equals(tag) || "ex".equals(tag) || "bpt".equals(tag) || "ept".equals(tag))
				&& p.getReferenceId() != null) {
			a.put("rid", p.getReferenceId());
		}
		if ("it".equals(tag)) {
			a.put("pos", p.isClosingTag() ? "close" : "open");
		}
		String ctype = p.getType() == null ? null : p.getType().getType();
		if (ctype != null && !"ex".equals(tag) && !"ept".equals(tag)) {
			a.put("ctype", ctype);
		}
		if (p.getEquivText() != null) {
			a.put("equiv-text", p.getEquivText());
		}
		if (p.getDisplayText() != null) {
			a.put(EXT_PREFIX + ":disp", p.getDisplayText());
		}
		for (Map.Entry<String, String> e : p.getAttributes().entrySet()) {
			a.putIfAbsent(e.getKey(), e.getValue());
		}
		return a;
	}

	private static void appendEncoded(Element parent, String encoded) {
		Document doc = parent.getOwnerDocument();
		if (encoded.indexOf('<') < 0 && encoded.indexOf('&') < 0) {
			parent.appendChild(doc.createTextNode(encoded));
			return;
		}
		try {
			String ns = parent.getNamespaceURI();
			String wrapper = "<w" + (ns == null ? "" : " xmlns=\"" + ns + "\"") + " xmlns:" + EXT_PREFIX + "=\"" + EXT_NS
					+ "\">" + encoded + "</w>";
			Document fragment = builder().parse(new InputSource(new StringReader(wrapper)));
			for (Node n = fragment.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
				parent.appendChild(doc.importNode(n, true));
			}
		} catch (Exception e) {
			// not well formed: keep it as it is, as text
			parent.appendChild(doc.createTextNode(encoded));
		}
	}

	private static DocumentBuilder builder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	public static void escape(StringBuilder sb, String s, boolean attribute) {
		if (s == null) {
			return;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\n':
				sb.append(attribute ? "&#10;" : "\n");
				break;
			case '\t':
				sb.append(attribute ? "&#9;" : "\t");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
	}
}
