/*
 * Immutable pair of a component and whether its load succeeded, used as the value recorded per
 * component by the loading monitor; equality and hash cover both fields.
 */
package org.brarimex.editor.workbench.loading.impl;

import org.brarimex.editor.workbench.services.LoadingMonitorComponent;

public class ComponentHolder {

    private final LoadingMonitorComponent _component;

    private final boolean _succedded;

    public ComponentHolder(LoadingMonitorComponent component, boolean succedded) {
        _component = component;
        _succedded = succedded;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        ComponentHolder other = (ComponentHolder) obj;

        // Compared by reference, so two holders match only for the very same component instance.
        if (_component != other._component) {
            return false;
        }

        if (_succedded != other._succedded) {
            return false;
        }

        return true;
    }

    public LoadingMonitorComponent getComponent() {
        return _component;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + ((_component == null) ? 0 : _component.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses; for example a component hashing to 5
        // with success true gives 31 * (31 + 5) + 1231 = 2347.
        result = (prime * result) + (_succedded ? 1231 : 1237);
        return result;
    }

    public boolean isSuccedded() {
        return _succedded;
    }
}
