/*
 * Searches one segment's source and/or target text for the next or previous regex match, as one
 * step of a walk over segments. `operate` chooses which scopes to search, and in what order, from
 * the configured search scope, the direction and the scope the starting cursor lies in. It then
 * calls `process` per scope until one returns a result. `processSource` and `processTarget`
 * normalise the text and choose a start offset. They use `bidirectionalMatcherFind` to locate the
 * match, and `processMatchedContent` writes the match position, matched text, next search position
 * and end-of-search flag into the shared `FindReplaceResultExtended`. An optional ending position
 * bounds the search and is first moved into a searched scope when needed.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig.Direction;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceException;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperator;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorResult;
import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link SegmentOperator} that performs find operatoration.
 */
public class FindOperator implements SegmentOperator {
    private static FindOperator instance = null;
    private static final Logger LOG = LoggerFactory.getLogger(FindOperator.class);

    /**
     * Returns the shared instance, creating it on the first call; no per-search state is kept in
     * fields, it all travels in the arguments and the result.
     */
    public static FindOperator getInstance() {
        if (instance == null) {
            instance = new FindOperator();

        }
        return instance;
    }

    private FindOperator() {
    }

    @Override
    public SegmentOperatorResult operate(DocumentSegmentHolder segmentHolder, SegmentCursorPosition startingPosition, IteratableProcessorConfig config, SegmentOperatorParameter parameter, SegmentCursorPosition endingPosition, IteratableProcessorResult result) throws FindReplaceException {
        // Both checks are needed for the casts below; any other parameter or config type ends in
        // the `FindReplaceException` thrown at the bottom.
        if (parameter instanceof FindParameter && config instanceof FindReplaceServiceConfig) {
            FindParameter findParameter = (FindParameter) parameter;
            FindReplaceServiceConfig findConfig = (FindReplaceServiceConfig) config;
            Pattern pattern = findParameter.getPattern();

            SegmentOperatorResult segmentOperatorResult = null;

            // Holds up to two scopes to search in turn; a null slot means that scope is skipped
            // for this segment.
            SegmentScopeType[] order = { null, null };
            // This is the same object as `endingPosition`, not a copy, so the adapt methods below
            // change the caller's ending position in place.
            SegmentCursorPosition adaptedEndingPosition = endingPosition;
            switch (findConfig.getSearchScope()) {
                case SOURCE:
                    // Searching up, the source comes after the target within the segment, so it is
                    // always searched. Searching down, it is searched only if the cursor already
                    // starts in the source, since a start in the target means the source was
                    // passed.
                    if (findConfig.getDirection() == Direction.UP) {
                        order[0] = SegmentScopeType.SOURCE;
                    } else {
                        if (startingPosition.getScope() == SegmentScopeType.SOURCE) {
                            order[0] = SegmentScopeType.SOURCE;
                        }
                    }
                    // Runs whatever the direction. An ending position that lies outside the source
                    // is moved to the end of the source text, so the source-only search can still
                    // reach it.
                    adaptSourceEndingPosition(segmentHolder, endingPosition, adaptedEndingPosition);
                break;

                case TARGET:
                    // Mirror of the SOURCE case: down always reaches the target, while up searches
                    // it only when the cursor starts inside it.
                    if (findConfig.getDirection() == Direction.DOWN) {
                        order[0] = SegmentScopeType.TARGET;
                    } else {
                        if (startingPosition.getScope() == SegmentScopeType.TARGET) {
                            order[0] = SegmentScopeType.TARGET;
                        }
                    }
                    adaptTargetEndingPosition(endingPosition, adaptedEndingPosition);
                break;

                case BOTH:
                    // When both scopes are searched, no adaptation is made because the ending
                    // position's own scope is among them. When only the target is searched (down
                    // from the target), the ending position is moved to the target start.
                    if (findConfig.getDirection() == Direction.DOWN) {
                        if (startingPosition.getScope() == SegmentScopeType.SOURCE) {
                            order[0] = SegmentScopeType.SOURCE;
                            order[1] = SegmentScopeType.TARGET;

                        } else {
                            order[0] = SegmentScopeType.TARGET;
                            adaptTargetEndingPosition(endingPosition, adaptedEndingPosition);

                        }

                    } else {
                        // Up from the target means target first and then source. Up from the
                        // source searches only the source, with the ending position moved to the
                        // source end.
                        if (startingPosition.getScope() == SegmentScopeType.TARGET) {
                            order[0] = SegmentScopeType.TARGET;
                            order[1] = SegmentScopeType.SOURCE;

                        } else {
                            order[0] = SegmentScopeType.SOURCE;
                            adaptSourceEndingPosition(segmentHolder, endingPosition, adaptedEndingPosition);
                        }
                    }
                break;

                default:
                break;
            }

            if (order[0] != null) {
                segmentOperatorResult = process(segmentHolder, startingPosition, adaptedEndingPosition, result, pattern, findConfig, order[0]);
            }

            // The second scope is tried only when the first produced no result, i.e. no match and
            // no end of search there.
            if (segmentOperatorResult == null && order[1] != null) {
                segmentOperatorResult = process(segmentHolder, startingPosition, adaptedEndingPosition, result, pattern,
                    findConfig, order[1]);
            }

            // Neither scope found a match or reached the ending position; the all-false result
            // tells the caller to carry on with the next segment.
            if (segmentOperatorResult == null) {
                segmentOperatorResult = new SegmentOperatorResult(false, false, false);
            }

            return segmentOperatorResult;

        } else {
            throw new FindReplaceException("Uncompatible parameter/config type", false);
        }
    }

