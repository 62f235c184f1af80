// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmConnectionInfo.
package org.brarimex.tm3.api;

import java.util.List;

import org.brarimex.tm3.api.configuration.attributes.priority.PriorityLeverageAttribute;

/**
 * Connection info of a translation memory. A secondary TM's matches get the secondary penalty.
 */
public abstract class TmConnectionInfo extends ConnectionInfo {

    private boolean _secondary;

    private List<PriorityLeverageAttribute> _leverageAttributes;

    public boolean isSecondary() {
        return _secondary;
    }

    public void setSecondary(boolean secondary) {
        _secondary = secondary;
    }

    public List<PriorityLeverageAttribute> getLeverageAttributes() {
        return _leverageAttributes;
    }

    public void setLeverageAttributes(List<PriorityLeverageAttribute> leverageAttributes) {
        _leverageAttributes = leverageAttributes;
    }
}
