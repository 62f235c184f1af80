// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TuCompareConfiguration.
package org.brarimex.tm3.api.configuration.leverage.compare;

import java.util.List;

/**
 * How equal-scored matches are ordered and which TU attributes have their own thresholds.
 */
public class TuCompareConfiguration {

    private boolean _compareByPriorityFirst;

    private List<TuAttributeCompareConfiguration> _attributesConfiguration;

    public boolean isCompareByPriorityFirst() {
        return _compareByPriorityFirst;
    }

    public void setCompareByPriorityFirst(boolean compareByPriorityFirst) {
        _compareByPriorityFirst = compareByPriorityFirst;
    }

    public List<TuAttributeCompareConfiguration> getAttributesConfiguration() {
        return _attributesConfiguration;
    }

    public void setAttributesConfiguration(List<TuAttributeCompareConfiguration> attributesConfiguration) {
        _attributesConfiguration = attributesConfiguration;
    }
}
