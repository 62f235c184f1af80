// Stand-in for the maker's tm3 XLIFF tools library: how a file is split.
package org.brarimex.tm3.xliff.tools.splitter;

public enum SplitMethod {
    /** Each part holds at most the configured number of segments. */
    SPLIT_BY_SEGMENTS,
    /** Each part holds at most the configured number of source words. */
    SPLIT_BY_WORDS,
    /** The file is split into the configured number of parts. */
    SPLIT_TO_PARTS
}
