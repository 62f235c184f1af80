/*
 * Holds an error message and a stop-all-actions flag for the "errorElement" state. The setters
 * write into the per-element context, and createState copies both values into the state map.
 * postProcessReading then resets them to null and false, so the next state no longer carries them.
 * getAffectedErrorElements returns this live element, or on desktop a detached copy of its current
 * views.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.ErrorElement;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiState;

public class ErrorElementImpl extends ComplexCacheableElement implements ErrorElement {

	private static final String ELEMENT_NAME = "errorElement";
	private static final String STATE_ERROR_MESSAGE = "errorMessage";

	private class ErrorElementContext extends CacheableElementContext {

		private String _errorMessage;
		/**
		 * Starts false as a boolean field default and goes back to false after reading.
		 */
		private boolean _stopAllActions;

		private String getErrorMessage() {
			return _errorMessage;
		}

		private boolean isStopAllActions() {
			return _stopAllActions;
		}

		private void setErrorMessage(String errorMessage) {
			_errorMessage = errorMessage;
		}

		private void setStopAllActions(boolean stopAllActions) {
			_stopAllActions = stopAllActions;
		}
	}

	/**
	 * Fixed snapshot that answers both view methods from the two maps it was given, not from a
	 * live context.
	 */
	private class SimpleErrorElement implements WuiElement {

		private Map<String, Object> peakState;
		private Map<String, Object> readState;

		public SimpleErrorElement(Map<String, Object> readState, Map<String, Object> peakState) {
			this.readState = readState;
			this.peakState = peakState;
		}

		@Override
		public String getElementName() {
			return ELEMENT_NAME;
		}

		@Override
		public WuiState peekStateView() {
			return new WuiStateImpl(getElementName(), peakState);
		}

		@Override
		public WuiState readStateView() {
			return new WuiStateImpl(getElementName(), readState);
		}

	}

	@Override
	public List<WuiElement> getAffectedErrorElements(boolean desktop) {
		List<WuiElement> elements;
		// On desktop the copy is built from the peek view's map and then the read view's map. Note
		// that the constructor takes the read map first.
		if (desktop) {
			elements = new ArrayList<WuiElement>();
			WuiState peakState = peekStateView();
			WuiState readState = readStateView();
			SimpleErrorElement errorElement = new SimpleErrorElement(readState.getStateMap(), peakState.getStateMap());
			elements.add(errorElement);
		} else {
			elements = new ArrayList<WuiElement>();
			elements.add(this);
		}
		return elements;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getErrorMessage() {
		return provideRealContext().getErrorMessage();
	}

	@Override
	public boolean isStopAllActions() {
		return provideRealContext().isStopAllActions();
	}

	@Override
	public void setErrorMessage(String message) {
		provideRealContext().setErrorMessage(message);
	}

	@Override
	public void setStopAllActions(boolean stop) {
		provideRealContext().setStopAllActions(stop);
	}

	private ErrorElementContext provideRealContext() {
		return provideContext(ErrorElementContext.class);
	}

	@Override
	protected CacheableElementContext createNewElementContext() {
		return new ErrorElementContext();
	}

	@Override
	protected WuiStateImpl createState() {
		Map<String, Object> stateMap = new HashMap<String, Object>();
		ErrorElementContext realContext = provideRealContext();
		stateMap.put(STATE_ERROR_MESSAGE, realContext.getErrorMessage());
		// Both keys are always put. The message may be null, and the flag is stored as a boxed
		// Boolean.
		stateMap.put("stopAllActions", realContext.isStopAllActions());
		return new WuiStateImpl(getElementName(), stateMap);
	}

	@Override
	protected boolean postProcessReading() {
		// Returns true if either value was reset. For example, message "x" with flag false clears
		// the message and returns true, and a repeat call then returns false.
		boolean result = false;
		ErrorElementContext realContext = provideRealContext();
		if (realContext.getErrorMessage() != null) {
			realContext.setErrorMessage(null);
			result = true;
		}
		if (realContext.isStopAllActions()) {
			realContext.setStopAllActions(false);
			result = true;
		}
		return result;
	}
}
