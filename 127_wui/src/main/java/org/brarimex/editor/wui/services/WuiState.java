/*
 * Read view of an element's state: its name, its dispatcher type, and a string-keyed value map.
 */
package org.brarimex.editor.wui.services;

import java.util.Map;

public interface WuiState {

    public String getElementName();

    public JsDispatcherType getJsDispatcherType();

    public Map<String, Object> getStateMap();

}
