// Stand-in for the maker's tm3 transcheck library: how differences are marked in segment changes reports.
package org.brarimex.tm3.transcheck.segmentchanges;

public enum SegmentChangesDifferenceHighlightOption {
    WORD_BASED, CHARACTER_BASED
}
