/*
 * Carries an element name, its state map and an optional JavaScript dispatcher type to the UI
 * layer. The map is stored as given, without copying, and setJsWuiFunction can replace the
 * dispatcher type afterwards.
 */
package org.brarimex.editor.wui.commons.elements;

import java.util.Map;

import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.wui.services.WuiState;

public class WuiStateImpl implements WuiState {

	private String _elementName;
	private JsDispatcherType _jsDispatcherType;
	private Map<String, Object> _stateMap;

	/**
	 * Leaves the dispatcher type null until setJsWuiFunction is called.
	 */
	public WuiStateImpl(String elementName, Map<String, Object> stateMap) {

		this(elementName, stateMap, null);

	}

	public WuiStateImpl(String elementName, Map<String, Object> stateMap, JsDispatcherType jsDispatcherType) {

		super();
		_elementName = elementName;
		_stateMap = stateMap;
		_jsDispatcherType = jsDispatcherType;
	}

	public String getElementName() {

		return _elementName;
	}

	public JsDispatcherType getJsDispatcherType() {

		return _jsDispatcherType;
	}

	@Override
	public Map<String, Object> getStateMap() {

		return _stateMap;
	}

	public void setJsWuiFunction(JsDispatcherType jsDispatcherType) {

		_jsDispatcherType = jsDispatcherType;
	}
}
