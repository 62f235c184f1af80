/*
 * Groups a document's segments by an MD5 checksum of their source text, so segments with the same
 * source can be found for auto-propagation. segmentStarted adds each segment's ordinal to the int
 * array kept under its checksum in _map, and documentFinished then flags every ordinal in a group
 * of two or more as a duplicate in the plain index and records one segment id per checksum as the
 * first duplicate. getMatches, isDuplicate and isFirstDuplicate look sources up by checksum, while
 * update, split and merge keep the map in step with edits by removing and re-adding ordinals and
 * shifting later ones. Before hashing, tags are reduced to placeholder characters, so differing
 * tag ids do not prevent a match.
 */
package org.brarimex.editor.xliff.autopropagation.impl;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.ChecksumUtils;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.services.operator.Autopropagator;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChecksumAutopropagator extends AbstractBilingmentElementsProcessor implements Autopropagator {

    private static final Logger LOG = LoggerFactory.getLogger(ChecksumAutopropagator.class);

    /**
     * Base code point for paired-tag placeholders: the n-th distinct reference id met in a source
     * is written as the character at this base plus n.
     */
    private static final int UNICODE_OFFSET_ZERO_TAG = 35328;

    /**
     * Maps a checksum to the id of the segment recorded as its first duplicate; it is filled only
     * in updateDuplicateInformationInPlainIndex and is never cleared.
     */
    private final Map<BigInteger, String> _firstDuplicatesMap;

    /**
     * Maps a checksum to the ordinals whose source has that checksum, in insertion order; arrays
     * are replaced rather than resized in place.
     */
    private final Map<BigInteger, int[]> _map = new HashMap<BigInteger, int[]>();

    private final PlainIndex _plainIndex;

    public ChecksumAutopropagator(PlainIndex plainIndex) {
        _firstDuplicatesMap = new HashMap<BigInteger, String>();
        _plainIndex = plainIndex;
    }

    public void documentFinished(Bilingment document) {
        updateDuplicateInformationInPlainIndex(document);
    }

    public Map<BigInteger, String> getFirstDuplicatesMap() {
        return _firstDuplicatesMap;
    }

    @Override
    public int[] getMatches(XliffSource source, int documentOrdinalToExlude) {
        int[] result = null;
        String content = prepareSourceContent(source);
        BigInteger checksum = createChecksum(content);
        int[] apCandidates = getMap().get(checksum);
        if (apCandidates != null) {
            int candidatesCount = apCandidates.length;
            // The first pass counts the excluded ordinal every time it occurs, so the result array
            // is sized exactly for the second pass.
            for (int candindate : apCandidates) {
                if (candindate == documentOrdinalToExlude) {
                    candidatesCount--;
                }
            }
            result = new int[candidatesCount];
            if (candidatesCount > 0) {
                int i = 0;
                for (int candindate : apCandidates) {
                    if (candindate == documentOrdinalToExlude) {
                        continue;
                    }
                    result[i++] = candindate;
                }
            }

            // This check runs only when debug logging is on, and it just reports ordinals that
            // appear twice.
            if (LOG.isDebugEnabled()) {
                Set<Integer> set = new HashSet<Integer>();
                for (int match : result) {
                    set.add(match);
                }
                if (set.size() != result.length) {
                    LOG.debug("Duplicate matches found!");
                }
            }
        }
        return result;
    }

    public boolean hiddenSegmentsSupported() {
        return false;
    }

    @Override
    public boolean isDuplicate(XliffSource source) {
        // A single-entry group is not a duplicate; an unknown checksum is logged and also yields
        // false.
        boolean isDuplicate = false;

        String content = prepareSourceContent(source);
        BigInteger checksum = createChecksum(content);
        int[] apCandidates = getMap().get(checksum);

        if (apCandidates != null) {
            if (apCandidates.length > 1) {
                isDuplicate = true;
            }
        } else {
            LOG.error("Content {} not found in autopropagation map", content);
        }
        return isDuplicate;
    }

    @Override
    public boolean isFirstDuplicate(XliffSource source) {
        boolean isFirstDuplicate = false;

        String content = prepareSourceContent(source);
        BigInteger checksum = createChecksum(content);
        int[] apCandidates = getMap().get(checksum);

        if (apCandidates != null && apCandidates.length > 1) {
            // The source's index is compared against the values stored in _firstDuplicatesMap, so
            // the result depends on documentFinished having run.
            isFirstDuplicate = getFirstDuplicatesMap().containsValue(source.getIndex());
        }

        return isFirstDuplicate;
    }

    @Override
    public boolean merge(XliffSource oldSource1, XliffSource oldSource2, XliffSource newSource,
            int documentOrdinal) {
        // Merging segments at documentOrdinal and documentOrdinal + 1 into one at documentOrdinal
        // removes both old ordinals, adds the new content at documentOrdinal, and then shifts
        // every later ordinal down by one.
        boolean mergeDone = false;
        String oldContent1 = prepareSourceContent(oldSource1);
        String oldContent2 = prepareSourceContent(oldSource2);
        String newContent = prepareSourceContent(newSource);
        BigInteger oldChecksum1 = createChecksum(oldContent1);
        BigInteger oldChecksum2 = createChecksum(oldContent2);
        // Both old checksums must already be keys; otherwise nothing is changed and the map is
        // dumped to the error log.
        if (getMap().containsKey(oldChecksum1) && getMap().containsKey(oldChecksum2)) {
            if (internalRemove(oldChecksum1, documentOrdinal) && internalRemove(oldChecksum2, documentOrdinal + 1)) {
                BigInteger newChecksum = createChecksum(newContent);
                internalAdd(newChecksum, documentOrdinal);
                // For example, after merging 4 and 5, the old segment 6 becomes 5, while ordinals
                // up to 5 stay as they are.
                decrementOrdinals(documentOrdinal);
                mergeDone = true;
            }
        } else {
            LOG.error("Key not found for {} or {}", oldChecksum1, oldChecksum2);
        }

        if (!mergeDone) {
            LOG.error(
                    "Merging checksum is not done for oldContent1: {}; oldContent2: {}; newContent: {}; documentOrdinal: {};",
                    oldChecksum1, oldChecksum2, newContent, documentOrdinal);
            LOG.error("Checksum map content: {}", getMap());
        }

        return mergeDone;
    }

    @Override
    public boolean split(XliffSource oldSource, int documentOrdinal, XliffSource newSource1, XliffSource newSource2) {
        String oldContent = prepareSourceContent(oldSource);
        String newContent1 = prepareSourceContent(newSource1);
        String newContent2 = prepareSourceContent(newSource2);
        BigInteger oldChecksum = createChecksum(oldContent);
        if (internalRemove(oldChecksum, documentOrdinal)) {
            BigInteger newCheckum1 = createChecksum(newContent1);
            internalAdd(newCheckum1, documentOrdinal);
            // The shift has to run before the second part is added, or that part would be moved on
            // to ordinal + 2.
            incrementOrdinals(documentOrdinal);
            BigInteger newCheckum2 = createChecksum(newContent2);
            internalAdd(newCheckum2, documentOrdinal + 1);
            return true;
        }
        // If the old ordinal is not found under the old checksum, the map is left unchanged.
        return false;
    }

    @Override
    public boolean update(XliffSource oldSource, XliffSource newSource, int documentOrdinal) {
        String oldContent = prepareSourceContent(oldSource);
        String newContent = prepareSourceContent(newSource);
        if (internalRemove(createChecksum(oldContent), documentOrdinal)) {
            internalAdd(createChecksum(newContent), documentOrdinal);
            return true;
        }
        return false;
    }

    private BigInteger createChecksum(String content) {
        // new BigInteger reads the digest as a signed two's-complement number; it serves only as a
        // map key with value equality.
        byte[] md5bytes = ChecksumUtils.md5string(content);
        return new BigInteger(md5bytes);
    }

    /**
     * Decrements all ordinals which are greater than ordinal argument + 1
     */
    private void decrementOrdinals(int documentOrdinal) {
        // Each key gets a new array that is put back under the same key; replacing the value of an
        // existing key is not a structural change, so iterating keySet stays valid.
        for (BigInteger key : getMap().keySet()) {
            int[] array = getMap().get(key);
            int[] decrementedArray = new int[array.length];
            for (int index = 0; index < array.length; index++) {
                int ordinal = array[index];
                if (ordinal > documentOrdinal + 1) {
                    decrementedArray[index] = ordinal - 1;
                } else {
                    decrementedArray[index] = ordinal;
                }
            }
            getMap().put(key, decrementedArray);
        }
    }

    private Map<BigInteger, int[]> getMap() {
        return _map;
    }

    private PlainIndex getPlainIndex() {
        return _plainIndex;
    }

    /**
     * Increments all ordinals which are greater than ordinal argument
     */
    private void incrementOrdinals(int documentOrdinal) {
        // Uses the same copy-and-replace pattern as decrementOrdinals.
        for (BigInteger key : getMap().keySet()) {
            int[] array = getMap().get(key);
            int[] incrementedArray = new int[array.length];
            for (int index = 0; index < array.length; index++) {
                int ordinal = array[index];
                if (ordinal > documentOrdinal) {
                    incrementedArray[index] = ordinal + 1;
                } else {
                    incrementedArray[index] = ordinal;
                }
            }
            getMap().put(key, incrementedArray);
        }
    }

    /**
     * The ordinal is always appended, so each array keeps the order in which ordinals were added,
     * which updateDuplicateInformationInPlainIndex relies on when choosing the first duplicate.
     */
    private void internalAdd(BigInteger checksum, int documentOrdinal) {
        int[] matches = getMap().get(checksum);
        if (matches == null) {
            matches = new int[1];
            getMap().put(checksum, matches);
        } else {
            int[] newMatches = new int[matches.length + 1];
            System.arraycopy(matches, 0, newMatches, 0, matches.length);
            getMap().put(checksum, newMatches);
            matches = newMatches;
        }
        matches[matches.length - 1] = documentOrdinal;
    }

    /**
     * Removes every occurrence of the ordinal under the checksum, so {3, 7, 3} with 3 removed
     * becomes {7}. A group that becomes empty stays in the map as an empty array, so getMatches
     * then returns an empty array rather than null.
     */
    private boolean internalRemove(BigInteger checksum, int documentOrdinal) {
        int[] matches = getMap().get(checksum);
        if (matches == null) {
            LOG.error("No checksum match found.");
            return false;
        }

        int counter = 0;
        for (int match : matches) {
            if (match == documentOrdinal) {
                counter++;
            }
        }

        if (counter == 0) {
            LOG.error("No checksum match found.");
            return false;
        }

        if (counter > 1) {
            LOG.error("Multiple checksum matches found. All will be removed");
        }

        // every entry with the given ordinal is removed
        int[] newMatches = new int[matches.length - counter];
        int j = 0;
        for (int match : matches) {
            if (match == documentOrdinal) {
                continue;
            }
            newMatches[j++] = match;
        }
        getMap().put(checksum, newMatches);
        return true;
    }

    private String prepareSourceContent(XliffSource source) {
        // Plain text is copied as it is. Every standalone tag becomes the same fixed character,
        // and paired tags are numbered by the first appearance of their reference id in this
        // source, so a pair's opening and closing tags get the same character.
        StringBuilder sourceContentBuilder = new StringBuilder();
        int chainedTagsCounter = 0;
        // The numbering starts again for each source, so "a<b>x</b>" and "a<i>x</i>" both give a,
        // base + 1, x, base + 1 and therefore the same checksum.
        Map<String, Integer> chainedRefTagIds = new HashMap<String, Integer>();
        for (TextHolder th : source.getTextHolderIterator()) {
            if (th instanceof TypedPlaceable<?>) {
                TypedPlaceable<?> tag = (TypedPlaceable<?>) th;
                if (tag.isStandalone()) {
                    sourceContentBuilder.append('言');
                } else {
                    String refId = tag.getReferenceId();
                    if (!chainedRefTagIds.containsKey(refId)) {
                        chainedRefTagIds.put(refId, ++chainedTagsCounter);
                    }
                    sourceContentBuilder.append((char) (UNICODE_OFFSET_ZERO_TAG + chainedRefTagIds.get(refId)));
                }
            } else {
                sourceContentBuilder.append(th.getText());
            }
        }
        return sourceContentBuilder.toString();
    }

    private void updateDuplicateInformationInPlainIndex(Bilingment document) {
        // Without a plain index nothing is marked, and _firstDuplicatesMap stays empty.
        if (getPlainIndex() != null) {
            for (int[] apCandidates : getMap().values()) {
                if (apCandidates.length > 1) {
                    for (int documentOrdinal : apCandidates) {
                        SegmentContent segmentContent = getPlainIndex().get(documentOrdinal);
                        segmentContent.setDuplicate(true);

                        // The checksum is recomputed from the document's segment at this ordinal
                        // to find the key under which the first duplicate is recorded.
                        String sourceContent = prepareSourceContent(document.getSegment(documentOrdinal).getSource());
                        BigInteger checksum = createChecksum(sourceContent);

                        // The first ordinal in a group's array whose checksum is not yet recorded
                        // gets the first-duplicate flag; the others are only marked as duplicates.
                        if (!getFirstDuplicatesMap().containsKey(checksum)) {
                            segmentContent.setFirstDuplicate(true);
                            getFirstDuplicatesMap().put(checksum, document.getSegment(documentOrdinal).getId());
                        }

                        getPlainIndex().update(documentOrdinal, segmentContent);
                    }
                }
            }
        }
    }

    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        // Each segment is hashed the same way as in the lookups, so later queries find it under
        // the same key.
        String sourceContent = prepareSourceContent(segment.getSource());
        BigInteger checksum = createChecksum(sourceContent);
        internalAdd(checksum, documentOrdinal);
    }
}
