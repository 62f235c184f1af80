// Stand-in for the maker's configuration library: FuzzyBandDescriptorImpl.
package org.brarimex.configuration.fuzzybands;

import org.brarimex.tm3.api.configuration.leverage.fuzzyBands.FuzzyBandDescriptor;

/**
 * A score band as a bean, so that reports can store and restore it property by property.
 */
public class FuzzyBandDescriptorImpl implements FuzzyBandDescriptor {

    private String _name;

    private int _min;

    private int _max;

    public FuzzyBandDescriptorImpl(String name, int min, int max) {
        _name = name;
        _min = min;
        _max = max;
    }

    @Override
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    @Override
    public int getMin() {
        return _min;
    }

    public void setMin(int min) {
        _min = min;
    }

    @Override
    public int getMax() {
        return _max;
    }

    public void setMax(int max) {
        _max = max;
    }
}
