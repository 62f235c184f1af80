// Stand-in for the maker's foundation library (XLIFF model): the review of a segment (grades with scores
// and a comment), kept as a tx:review element of its trans-unit or of a review alt-trans.
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XliffReview {

	private String _from;

	private String _phaseName;

	private Date _timestamp;

	private String _toolName;

	private String _toolVersion;

	private final List<XliffReviewGrade> _grades = new ArrayList<>();

	private XliffReviewNote _note;

	XliffReview() {
	}

	public XliffReview(XliffReview other) {
		_from = other._from;
		_phaseName = other._phaseName;
		_timestamp = other._timestamp;
		_toolName = other._toolName;
		_toolVersion = other._toolVersion;
		_grades.addAll(other._grades);
		_note = other._note;
	}

	static XliffReview read(Element e) {
		XliffReview review = new XliffReview();
		review._from = XliffInlineCodec.attr(e, "from");
		review._phaseName = XliffInlineCodec.attr(e, "phase-name");
		review._timestamp = XliffDates.parse(XliffInlineCodec.attr(e, "date"));
		review._toolName = XliffInlineCodec.attr(e, "tool");
		review._toolVersion = XliffInlineCodec.attr(e, "tool-version");
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) n;
			String name = XliffInlineCodec.localName(child);
			if ("grade".equals(name)) {
				review._grades.add(new XliffReviewGrade(XliffInlineCodec.attr(child, "grade"),
						XliffInlineCodec.attr(child, "score")));
			} else if ("note".equals(name)) {
				String type = XliffInlineCodec.attr(child, "type");
				review._note = new XliffReviewNote(type == null ? null : XliffSegmentNoteType.valueOf(type),
						child.getTextContent());
			}
		}
		return review;
	}

	Element write(Element parent) {
		Element e = parent.getOwnerDocument().createElementNS(XliffInlineCodec.EXT_NS, XliffInlineCodec.EXT_PREFIX + ":review");
		set(e, "from", _from);
		set(e, "phase-name", _phaseName);
		set(e, "date", XliffDates.format(_timestamp));
		set(e, "tool", _toolName);
		set(e, "tool-version", _toolVersion);
		for (XliffReviewGrade grade : _grades) {
			Element g = parent.getOwnerDocument().createElementNS(XliffInlineCodec.EXT_NS,
					XliffInlineCodec.EXT_PREFIX + ":grade");
			set(g, "grade", grade.getGrade());
			set(g, "score", grade.getScore());
			e.appendChild(g);
		}
		if (_note != null) {
			Element n = parent.getOwnerDocument().createElementNS(XliffInlineCodec.EXT_NS,
					XliffInlineCodec.EXT_PREFIX + ":note");
			set(n, "type", _note.getType() == null ? null : _note.getType().name());
			n.setTextContent(_note.getNote());
			e.appendChild(n);
		}
		parent.appendChild(e);
		return e;
	}

	private static void set(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	/** Adds one grade per entry, the key being the grade and the value its score. */
	public void addGrades(Map<String, String> gradesAndScores) {
		for (Map.Entry<String, String> entry : gradesAndScores.entrySet()) {
			_grades.add(new XliffReviewGrade(entry.getKey(), entry.getValue()));
		}
	}

	public void addNote(XliffSegmentNoteType type, String note) {
		_note = new XliffReviewNote(type, note);
	}

	public String getFrom() {
		return _from;
	}

	public List<XliffReviewGrade> getGrades() {
		return _grades;
	}

	public XliffReviewNote getNote() {
		return _note;
	}

	public String getPhaseName() {
		return _phaseName;
	}

	public Date getTimestamp() {
		return _timestamp;
	}

	public String getToolName() {
		return _toolName;
	}

	public String getToolVersion() {
		return _toolVersion;
	}

	public void removeAllGrades() {
		_grades.clear();
	}

	public void removeNote() {
		_note = null;
	}

	public void setFrom(String from) {
		_from = from;
	}

	public void setPhaseName(String phaseName) {
		_phaseName = phaseName;
	}

	public void setTimestamp(Date timestamp) {
		_timestamp = timestamp;
	}

	public void setToolName(String toolName) {
		_toolName = toolName;
	}

	public void setToolVersion(String toolVersion) {
		_toolVersion = toolVersion;
	}
}
