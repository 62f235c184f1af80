// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TuAttributeCompareConfiguration.
package org.brarimex.tm3.api.configuration.leverage.compare;

import java.util.List;

/**
 * A TU attribute whose value, when one of the listed values, makes matches of that TU count only
 * above their own fuzzy threshold.
 */
public class TuAttributeCompareConfiguration {

    private String _attributeName;

    private List<String> _attributeValues;

    private int _fuzzyThreshold;

    public String getAttributeName() {
        return _attributeName;
    }

    public void setAttributeName(String attributeName) {
        _attributeName = attributeName;
    }

    public List<String> getAttributeValues() {
        return _attributeValues;
    }

    public void setAttributeValues(List<String> attributeValues) {
        _attributeValues = attributeValues;
    }

    public int getFuzzyThreshold() {
        return _fuzzyThreshold;
    }

    public void setFuzzyThreshold(int fuzzyThreshold) {
        _fuzzyThreshold = fuzzyThreshold;
    }
}
