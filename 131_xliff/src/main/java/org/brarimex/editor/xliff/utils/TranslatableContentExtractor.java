/*
 * Converts XLIFF content into a SEGMENT-type TranslatableContent by walking its text holders and
 * passing text and placeables to a builder. Conversion falls back in stages: a null input yields
 * an empty segment, and a RuntimeException while building with tags triggers a text-only retry. If
 * the retry also throws, the result is an empty segment. Each exception is logged before falling
 * back, and each attempt starts from a new builder, so nothing partial carries over.
 */
package org.brarimex.editor.xliff.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContentType;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;

public class TranslatableContentExtractor {

	private static final Log LOG = LogFactory.getLog(TranslatableContentExtractor.class);

	public TranslatableContent createTranslatableContentSafely(final AbstractXliffContent content) {
		TranslatableContent transformContent;
		if (content != null) {
			transformContent = transformContentSafely(content);
		} else {
			transformContent = createEmptyContent();
		}

		return transformContent;
	}

	private void addTagToBuilder(final XliffTranslatableContentBuilder builder, final TypedPlaceable tag) {
		// Tags whose name matches the IT tag name go through the isolated-placeable path; every
		// other tag uses addPlaceable.
		if (PlaceableTagName.IT.tagName().equals(tag.getTagName())) {
			builder.addIsolatedPlaceable(tag);
		} else {
			builder.addPlaceable(tag);
		}
	}

	private TranslatableContent createEmptyContent() {
		final XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
				TranslatableContentType.SEGMENT);

		return builder.getTranslatableContent();
	}

	private void populateBuilderIncludingTags(final XliffTranslatableContentBuilder builder,
			final AbstractXliffContent content) {

		populateBulder(builder, content, true);
	}

	private void populateBuilderSkippingTags(final XliffTranslatableContentBuilder builder,
			final AbstractXliffContent content) {
		populateBulder(builder, content, false);
	}

	private void populateBulder(final XliffTranslatableContentBuilder builder, final AbstractXliffContent content,
			final boolean includeTags) {
		// Holders are added in iteration order, so text and tags keep their relative positions in
		// the built content.
		for (final TextHolder holder : content.getTextHolderIterator()) {
			// add placeables as is
			if (holder instanceof TypedPlaceable) {
				// With includeTags false every TypedPlaceable is dropped, so a sequence "a", tag,
				// "b" reaches the builder as only "a" and "b".
				if (includeTags) {
					addTagToBuilder(builder, (TypedPlaceable) holder);
				}
			} else {
				builder.addText(holder.getText());
			}
		}
	}

	private TranslatableContent transformContentExcludingTags(final AbstractXliffContent content) {
		TranslatableContent result;

		try {
			final XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
					TranslatableContentType.SEGMENT);

			populateBuilderSkippingTags(builder, content);

			result = builder.getTranslatableContent();
		} catch (final RuntimeException e) {
			LOG.error(e, e);

			// Final fallback: the exception is swallowed and an empty segment is returned instead.
			result = createEmptyContent();
		}

		return result;
	}

	private TranslatableContent transformContentSafely(final AbstractXliffContent content) {
		TranslatableContent result;
		try {
			final XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
					TranslatableContentType.SEGMENT);
			populateBuilderIncludingTags(builder, content);

			result = builder.getTranslatableContent();
		} catch (final RuntimeException e) {
			LOG.error(e, e);
			// The retry re-reads the same content from the start with a new builder and catches
			// its own exceptions, so nothing escapes this method.
			result = transformContentExcludingTags(content);
		}

		return result;
	}

}
