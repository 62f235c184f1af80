// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): PenalizerPenalizableAttributeConfiguration.
package org.brarimex.tm3.api;

import java.util.List;

/**
 * Penalizable attributes: one penalty for a match whose TU fails any of the specs.
 */
public class PenalizerPenalizableAttributeConfiguration extends PenalizerAttributeConfiguration {

    private final int _penalty;

    public PenalizerPenalizableAttributeConfiguration(List<PenalizerAttributeSpec> specs, int penalty) {
        super(specs);
        _penalty = penalty;
    }

    public int getPenalty() {
        return _penalty;
    }
}
