/*
 * Builds a segment-type TranslatableContent from XLIFF content, falling back to weaker results
 * instead of letting a build failure escape. A null input yields empty content. Otherwise the text
 * holders are fed to a builder together with their placeables. If that throws a RuntimeException,
 * the error is logged and a text-only pass is made with the placeables left out. If the text-only
 * pass throws as well, that error is logged too and empty content is returned.
 */
package org.brarimex.editor.xliff.commons.utils;

import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContentType;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts {@link TranslatableContent} from given
 * {@link AbstractXliffContent} in safe way, handling exceptional cases.
 *
 */
public class TranslatableContentExtractor {

    private static final Logger LOG = LoggerFactory.getLogger(TranslatableContentExtractor.class);

    /**
     * Example: null gives empty content, while content whose placeable makes the builder throw
     * gives its text without tags.
     */
    public TranslatableContent createTranslatableContentSafely(AbstractXliffContent xliffContent) {

        TranslatableContent content;
        if (xliffContent != null) {
            content = transformContentSafely(xliffContent);
        } else {
            content = createEmptyContent();
        }
        return content;
    }

    private void addTagToBuilder(XliffTranslatableContentBuilder builder, TypedPlaceable tag) {
        // Placeables whose tag name equals the IT tag name go through addIsolatedPlaceable; every
        // other placeable is added as an ordinary placeable.
        if (PlaceableTagName.IT.tagName().equals(tag.getTagName())) {
            builder.addIsolatedPlaceable(tag);
        } else {
            builder.addPlaceable(tag);
        }
    }

    /**
     * Used both for null input and as the last fallback; a fresh builder with nothing added yields
     * the empty content.
     */
    private TranslatableContent createEmptyContent() {
        final XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
                TranslatableContentType.SEGMENT);
        return builder.getTranslatableContent();
    }

    private void populateBuilderIncludingTags(XliffTranslatableContentBuilder builder, AbstractXliffContent xliffContent) {
        populateBulder(builder, xliffContent, true);
    }

    private void populateBuilderSkippingTags(XliffTranslatableContentBuilder builder, AbstractXliffContent xliffContent) {
        populateBulder(builder, xliffContent, false);
    }

    /**
     * Walks the text holders in order. Plain text is always added, and placeables are added only
     * when includeTags is true, so a false flag leaves only the text in the builder.
     */
    private void populateBulder(XliffTranslatableContentBuilder builder, AbstractXliffContent xliffContent, boolean includeTags) {
        for (final TextHolder textHolder : xliffContent.getTextHolderIterator()) {
            if (textHolder instanceof TypedPlaceable) {
                if (includeTags) {
                    addTagToBuilder(builder, (TypedPlaceable) textHolder);
                }
            } else {
                builder.addText(textHolder.getText());
            }
        }
    }

    private TranslatableContent transformContentExcludingTags(AbstractXliffContent xliffContent) {

        TranslatableContent translatableContent;
        try {
            final XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
                    TranslatableContentType.SEGMENT);

            populateBuilderSkippingTags(builder, xliffContent);

            translatableContent = builder.getTranslatableContent();
        } catch (final RuntimeException e) {
            // This is the final fallback: a failure in the text-only pass is logged and ends in
            // empty content, with no further retry.
            LOG.error(e.getMessage(), e);
            translatableContent = createEmptyContent();
        }
        return translatableContent;
    }

    private TranslatableContent transformContentSafely(AbstractXliffContent xliffContent) {

        TranslatableContent translatableContent;
        try {
            final XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
                    TranslatableContentType.SEGMENT);

            populateBuilderIncludingTags(builder, xliffContent);

            translatableContent = builder.getTranslatableContent();
        } catch (final RuntimeException e) {
            // A failure while placeables are being added leads to a second, text-only pass. That
            // pass uses a new builder over the same content, so whatever the failed builder held
            // is discarded.
            LOG.error(e.getMessage(), e);
            translatableContent = transformContentExcludingTags(xliffContent);
        }
        return translatableContent;
    }
}