    private void adaptSourceEndingPosition(DocumentSegmentHolder segmentHolder, SegmentCursorPosition endingPosition,
            SegmentCursorPosition adaptedEndingPosition) {
        // Example: an ending position in the target at offset 4, while the source text has 20
        // characters, becomes source offset 20. The length comes from the raw source text, before
        // the nbsp processing applied in `processSource`.
        if (endingPosition != null && endingPosition.getScope() != SegmentScopeType.SOURCE) {
            adaptedEndingPosition.setScope(SegmentScopeType.SOURCE);
            adaptedEndingPosition.setPosition(extractSearchableSource(segmentHolder).length());
        }
    }

    /**
     * Search in the content with the {@link java.util.regex.Matcher}. Necessary for searching in reverse way because <code>Matcher</code> doesn't support search in reverse way out of the box.
     * @param position position from wich the searching should start.
     * @param matcherFactory factory to create matchers for the searched content.
     * @param direction direction in wich search should be started.
     * @return holder with {@link java.util.regex.Matcher} instance.
     */
    private MatcherHolder bidirectionalMatcherFind(int position, MatcherFactory matcherFactory, Direction direction) {
        if (direction == Direction.DOWN) {
            // A negative start is clamped to 0. A start beyond the content length is not clamped:
            // `Matcher.find` then throws `IndexOutOfBoundsException`, which is logged and reported
            // as no match.
            if (position < 0) {
                position = 0;
            }
            boolean found = false;
            Matcher matcher = matcherFactory.createMatcher();
            try {
                found = matcher.find(position);

            } catch (IndexOutOfBoundsException e) {
                LOG.error(e.getMessage(), e);
            }

            return new MatcherHolder(matcher, found);

        } else {
            // Forward scan for the last match that starts at or before `position`. Each hit moves
            // `start` one past that match's start and keeps the matcher. Example: content "abab",
            // pattern "ab", position 3. The scan keeps the match at 0, then the one at 2, finds
            // nothing from 3, and stops at start 4, returning the match at 2.
            int start = 0;
            boolean found = false;
            Matcher matcher = null;

            // With a negative `position` the loop never runs, so no matcher is returned and
            // `found` stays false.
            while (start <= position && start >= 0) {
                Matcher localMatcher = matcherFactory.createMatcher();
                boolean localFound = localMatcher.find(start);
                if (localFound) {
                    // A match starting beyond `position` ends the loop by pushing `start` past it;
                    // the matcher kept from an earlier pass stays the answer.
                    if (localMatcher.start() > position) {
                        start = position + 1;
                    } else {
                        start = localMatcher.start() + 1;
                        matcher = localMatcher;
                    }
                } else {
                    start = start + 1;
                }

                // found is true only once a match at or before position has been kept.
                found = matcher != null;
            }

            return new MatcherHolder(matcher, found);
        }
    }

