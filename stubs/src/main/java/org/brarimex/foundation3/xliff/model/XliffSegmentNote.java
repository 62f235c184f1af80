// Stand-in for the maker's foundation library (XLIFF model): a note on a segment, kept as an XLIFF note
// element of its trans-unit (tx:id, tx:type, tx:date; tx:mid names the segment of a segmented unit).
package org.brarimex.foundation3.xliff.model;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.w3c.dom.Element;

public class XliffSegmentNote {

	private final String _id;

	private String _from;

	private String _note;

	private XliffSegmentNoteType _segmentNoteType;

	private Date _timestamp;

	private final Map<String, String> _attributes = new LinkedHashMap<>();

	XliffSegmentNote(String id, String from, Date timestamp, XliffSegmentNoteType type, String note) {
		_id = id;
		_from = from;
		_timestamp = timestamp;
		_segmentNoteType = type;
		_note = note;
	}

	XliffSegmentNote(XliffSegmentNote other) {
		this(other._id, other._from, other._timestamp, other._segmentNoteType, other._note);
		_attributes.putAll(other._attributes);
	}

	static XliffSegmentNote read(Element e, String generatedId) {
		Map<String, String> attributes = new LinkedHashMap<>();
		XliffInlineCodec.readAttributes(e, attributes);
		String id = attributes.remove("tx:id");
		String type = attributes.remove("tx:type");
		XliffSegmentNoteType noteType = null;
		if (type != null) {
			try {
				noteType = XliffSegmentNoteType.valueOf(type);
			} catch (IllegalArgumentException ex) {
				noteType = null;
			}
		}
		XliffSegmentNote note = new XliffSegmentNote(id == null ? generatedId : id, attributes.remove("from"),
				XliffDates.parse(attributes.remove("tx:date")), noteType, e.getTextContent());
		attributes.remove("tx:mid");
		note._attributes.putAll(attributes);
		return note;
	}

	void write(Element e, String mid) {
		XliffInlineCodec.writeAttributes(_attributes, e);
		if (_from != null) {
			e.setAttribute("from", _from);
		}
		XliffInlineCodec.setAttribute(e, "tx:id", _id);
		if (_segmentNoteType != null) {
			XliffInlineCodec.setAttribute(e, "tx:type", _segmentNoteType.name());
		}
		if (_timestamp != null) {
			XliffInlineCodec.setAttribute(e, "tx:date", XliffDates.format(_timestamp));
		}
		if (mid != null) {
			XliffInlineCodec.setAttribute(e, "tx:mid", mid);
		}
		e.setTextContent(_note == null ? "" : _note);
	}

	public String getFrom() {
		return _from;
	}

	public String getId() {
		return _id;
	}

	public String getNote() {
		return _note;
	}

	public XliffSegmentNoteType getSegmentNoteType() {
		return _segmentNoteType;
	}

	public Date getTimestamp() {
		return _timestamp;
	}

	public void setFrom(String from) {
		_from = from;
	}

	public void setNote(String note) {
		_note = note;
	}

	public void setSegmentNoteType(XliffSegmentNoteType segmentNoteType) {
		_segmentNoteType = segmentNoteType;
	}

	void setTimestamp(Date timestamp) {
		_timestamp = timestamp;
	}
}
