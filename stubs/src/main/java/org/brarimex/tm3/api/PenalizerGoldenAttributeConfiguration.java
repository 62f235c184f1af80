// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): PenalizerGoldenAttributeConfiguration.
package org.brarimex.tm3.api;

import java.util.List;

/**
 * Golden attributes: each spec carries its own penalty for a match whose TU fails it.
 */
public class PenalizerGoldenAttributeConfiguration extends PenalizerAttributeConfiguration {

    public PenalizerGoldenAttributeConfiguration(List<PenalizerAttributeSpec> specs) {
        super(specs);
    }
}
