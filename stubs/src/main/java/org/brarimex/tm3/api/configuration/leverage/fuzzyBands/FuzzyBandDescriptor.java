// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): FuzzyBandDescriptor.
package org.brarimex.tm3.api.configuration.leverage.fuzzyBands;

/**
 * One band of match scores in an analysis report, from min to max inclusive.
 */
public interface FuzzyBandDescriptor {

    String getName();

    int getMin();

    int getMax();
}