    /**
     * Down moves one past the match start, so overlapping matches are found next time. Up moves
     * one before it, so the backward scan needs a start of at most `start - 1` and cannot return
     * the same match again. Example: a match at 5 gives 6 down or 4 up.
     */
    private int caclulateNextSearchPosition(int start, Direction direction) {
        if (direction == Direction.DOWN) {
            return start + 1;
        }
        return start - 1;
    }

    private MatcherFactory createMatcherFactory(Pattern pattern, String content, FindReplaceServiceConfig config) {
        // False only for UP, where `bidirectionalMatcherFind` keeps a matcher from an earlier pass
        // while asking the factory for further ones.
        boolean useSingleInstance = Direction.UP != config.getDirection();
        return new MatcherFactory(pattern, content, useSingleInstance);
    }

    /** Returns the string representation of searchable source in the segment.
     *
     * @param segmentHolder representation of segment in memory
     * @return string representation of foundation3 module source
     */
    private String extractSearchableSource(DocumentSegmentHolder segmentHolder) {
        XliffSegment segment = segmentHolder.getSegment();
        XliffSource source = segment.getSource();
        return source.extractTextOnly();
    }

    private void processMatchedContent(DocumentSegmentHolder segmentHolder, MatcherHolder matchHolder, String content,
            SegmentCursorPosition endingPosition, SegmentScopeType scope, boolean possibleEndOfSearch,
            FindReplaceServiceConfig config, FindReplaceResultExtended findReplaceResult) {
        // Offsets refer to the processed `content`, which is also the string the match text is cut
        // from.
        int start = matchHolder.getMatcher().start();
        int end = matchHolder.getMatcher().end();

        boolean includeResult = true;
        boolean endOfSearch = false;

        // The ending position is honoured only in its own scope, and only when the caller found
        // that the start had not yet passed it.
        if (endingPosition != null && endingPosition.getScope() == scope && possibleEndOfSearch) {
            // Down, the search ends once a match reaches the ending offset; up, once a match
            // starts at or before it. The match itself is dropped when it lies wholly beyond the
            // ending offset. Example going down with ending 10: a match at 8–12 ends the search
            // but is reported, a match at 10–13 ends it and is not reported, and a match at 3–6 is
            // reported with the next search at 4.
            if ((config.getDirection() == Direction.DOWN && end >= endingPosition.getPosition())
                    || (config.getDirection() == Direction.UP && start <= endingPosition.getPosition())) {
                endOfSearch = true;
                if ((config.getDirection() == Direction.DOWN && start >= endingPosition.getPosition())
                        || (config.getDirection() == Direction.UP && end <= endingPosition.getPosition())) {
                    includeResult = false;
                }
            }
        }
        // When the match is dropped, this call leaves the result's position and found text
        // unchanged.
        if (includeResult) {
            findReplaceResult.setPosition(new IndexCursorPosition(
                    segmentHolder.getIndexOrdinal(), scope, start));
            findReplaceResult.setFoundMatch(content.substring(start, end));
        }
        // No next search position is written once the search has ended.
        if (!endOfSearch) {
            findReplaceResult.setNextSearchPosition(new IndexCursorPosition(
                    segmentHolder.getIndexOrdinal(), scope,
                    caclulateNextSearchPosition(start, config.getDirection())));
        }
        findReplaceResult.setEndOfSearch(endOfSearch);
    }

