// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): LeverageAttributes.
package org.brarimex.tm3.api.configuration.attributes;

import java.util.List;
import java.util.Map;

/**
 * The attributes a TM query carries: fixed name/value pairs, the names of segment (TXLF) attributes
 * whose values are sent, names that must be empty, and the names used to rank matches by client.
 */
public class LeverageAttributes {

    private Map<String, String> _hardCodedQueryAttributes;

    private List<String> _txlfQueryAttributes;

    private List<String> _emptyQueryAttributes;

    private List<String> _clientPrioritizationAttributes;

    private boolean _newAttributesEnabled;

    private TxlfAttributes _txlfAttributes;

    private String _filename;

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

    public List<String> getEmptyQueryAttributes() {
        return _emptyQueryAttributes;
    }

    public void setEmptyQueryAttributes(List<String> emptyQueryAttributes) {
        _emptyQueryAttributes = emptyQueryAttributes;
    }

    public List<String> getClientPrioritizationAttributes() {
        return _clientPrioritizationAttributes;
    }

    public void setClientPrioritizationAttributes(List<String> clientPrioritizationAttributes) {
        _clientPrioritizationAttributes = clientPrioritizationAttributes;
    }

    public boolean isNewAttributesEnabled() {
        return _newAttributesEnabled;
    }

    public void setNewAttributesEnabled(boolean newAttributesEnabled) {
        _newAttributesEnabled = newAttributesEnabled;
    }

    public TxlfAttributes getTxlfAttributes() {
        return _txlfAttributes;
    }

    public void setTxlfAttributes(TxlfAttributes txlfAttributes) {
        _txlfAttributes = txlfAttributes;
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String filename) {
        _filename = filename;
    }
}
