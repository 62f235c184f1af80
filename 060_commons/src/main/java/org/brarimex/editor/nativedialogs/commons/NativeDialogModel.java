/*
 * Wraps the map returned by executeAction; notifyRegularEnd casts it to Map<String, Object> and
 * adds keys, so it must be mutable.
 */
package org.brarimex.editor.nativedialogs.commons;

import java.util.Map;

public class NativeDialogModel {

    private Map<?, ?> _model;

    public NativeDialogModel(Map<?, ?> model) {
        setModel(model);
    }

    public Map<?, ?> getModel() {
        return _model;
    }

    public void setModel(Map<?, ?> model) {
        _model = model;
    }
}
