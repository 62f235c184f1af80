/*
 * Wraps a WuiState with queue metadata: an id, the id it depends on, a notify-execution flag and
 * an optional dispatcher override. The element name and the state map are delegated to the wrapped
 * state. The one-argument constructor means no dependency and no notification.
 */
package org.brarimex.editor.wui.services;

import java.util.Map;

public class WuiStateSnapshot implements WuiState {

    //@formatter:off
    public static final long INVALID_ID = -1;
    /**
     * INVALID_ID (-1) marks a missing id or missing dependency; MINIMAL_ID is 0.
     */
    public static final long MINIMAL_ID = 0;
    //@formatter:on

    private long _dependency;

    private long _id;

    private boolean _notifyExecution;

    private JsDispatcherType _overridingJsDispatcherType;

    private WuiState _state;

    public WuiStateSnapshot(WuiState state) {

        this(state, INVALID_ID, false);
    }

    public WuiStateSnapshot(WuiState state, long dependency, boolean notifyExecution) {

        _state = state;
        _dependency = dependency;
        _notifyExecution = notifyExecution;
        // The id always starts invalid; it is assigned after construction through setId.
        _id = INVALID_ID;
    }

    public long getDependency() {

        return _dependency;
    }

    @Override
    public String getElementName() {

        return getState().getElementName();
    }

    public long getId() {

        return _id;
    }

    @Override
    public JsDispatcherType getJsDispatcherType() {

        // Example: with override BACKGROUND over a wrapped MAIN state, the result is BACKGROUND;
        // with a null override, the result is MAIN.
        return _overridingJsDispatcherType != null ? _overridingJsDispatcherType : getState().getJsDispatcherType();
    }

    @Override
    public Map<String, Object> getStateMap() {

        return getState().getStateMap();
    }

    public boolean isNotifyExecution() {

        return _notifyExecution;
    }

    public void setId(long id) {

        _id = id;
    }

    public void setOverridingJsWuiFunction(JsDispatcherType jsDispatcherType) {

        _overridingJsDispatcherType = jsDispatcherType;
    }

    private WuiState getState() {

        return _state;
    }

}
