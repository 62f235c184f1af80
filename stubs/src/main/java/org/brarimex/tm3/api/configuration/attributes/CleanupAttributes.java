// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): CleanupAttributes.
package org.brarimex.tm3.api.configuration.attributes;

import java.util.List;
import java.util.Map;

/**
 * The attributes written with every TU on clean-up: fixed name/value pairs and the names of segment
 * (TXLF) attributes whose values are copied.
 */
public class CleanupAttributes {

    private Map<String, String> _hardCodedQueryAttributes;

    private List<String> _txlfQueryAttributes;

    private TxlfAttributes _txlfAttributes;

    public Map<String, String> getHardCodedQueryAttributes() {
        return _hardCodedQueryAttributes;
    }

    public void setHardCodedQueryAttributes(Map<String, String> hardCodedQueryAttributes) {
        _hardCodedQueryAttributes = hardCodedQueryAttributes;
    }

    public List<String> getTxlfQueryAttributes() {
        return _txlfQueryAttributes;
    }

    public void setTxlfQueryAttributes(List<String> txlfQueryAttributes) {
        _txlfQueryAttributes = txlfQueryAttributes;
    }

    public TxlfAttributes getTxlfAttributes() {
        return _txlfAttributes;
    }

    public void setTxlfAttributes(TxlfAttributes txlfAttributes) {
        _txlfAttributes = txlfAttributes;
    }
}
