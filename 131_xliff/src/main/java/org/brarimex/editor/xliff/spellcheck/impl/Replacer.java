/*
 * Rebuilds a segment's target content with spellcheck replacements applied. It walks the target's
 * text holders in order. Placeables are copied through (IT tags as isolated placeables) and text
 * runs are rewritten. Positions are counted over text only, and each replacement's offset and
 * length are measured on that running count. Replacements are expected in ascending offset order:
 * only the list head is ever examined, and a head whose offset is already passed is never removed,
 * which blocks every later replacement.
 */
package org.brarimex.editor.xliff.spellcheck.impl;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.xliff.services.spellcheck.SpellcheckReplacement;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentException;

public class Replacer {

	protected TranslatableContentBuilder.TranslatableContent createReplacedTranslatableContent(final XliffSegment segment,
			final List<SpellcheckReplacement> replacement) {
		// Last text position covered by the most recently replaced word; characters up to it are
		// dropped, even when they continue into later text holders, and -1 means nothing is
		// pending.
		int clearingPosition = -1;
		// Running offset over all text holders together; placeables do not advance it.
		int currentPosition = 0;
		// A copy is consumed so that hits can be removed as they are applied without touching the
		// caller's list.
		final List<SpellcheckReplacement> replacementCopy = new ArrayList<>(replacement);
		final XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
				TranslatableContentBuilder.TranslatableContentType.SEGMENT);

		final AbstractXliffContent.TextHolderIterator holderIterator = segment.getTarget().getTextHolderIterator();
		while (holderIterator.hasNext()) {
			final TextHolder holder = holderIterator.next();
			if (holder instanceof TypedPlaceable) {
				try {
					final TypedPlaceable placeable = (TypedPlaceable) holder;
					if (PlaceableTagName.IT.tagName().equals(placeable.getTagName())) {
						builder.addIsolatedPlaceable(placeable);
					}
					else {
						builder.addPlaceable(placeable);
					}
					continue;
				}
				catch (final XliffTranslatableContentException e) {
					throw e;
				}
			}
			final String part = holder.getText();
			final StringBuilder content = new StringBuilder();
			final int partLength = part.length();
			// Example: after 5 characters of earlier text, a 4-character part covers positions 5
			// to 8.
			final int endOfPart = (currentPosition + partLength) - 1;
			final int startOfPart = currentPosition;
			while (currentPosition <= endOfPart) {
				// Skips characters of an already replaced word; if that word runs past this part,
				// the rest of the part is skipped and skipping goes on in the next holder.
				if (currentPosition <= clearingPosition) {
					final int cutOffLength = clearingPosition - currentPosition + 1;
					if (clearingPosition >= endOfPart) {
						currentPosition = endOfPart + 1;
						continue;
					}
					currentPosition += cutOffLength;
					continue;
				}
				boolean validHit = false;
				if (!replacementCopy.isEmpty()) {
					final SpellcheckReplacement hit = replacementCopy.get(0);
					final int hitOffset = hit.getOffset();
					if ((hitOffset <= endOfPart) && (hitOffset >= currentPosition)) {
						content.append(part.substring(currentPosition - startOfPart, hitOffset - startOfPart));
						content.append(hit.getReplacementText());
						clearingPosition = (hitOffset + hit.getLength()) - 1;
						replacementCopy.remove(0);
						validHit = true;
					}
				}
				// With no hit in the rest of the part, the remainder is copied as is and the part
				// ends.
				if (!validHit) {
					content.append(part.substring(currentPosition - startOfPart));
					currentPosition = endOfPart + 1;
				}
			}
			final String contentText = content.toString();
			// A part whose text was entirely replaced away or skipped adds no empty text node.
			if (!contentText.isEmpty()) {
				builder.addText(contentText);
			}
		}

		return builder.getTranslatableContent();
	}

}
