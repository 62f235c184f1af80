/*
 * Value object for one piece of translatable content, either plain text or a tag with an id, a
 * content type and a closing type. equals and hashCode both use all five fields, so two items
 * built from the same data compare equal and work as the same key in hash-based sets and maps.
 */
package org.brarimex.editor.xliff.services;

public class TranslatableContentItem {

	public static final String TYPE_TEXT = "text";
	
	private int _closingType;
	private String _ctype;
	private boolean _tag;
	private String _tagId;
	private String _value;
	
	/**
	 * Fields are compared directly, not through getters; a null string matches only another null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TranslatableContentItem other = (TranslatableContentItem) obj;
		if (_closingType != other._closingType) {
			return false;
		}
		if (_ctype == null) {
			if (other._ctype != null) {
				return false;
			}
		}
		else if (!_ctype.equals(other._ctype)) {
			return false;
		}
		if (_tag != other._tag) {
			return false;
		}
		if (_tagId == null) {
			if (other._tagId != null) {
				return false;
			}
		}
		else if (!_tagId.equals(other._tagId)) {
			return false;
		}
		if (_value == null) {
			if (other._value != null) {
				return false;
			}
		}
		else if (!_value.equals(other._value)) {
			return false;
		}
		return true;
	}
	
	public int getClosingType() {
		return _closingType;
	}
	
	public String getCtype() {
		return _ctype;
	}
	
	public String getTagId() {
		return _tagId;
	}
	
	public String getValue() {
		return _value;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Uses the usual multiply-by-31 scheme. Example with closing type 2, all strings null and
		// tag false: 31+2=33, 33*31=1023, 1023*31+1237=32950, 32950*31=1021450, then
		// 1021450*31=31664950.
		int result = 1;
		result = prime * result + _closingType;
		result = prime * result + ((_ctype == null) ? 0 : _ctype.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (_tag ? 1231 : 1237);
		result = prime * result + ((_tagId == null) ? 0 : _tagId.hashCode());
		result = prime * result + ((_value == null) ? 0 : _value.hashCode());
		return result;
	}
	
	public boolean isTag() {
		return _tag;
	}
	
	public void setClosingType(int closingType) {
		_closingType = closingType;
	}
	
	public void setCtype(String ctype) {
		_ctype = ctype;
	}
	
	public void setTag(boolean tag) {
		_tag = tag;
	}
	
	public void setTagId(String tagId) {
		_tagId = tagId;
	}
	
	public void setValue(String value) {
		_value = value;
	}

	/**
	 * Null string fields are left out of the text instead of printed as null; the tag flag and
	 * closing type are always shown.
	 */
	@Override
	public String toString() {
		return "TranslatableContentItem ["
				+ (_value != null ? "_value=" + _value + ", " : "") + "_tag=" + _tag + ", "
				+ (_tagId != null ? "_tagId=" + _tagId + ", " : "")
				+ (_ctype != null ? "_ctype=" + _ctype + ", " : "") + "_closingType=" + _closingType
				+ "]";
	}
}
