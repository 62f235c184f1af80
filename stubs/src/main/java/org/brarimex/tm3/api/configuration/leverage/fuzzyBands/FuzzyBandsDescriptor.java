// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): FuzzyBandsDescriptor.
package org.brarimex.tm3.api.configuration.leverage.fuzzyBands;

import java.util.List;

/**
 * The score bands an analysis report counts matches in.
 */
public interface FuzzyBandsDescriptor {

    List<FuzzyBandDescriptor> getFuzzyBands();
}
