// Stand-in for the maker's foundation library (placeables): an inline tag of segment content (an XLIFF
// 1.2 g, x, bx, ex, ph, bpt, ept, it or mrk), with its id, pairing id (rid), type and native code.
package org.brarimex.foundation3.placeables;

import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;

public class TypedPlaceable<T extends PlaceableTypeHolder> extends TextHolder {

	private final PlaceableClosingType _closingType;

	private PlaceableContentBuilder.PlaceableContent _content;

	private final T _type;

	private String _index;

	private String _referenceId;

	private String _tagName;

	private String _displayText;

	private String _equivText;

	private boolean _fake;

	private boolean _required = true;

	/** Further attributes of the XLIFF element, kept so that writing the tag back loses nothing. */
	private final Map<String, String> _attributes = new LinkedHashMap<>();

	public TypedPlaceable(PlaceableClosingType closingType, PlaceableContentBuilder.PlaceableContent content, T type,
			String index) {
		super(null);
		_closingType = closingType == null ? PlaceableClosingType.STANDALONE : closingType;
		_content = content == null ? new PlaceableContentBuilder.PlaceableContent(null) : content;
		_type = type;
		_index = index;
	}

	/** The tag's native code as text (XML-encoded); empty when it has none. */
	@Override
	public String getText() {
		StringBuilder text = new StringBuilder();
		for (ListIterator<TextHolder> it = _content.contentIterator(); it.hasNext();) {
			String part = it.next().getText();
			if (part != null) {
				text.append(part);
			}
		}
		return text.toString();
	}

	public void editPlaceableContent(String content) {
		_content = new PlaceableContentBuilder.PlaceableContent(content == null || content.isEmpty() ? null : content);
	}

	public Map<String, String> getAttributes() {
		return _attributes;
	}

	public PlaceableClosingType getClosingType() {
		return _closingType;
	}

	public PlaceableContentBuilder.PlaceableContent getContent() {
		return _content;
	}

	public String getDisplayText() {
		return _displayText;
	}

	public String getEquivText() {
		return _equivText;
	}

	public String getIndex() {
		return _index;
	}

	public String getReferenceId() {
		return _referenceId;
	}

	public String getTagName() {
		return _tagName;
	}

	public T getType() {
		return _type;
	}

	public boolean isClosingTag() {
		return _closingType == PlaceableClosingType.CLOSE;
	}

	public boolean isFake() {
		return _fake;
	}

	public boolean isOpeningTag() {
		return _closingType == PlaceableClosingType.OPEN;
	}

	public boolean isRequired() {
		return _required;
	}

	public boolean isStandalone() {
		return _closingType == PlaceableClosingType.STANDALONE;
	}

	public void setDisplayText(String displayText) {
		_displayText = displayText;
	}

	public void setEquivText(String equivText) {
		_equivText = equivText;
	}

	public void setFake(boolean fake) {
		_fake = fake;
	}

	public void setIndex(String index) {
		_index = index;
	}

	public void setReferenceId(String referenceId) {
		_referenceId = referenceId;
	}

	public void setRequired(boolean required) {
		_required = required;
	}

	public void setTagName(String tagName) {
		_tagName = tagName;
	}

	@Override
	public String toString() {
		return "<" + _tagName + " id=" + _index + " rid=" + _referenceId + " " + _closingType + ">";
	}
}
