// Stand-in for the maker's configuration library: FuzzyBandsDescriptorImpl.
package org.brarimex.configuration.fuzzybands;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.tm3.api.configuration.leverage.fuzzyBands.FuzzyBandDescriptor;
import org.brarimex.tm3.api.configuration.leverage.fuzzyBands.FuzzyBandsDescriptor;

/**
 * A fixed list of score bands.
 */
public class FuzzyBandsDescriptorImpl implements FuzzyBandsDescriptor {

    private final List<FuzzyBandDescriptor> _fuzzyBands;

    public FuzzyBandsDescriptorImpl(List<FuzzyBandDescriptor> fuzzyBands) {
        _fuzzyBands = new ArrayList<>(fuzzyBands);
    }

    @Override
    public List<FuzzyBandDescriptor> getFuzzyBands() {
        return _fuzzyBands;
    }
}
