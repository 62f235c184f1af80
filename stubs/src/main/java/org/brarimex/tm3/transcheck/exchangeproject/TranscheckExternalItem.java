// Stand-in for the maker's tm3 transcheck library: the transcheck configuration carried in an
// exchanged project, kept as the XML that TransCheckConfigHelper writes.
package org.brarimex.tm3.transcheck.exchangeproject;

import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.brarimex.tm3.transcheck.TransCheckConfigHelper;

public class TranscheckExternalItem {

    private String _transCheckConfigXml;

    /** The configuration; null when there is none. */
    public TransCheckConfig getTransCheckConfig() {
        return _transCheckConfigXml == null ? null : TransCheckConfigHelper.fromXmlString(_transCheckConfigXml);
    }

    public void setTransCheckConfig(TransCheckConfig transCheckConfig) {
        _transCheckConfigXml = transCheckConfig == null ? null : TransCheckConfigHelper.toXmlString(transCheckConfig);
    }
}
