/*
 * Replaces one match in a segment's target per call. It runs FindOperator over the target of an
 * unlocked segment and works out the replacement text, expanding group references when the config
 * uses regex. It then rebuilds the target with the matched range swapped out, keeping placeables,
 * and writes the result through the segment update service as a modified segment. The shared
 * result records the match position, the applied replacement and a next search position just after
 * the inserted text. These let the IteratableProcessor loop continue from there.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.TargetStateQualifier;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceException;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperator;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorResult;
import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplaceOperator implements SegmentOperator {

    /**
     * Created lazily on first use; the operator keeps no per-call data in fields.
     */
    private static ReplaceOperator instance = null;

    private static final Logger    LOG      = LoggerFactory
            .getLogger(ReplaceOperator.class);

    public static ReplaceOperator getInstance() {
        if (instance == null) {
            instance = new ReplaceOperator();
        }

        return instance;
    }

    private ReplaceOperator() {
    }

    @Override
    public SegmentOperatorResult operate(final DocumentSegmentHolder segmentHolder,
            final SegmentCursorPosition startingPosition,
            final IteratableProcessorConfig config,
            final SegmentOperatorParameter parameter,
            final SegmentCursorPosition endingPosition,
            final IteratableProcessorResult result) throws FindReplaceException {
        // Rejects parameter and config types other than the ones cast below.
        if (parameter instanceof ReplaceParameter == false
                || !(config instanceof FindReplaceServiceConfig)) {
            throw new FindReplaceException("Uncompatible parameter/conifg type", false);
        }

        final ReplaceParameter replaceParameter = (ReplaceParameter) parameter;
        final FindReplaceServiceConfig replaceConfig = (FindReplaceServiceConfig) config;
        final Pattern pattern = replaceParameter.getPattern();

        // Only a source-only scope is refused; TARGET and BOTH go ahead, but the search below is
        // limited to the target.
        if (replaceConfig.getSearchScope() == IteratableProcessorConfig.SearchScope.SOURCE) {
            throw new FindReplaceException("Cannot replace in source", false);
        }

        final XliffSegment xliffSegment = segmentHolder.getSegment();
        // Unchecked cast: a result of any other type throws ClassCastException.
        final FindReplaceResultExtended findReplaceResult = (FindReplaceResultExtended) result;

        SegmentCursorPosition adaptedEndingPosition = endingPosition;
        // An ending position outside the target scope is handed to FindOperator to be adapted for
        // a target-only search.
        if (endingPosition != null
                && endingPosition.getScope() != SegmentScopeType.TARGET) {
            FindOperator.getInstance().adaptTargetEndingPosition(endingPosition,
                    adaptedEndingPosition);
        }

        // Locked segments are skipped entirely: no search is made, and control falls through to
        // the end-of-search check.
        if (!xliffSegment.isLocked()) {
            // Fills findReplaceResult with the found match and its position; calculateReplacement
            // later reads the active matcher and searched content from the same result.
            FindOperator.getInstance().process(segmentHolder, startingPosition,
                    adaptedEndingPosition, findReplaceResult, pattern, replaceConfig,
                    SegmentScopeType.TARGET);

            final XliffTarget target = xliffSegment.getTarget();

            // Nothing changes without a target or a match.
            if ((target != null) && (findReplaceResult.getFoundMatch() != null)) {
                final String replacement = calculateReplacement(replaceParameter,
                        replaceConfig, findReplaceResult);

                // start is the match's text offset in the target, and the range ends one past its
                // last character; a three-letter match at 4 covers 4..7.
                final int start = findReplaceResult.getPosition().getPosition();
                final TranslatableContentBuilder.TranslatableContent translatableContent = createReplacedContent(
                        target, start, start + findReplaceResult.getFoundMatch().length(),
                        replacement);

                findReplaceResult.setPosition(new IndexCursorPosition(
                        segmentHolder.getIndexOrdinal(), SegmentScopeType.TARGET, start));

                final int replacementLength = replacement.length();
                findReplaceResult.setAppliedReplacement(replacement);
                // The next search starts after the inserted text, so it is not searched again; a
                // replacement of length 4 at offset 4 gives 8.
                result.setNextSearchPosition(new IndexCursorPosition(
                        segmentHolder.getIndexOrdinal(), SegmentScopeType.TARGET,
                        start + replacementLength));

                if (LOG.isDebugEnabled()) {
                    LOG.debug(
                            "Match found:{}\t match:{}\t next search position:{}",
                            findReplaceResult.getPosition(),
                            findReplaceResult.getFoundMatch(),
                            result.getNextSearchPosition());
                }

                final DocumentUpdateParameter updateParameter = DocumentUpdateParameter
                        .createSimpleParameter(segmentHolder, translatableContent,
                                replaceParameter.getXliffDocumentHolder());

                // The segment is marked modified and the target state qualifier is set to NONE
                // before the update.
                updateParameter.setEditStatus(XliffSegmentEditStatus.MODIFIED);
                updateParameter.setTargetStateQualifier(TargetStateQualifier.NONE);
                replaceParameter.getSegmentUpdateService()
                        .updateDocumentSegment(updateParameter);

                return new SegmentOperatorResult(true, true, false);
            }
        }

        // No replacement was made. If the result is already marked as ended, a result with its
        // first flag set is returned; otherwise all three flags are false.
        if (result.isEndOfSearch()) {
            return new SegmentOperatorResult(true, false, false);
        }

        return new SegmentOperatorResult(false, false, false);
    }

    /**
     * In literal mode the replacement string is returned unchanged, so characters such as $ stay
     * as they are. In regex mode appendReplacement expands group references, and the unchanged
     * prefix and suffix are then cut away. Example: for content "a cat here", a match of "cat" at
     * 2..5 and the replacement "[$0]", sb holds "a [cat] here" (12 characters). The suffix length
     * is 10 - 5 = 5, so substring(2, 7) gives "[cat]".
     */
    private String calculateReplacement(final ReplaceParameter replaceParameter,
            final FindReplaceServiceConfig replaceConfig,
            final FindReplaceResultExtended findReplaceResult) {
        final String replacement;
        if (replaceConfig.isUseRegex()) {
            final Matcher matcher = findReplaceResult.getActiveMatcher();
            final String originalContent = findReplaceResult.getSearchedContent();

            final StringBuffer sb = new StringBuffer();
            final String regexReplacement = replaceParameter.getReplacement();
            try {
                // The cut below relies on the matcher's append position being at the start of the
                // content, so that sb begins with the original text before the match.
                matcher.appendReplacement(sb, regexReplacement);
                matcher.appendTail(sb);
            } catch (IllegalStateException | IllegalArgumentException
                    | IndexOutOfBoundsException e) {
                // An invalid group reference, or a matcher with no current match, is reported as a
                // FindReplaceException built from the localized message.
                LOG.error(e.getMessage(), e);
                throw new FindReplaceException(
                        Messages.getString("ReplaceOperator.0") //$NON-NLS-1$
                                + e.getLocalizedMessage(),
                        true);
            }

            final String replaced = sb.toString();
            final int originalFindStart = matcher.start();
            final int originalFindEnd = matcher.end();
            final int originalLength = originalContent.length();
            final int replacedLength = replaced.length();

            replacement = replaced.substring(originalFindStart,
                    replacedLength - (originalLength - originalFindEnd));
        } else {
            replacement = replaceParameter.getReplacement();
        }
        return replacement;
    }

    /**
     * Builds the target content with the text between start and end replaced.
     * Placeables may sit between text holders, so the replaced range can span
     * several text holders.
     */
    private TranslatableContentBuilder.TranslatableContent createReplacedContent(final XliffTarget target,
            final int start, final int end, final String replacement) {
        // currentPtr counts text characters only. Placeables add no length, so start and end are
        // offsets into the joined text of the text holders.
        final AbstractXliffContent.TextHolderIterator textIt = target.getTextHolderIterator();
        int currentPtr = 0;

        int textHolderOffset = 0;

        final XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
                TranslatableContentBuilder.TranslatableContentType.SEGMENT);
        for (final TextHolder holder : textIt) {
            if (holder instanceof TypedPlaceable) {
                // pass all placeables as-is; 'it' tags are added as isolated placeables
                final TypedPlaceable ph = (TypedPlaceable) holder;
                // Any failure while adding a placeable is logged and wrapped.
                try {
					if (PlaceableTagName.IT.tagName().equals(ph.getTagName()))
						builder.addIsolatedPlaceable(ph);
					else
						builder.addPlaceable(ph);
				} catch (Exception e) {
					  LOG.error(e.getMessage(), e);
			          throw new FindReplaceException(e);
				}
            } else {
                final String text = holder.getText();
                final int partLength = text.length();
                final int nextPtr = currentPtr + partLength;

                // Example: holders "Hello " (0..6) and "world" (6..11), with 4..8 replaced by "X".
                // The first holder gives "Hell" + "X", with no tail because 8 is not less than 6.
                // The second starts after start, so only "world".substring(2) = "rld" is kept,
                // giving "HellXrld".
                if ((nextPtr <= start) || (currentPtr > end)) {
                    // TextHolder is not relevant for this replacement.
                    builder.addText(text);
                } else {
                    if (currentPtr <= start) {
                        final StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(text.substring(0, start - currentPtr));
                        stringBuilder.append(replacement);

                        // If the text is spanned over 2 text holders, then we cannot
                        // simply substring it.
                        // The content from the second text holder should not replace the
                        // start of this replacement.
                        if (end < nextPtr) {
                            // end - textHolderOffset turns end into an offset inside this holder.
                            stringBuilder.append(text.substring(end - textHolderOffset));
                        }
                        // With a start at the holder's beginning, an empty replacement and no
                        // tail, nothing is added.
                        if (stringBuilder.length() > 0) {
                            builder.addText(stringBuilder.toString());
                        }
                    } else {
                        // Holders that start inside the range keep only their text after end;
                        // holders lying wholly inside the range are dropped.
                        if (end < nextPtr) {
                            builder.addText(text.substring(end - textHolderOffset));
                        }
                    }
                }

                // text offset where the next text holder starts
                currentPtr = nextPtr;

                // total length of the text holders processed so far
                textHolderOffset += partLength;
            }
        }

        return builder.getTranslatableContent();
    }
}
