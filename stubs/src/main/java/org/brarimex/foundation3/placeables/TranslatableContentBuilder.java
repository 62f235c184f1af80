// Stand-in for the maker's foundation library (placeables): segment content built by the editor and
// the checks (text runs and tags), to be put into a source or target.
package org.brarimex.foundation3.placeables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;

public class TranslatableContentBuilder {

	public enum TranslatableContentType {
		SEGMENT
	}

	private final TranslatableContentType _contentType;

	private final List<TextHolder> _holders = new ArrayList<>();

	protected TranslatableContentBuilder(TranslatableContentType contentType) {
		_contentType = contentType;
	}

	protected List<TextHolder> getHolders() {
		return _holders;
	}


	public static class TranslatableContent {

		private final List<TextHolder> _textHolders;

		public TranslatableContent(List<TextHolder> textHolders) {
			_textHolders = Collections.unmodifiableList(new ArrayList<>(textHolders));
		}

		/** The content as XLIFF 1.2 inline markup, e.g. {@code Hello <g id="1">world</g>}. */
		public String getContent() {
			return XliffInlineCodec.toXml(_textHolders);
		}

		public List<TextHolder> getTextHolders() {
			return _textHolders;
		}

		/** True when the content holds no tag and no text. */
		public boolean isEmpty() {
			return XliffInlineCodec.isEmpty(_textHolders);
		}

		@Override
		public String toString() {
			return getContent();
		}
	}
}