    private SegmentOperatorResult processSource(DocumentSegmentHolder segmentHolder,
            SegmentCursorPosition startingCursorPosition, SegmentCursorPosition endingCursorPosition,
            FindReplaceResultExtended result, Pattern pattern, FindReplaceServiceConfig config) {
        SegmentOperatorResult segmentOperatorResult = null;

        int position = startingCursorPosition.getPosition();

        // The raw starting offset is compared to the ending offset without regard to the starting
        // scope. Down from offset 2 with an ending at source offset 7, this is true.
        boolean possibleEndOfSearch = false;
        if (endingCursorPosition != null && endingCursorPosition.getScope() == SegmentScopeType.SOURCE) {
            int endinng = endingCursorPosition.getPosition();
            int current = position;
            if ((config.getDirection() == Direction.DOWN && current <= endinng)
                    || (config.getDirection() == Direction.UP && current >= endinng)) {
                possibleEndOfSearch = true;
            }
        }

        // The text is searched after `FindReplaceUtil.processString`, which depends on the
        // ignore-nbsp setting; every offset below is relative to this processed text.
        String content = FindReplaceUtil.processString(extractSearchableSource(segmentHolder), config.isIgnoreNbsp());
        Matcher matcher = pattern.matcher(content);

        // A start in another scope means the source is entered from its edge: offset 0 going down,
        // the end of the text going up.
        if (startingCursorPosition.getScope() == SegmentScopeType.SOURCE) {
            position = startingCursorPosition.getPosition();
            // Going up, an offset past the end is clamped to the text length. Going down it is
            // left as is, which leads to the logged no-match case in `bidirectionalMatcherFind`.
            if (position > content.length() && config.getDirection() == Direction.UP) {
                position = content.length();
            }

        } else if (config.getDirection() == Direction.DOWN) {
            position = 0;
        } else {
            position = content.length();
        }

        MatcherFactory matcherFactory = createMatcherFactory(pattern, content, config);
        MatcherHolder matchHolder = bidirectionalMatcherFind(position, matcherFactory, config.getDirection());
        // A match, or the ending position reached without one, both give a result whose first flag
        // is true. Otherwise this returns null, and `operate` may try the other scope.
        if (matchHolder.isMatchFound()) {
            processMatchedContent(segmentHolder, matchHolder, content, endingCursorPosition, SegmentScopeType.SOURCE,
                    possibleEndOfSearch, config, result);
            segmentOperatorResult = new SegmentOperatorResult(true, false, false);

        } else if (possibleEndOfSearch) {
            result.setEndOfSearch(true);
            segmentOperatorResult = new SegmentOperatorResult(true, false, false);
        }
        // Set even when nothing was found, so the result always describes the source text last
        // searched.
        result.setSearchedContent(content);
        result.setActiveMatcher(matcher);

        return segmentOperatorResult;
    }

