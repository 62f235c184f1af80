// Stand-in for the maker's tm3 penalizer library: the penalizer settings carried in an exchanged
// project.
package org.brarimex.tm3.penalizer.exchangeproject;

import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;

public class PenalizerExternalItem {

    private PenalizerConfiguration _penalizerConfiguration;
    private String _penalizableProjectAttributeValue;

    public PenalizerConfiguration getPenalizerConfiguration() {
        return _penalizerConfiguration;
    }

    public void setPenalizerConfiguration(PenalizerConfiguration penalizerConfiguration) {
        _penalizerConfiguration = penalizerConfiguration;
    }

    public String getPenalizableProjectAttributeValue() {
        return _penalizableProjectAttributeValue;
    }

    public void setPenalizableProjectAttributeValue(String penalizableProjectAttributeValue) {
        _penalizableProjectAttributeValue = penalizableProjectAttributeValue;
    }
}
