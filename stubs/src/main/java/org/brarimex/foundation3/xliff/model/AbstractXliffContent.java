// Stand-in for the maker's foundation library (XLIFF model): the content of a source or target (text runs
// and tags) with the attributes of its XLIFF element. The editor's own attributes are in the tx
// namespace (tx:user, tx:date ...).
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.brarimex.foundation3.xliff.splitmerge.SegmentSplitMergeType;

public abstract class AbstractXliffContent {

	private List<TextHolder> _holders;

	private final Map<String, String> _attributes;

	private String _index;

	AbstractXliffContent(List<TextHolder> holders, Map<String, String> attributes, String index) {
		_holders = XliffInlineCodec.copy(holders);
		_attributes = new LinkedHashMap<>(attributes);
		_index = index;
	}

	AbstractXliffContent(AbstractXliffContent other) {
		this(other._holders, other._attributes, other._index);
	}

	public String extractTextOnly() {
		return XliffInlineCodec.textOnly(_holders);
	}

	/** The id of the segment the content belongs to. */
	public String getIndex() {
		return _index;
	}

	public String getPhaseName() {
		return attribute("tx:phase-name");
	}

	public SegmentSplitMergeType getSplitMergeType() {
		String type = attribute("tx:split-merge");
		for (SegmentSplitMergeType value : SegmentSplitMergeType.values()) {
			if (value.getType().equals(type)) {
				return value;
			}
		}
		return null;
	}

	public TextHolderIterator getTextHolderIterator() {
		return new TextHolderIterator(new ArrayList<>(_holders).iterator());
	}

	/** The text without the tags. */
	public String getTextWithWhite() {
		return XliffInlineCodec.textOnly(_holders);
	}

	public Date getTimestamp() {
		return XliffDates.parse(attribute("tx:date"));
	}

	public String getToolName() {
		return attribute("tx:tool");
	}

	public String getToolVersion() {
		return attribute("tx:tool-version");
	}

	@SuppressWarnings("rawtypes")
	public List<TypedPlaceable> getTypedPlaceablesList() {
		List<TypedPlaceable> tags = new ArrayList<>();
		for (TextHolder h : _holders) {
			if (h instanceof TypedPlaceable) {
				tags.add((TypedPlaceable) h);
			}
		}
		return tags;
	}

	public String getUserName() {
		return attribute("tx:user");
	}

	/** The content as XLIFF 1.2 inline markup. */
	public String getXliffContent() {
		return XliffInlineCodec.toXml(_holders);
	}

	/** True when the content holds no tag and no text. */
	public boolean isEmpty() {
		return XliffInlineCodec.isEmpty(_holders);
	}

	public void updatePhaseName(String phaseName) {
		setAttribute("tx:phase-name", phaseName);
	}

	public void updateSplitMergeType(SegmentSplitMergeType splitMergeType) {
		setAttribute("tx:split-merge", splitMergeType == null ? null : splitMergeType.getType());
	}

	public void updateTimestamp(Date timestamp) {
		setAttribute("tx:date", XliffDates.format(timestamp));
	}

	public void updateToolName(String toolName) {
		setAttribute("tx:tool", toolName);
	}

	public void updateToolVersion(String toolVersion) {
		setAttribute("tx:tool-version", toolVersion);
	}

	public void updateUserName(String userName) {
		setAttribute("tx:user", userName);
	}

	@Override
	public String toString() {
		return getXliffContent();
	}

	// ---- for the model ----

	String attribute(String key) {
		return _attributes.get(key);
	}

	Map<String, String> attributes() {
		return _attributes;
	}

	List<TextHolder> holders() {
		return _holders;
	}

	void setAttribute(String key, String value) {
		if (value == null) {
			_attributes.remove(key);
		} else {
			_attributes.put(key, value);
		}
	}

	void setContent(TranslatableContent content) {
		_holders = XliffInlineCodec.copy(content == null ? new ArrayList<>() : content.getTextHolders());
	}

	void setHolders(List<TextHolder> holders) {
		_holders = XliffInlineCodec.copy(holders);
	}

	void setIndex(String index) {
		_index = index;
	}

	/** Walks the text runs and tags of the content; usable both as an iterator and in a for-each loop. */
	public static class TextHolderIterator implements Iterator<TextHolder>, Iterable<TextHolder> {

		private final Iterator<TextHolder> _iterator;

		TextHolderIterator(Iterator<TextHolder> iterator) {
			_iterator = iterator;
		}

		@Override
		public boolean hasNext() {
			return _iterator.hasNext();
		}

		@Override
		public Iterator<TextHolder> iterator() {
			return this;
		}

		@Override
		public TextHolder next() {
			return _iterator.next();
		}
	}
}