    private SegmentOperatorResult processTarget(DocumentSegmentHolder segmentHolder,
            SegmentCursorPosition startingCursorPosition, SegmentCursorPosition endingCursorPosition,
            FindReplaceResultExtended result, Pattern pattern, FindReplaceServiceConfig config) {
        SegmentOperatorResult segmentOperatorResult = null;

        XliffSegment segment = segmentHolder.getSegment();
        XliffTarget target = segment.getTarget();

        boolean possibleEndOfSearch = false;
        // Unlike the source case, a start outside the target counts as offset 0. Going down with
        // the ending in the target, this is always true; going up, it is true only when the ending
        // offset is 0.
        if (endingCursorPosition != null && endingCursorPosition.getScope() == SegmentScopeType.TARGET) {
            int endinng = endingCursorPosition.getPosition();
            int current = 0;
            if (startingCursorPosition.getScope() == SegmentScopeType.TARGET) {
                current = startingCursorPosition.getPosition();
            }
            if ((config.getDirection() == Direction.DOWN && current <= endinng)
                    || (config.getDirection() == Direction.UP && current >= endinng)) {
                possibleEndOfSearch = true;
            }
        }

        // A segment with no target can only end the search. The searched content and active
        // matcher are left untouched in that case.
        if (target == null) {
            if (possibleEndOfSearch) {
                result.setEndOfSearch(true);
                segmentOperatorResult = new SegmentOperatorResult(true, false, false);
            }
            return segmentOperatorResult;
        }
        String content = FindReplaceUtil.processString(target.extractTextOnly(), config.isIgnoreNbsp());

        int startPosition = 0;
        // Same start rule as for the source. Going up with a start of 50 in a 30-character target,
        // the search begins at 30.
        if (startingCursorPosition.getScope() == SegmentScopeType.TARGET) {
            startPosition = startingCursorPosition.getPosition();
            if (startPosition > content.length() && config.getDirection() == Direction.UP) {
                startPosition = content.length();
            }
        } else if (config.getDirection() == Direction.DOWN) {
            startPosition = 0;
        } else {
            startPosition = content.length();
        }

        MatcherFactory matcherFactory = createMatcherFactory(pattern, content, config);
        MatcherHolder matchHolder = bidirectionalMatcherFind(startPosition, matcherFactory, config.getDirection());
        if (matchHolder.isMatchFound()) {
            processMatchedContent(segmentHolder, matchHolder, content, endingCursorPosition, SegmentScopeType.TARGET,
                    possibleEndOfSearch, config, result);
            segmentOperatorResult = new SegmentOperatorResult(true, false, false);

        } else if (possibleEndOfSearch && endingCursorPosition != null) {
            result.setEndOfSearch(true);
            segmentOperatorResult = new SegmentOperatorResult(true, false, false);

        }
        result.setSearchedContent(content);
        // Going up with no match, this holder's matcher is null, so the active matcher is cleared.
        result.setActiveMatcher(matchHolder.getMatcher());

        return segmentOperatorResult;
    }

    /**
     * Check if the target is included in the ending region and if not, extend the region to the target
     *
     * @param endingPosition the original framed target region end
     * @param adaptedEndingPosition the adapted framed region used for searching
     */
    protected void adaptTargetEndingPosition(SegmentCursorPosition endingPosition, SegmentCursorPosition adaptedEndingPosition) {
        // An ending position in another scope becomes target offset 0, the first point a search
        // through the target can reach.
        if (endingPosition != null && endingPosition.getScope() != SegmentScopeType.TARGET) {
            adaptedEndingPosition.setScope(SegmentScopeType.TARGET);
            adaptedEndingPosition.setPosition(0);

        }
    }

    /**
     * Executes find in the given scope of the actual segment.
     *
     * @param segmentHolder the cursor that holds segment with which operator works.
     * @param startingCursorPosition the position in the index where find opration should be started.
     * @param endingCursorPosition the position in the index where find opration should be stopped.
     * @param result the result that is filled with the found match; must be a <code>FindReplaceResultExtended</code>.
     * @param pattern the pattern to search for.
     * @param config the find configuration.
     * @param scope the part of the segment (source or target) to search in.
     * @return the operator result, or <code>null</code> if nothing was found and the search did not end.
     */
    protected SegmentOperatorResult process(DocumentSegmentHolder segmentHolder, SegmentCursorPosition startingCursorPosition,
            SegmentCursorPosition endingCursorPosition, IteratableProcessorResult result,
            Pattern pattern, FindReplaceServiceConfig config, SegmentScopeType scope) {
        // The caller's result must be a `FindReplaceResultExtended`; any other type makes this
        // cast throw `ClassCastException`. Every scope other than SOURCE is searched as the
        // target.
        FindReplaceResultExtended findReplaceResult = (FindReplaceResultExtended)result;

        if (scope == SegmentScopeType.SOURCE) {
            return processSource(segmentHolder,
                    startingCursorPosition, endingCursorPosition, findReplaceResult,
                    pattern, config);

        } else {
            return processTarget(segmentHolder,
                    startingCursorPosition, endingCursorPosition, findReplaceResult,
                    pattern, config);
        }
    }
}
