package org.brarimex.editor.bilingualexport.services.impl;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.editor.bilingualexport.services.WFCExportTagType;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * The tags of one segment, numbered from 1 as a bilingual file shows them: {1}, {2} ... The source's
 * tags come first, in order; a target tag that stands for a source tag (same tag, id and side) gets
 * that tag's number, any other target tag the next free one. Text read back from a bilingual file
 * turns each {n} of a known number into its tag again.
 */
final class SegmentTags {

	/**
	 * Digits only; an overlong number such as "{99999999999}" still matches, and parse turns it
	 * into 0.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

	private final List<TypedPlaceable<?>> _tags = new ArrayList<>();

	/**
	 * Keyed by identity, so each holder keeps its own number even when source and target hold
	 * equal tag objects.
	 */
	private final Map<TextHolder, Integer> _numbers = new IdentityHashMap<>();

	SegmentTags(XliffSegment segment) {
		for (TextHolder holder : segment.getSource().getTextHolderIterator()) {
			if (holder instanceof TypedPlaceable) {
				_tags.add((TypedPlaceable<?>) holder);
				_numbers.put(holder, _tags.size());
			}
		}
		if (segment.getTarget() != null) {
			// Each source tag can pair with at most one target tag. With source tags {1}{2} and a
			// target repeating the first tag twice, the second copy gets {3}.
			List<TypedPlaceable<?>> unused = new ArrayList<>(_tags);
			for (TextHolder holder : segment.getTarget().getTextHolderIterator()) {
				if (holder instanceof TypedPlaceable) {
					TypedPlaceable<?> tag = (TypedPlaceable<?>) holder;
					// The first unused source tag in order wins, so repeated identical tags pair
					// left to right.
					TypedPlaceable<?> same = unused.stream().filter(t -> same(t, tag)).findFirst().orElse(null);
					if (same != null) {
						unused.remove(same);
						_numbers.put(tag, _numbers.get(same));
					} else {
						_tags.add(tag);
						_numbers.put(tag, _tags.size());
					}
				}
			}
		}
	}

	private static boolean same(TypedPlaceable<?> a, TypedPlaceable<?> b) {
		return Objects.equals(a.getTagName(), b.getTagName()) && Objects.equals(a.getIndex(), b.getIndex())
				&& a.getClosingType() == b.getClosingType();
	}

	/** The content as text with its tags as placeholders. */
	String text(AbstractXliffContent content) {
		return text(content, WFCExportTagType.TAG_WITH_PLACEHOLDERS);
	}

	/**
	 * The content as text; its tags as placeholders, as their own text (their display text, else
	 * their code, else a placeholder) or left out.
	 */
	String text(AbstractXliffContent content, WFCExportTagType tagType) {
		if (content == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (TextHolder holder : content.getTextHolderIterator()) {
			if (holder instanceof TypedPlaceable) {
				TypedPlaceable<?> tag = (TypedPlaceable<?>) holder;
				String placeholder = "{" + _numbers.get(tag) + "}";
				if (tagType == WFCExportTagType.TAG_WITH_PLACEHOLDERS) {
					text.append(placeholder);
				} else if (tagType == WFCExportTagType.TAG_CONTENT) {
					String own = tag.getDisplayText() != null ? tag.getDisplayText() : tag.getText();
					// An empty or missing own text falls back to the placeholder, so the tag still
					// shows.
					text.append(own == null || own.isEmpty() ? placeholder : own);
				}
			} else if (holder.getText() != null) {
				text.append(holder.getText());
			}
		}
		return text.toString();
	}

	/** Text with placeholders as content: each {n} of one of the segment's tags becomes that tag. */
	TranslatableContent content(String text) {
		List<TextHolder> holders = new ArrayList<>();
		StringBuilder run = new StringBuilder();
		Matcher m = PLACEHOLDER.matcher(text);
		int last = 0;
		while (m.find()) {
			int number = parse(m.group(1));
			// Numbers outside 1 to the tag count, such as "{0}" or "{7}" with six tags, stay as
			// plain text in the next run.
			if (number >= 1 && number <= _tags.size()) {
				run.append(text, last, m.start());
				if (run.length() > 0) {
					holders.add(new TextHolder(run.toString()));
					run.setLength(0);
				}
				// A number written twice yields the same tag object twice.
				holders.add(_tags.get(number - 1));
				last = m.end();
			}
		}
		// Text after the last known placeholder, including unknown placeholders, ends the content.
		run.append(text.substring(last));
		if (run.length() > 0) {
			holders.add(new TextHolder(run.toString()));
		}
		return new TranslatableContent(holders);
	}

	/**
	 * Digits too long for an int give 0, which no tag has.
	 */
	private static int parse(String digits) {
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
