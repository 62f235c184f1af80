// Stand-in for the maker's tm3 transcheck library: how differences are marked in reports.
package org.brarimex.tm3.transcheck.reports;

public enum TransCheckDiffHighlightOption {
    WORD_BASED, CHARACTER_BASED
}
