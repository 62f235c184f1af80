/*
 * Describes an editor perspective as a state map of common properties, native dialog content and
 * an optional continueLoading flag. setContinueLoading calls invalidateState only when the value
 * really changes, createState copies the current fields into a new map, and postProcessReading
 * runs the shared post-processing steps, then clears the flag and reports whether anything
 * changed.
 */
package org.brarimex.editor.wui.elements.perspective.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.perspective.EditorPerspective;
import org.brarimex.editor.wui.services.WuiState;

public class EditorPerspectiveImpl extends AbstractPerspective implements EditorPerspective {

	private static final String STATE_CONTINUE_LOADING = "continueLoading";

	private boolean _continueLoading;

	public EditorPerspectiveImpl(String windowId, String perspectiveName) {
		super(windowId, perspectiveName);
	}

	public boolean isContinueLoading() {
		return isContinueLoadingInternal();
	}

	public void setContinueLoading(boolean continueLoading) {
		// Passing the value already held does nothing, so invalidateState runs only on a real
		// change.
		if (continueLoading != _continueLoading) {
			invalidateState();
			_continueLoading = continueLoading;
		}
	}

	private boolean isContinueLoadingInternal() {
		return _continueLoading;
	}

	@Override
	protected WuiState createState() {
		Map<String, Object> stateMap = new HashMap<String, Object>();

		populateCommonProperties(stateMap);
		populateNativeDialogContent(stateMap);

		// The key is added only when the flag is true, so a false flag leaves no continueLoading
		// entry in the map.
		if (isContinueLoadingInternal()) {
			stateMap.put(STATE_CONTINUE_LOADING, isContinueLoadingInternal());
		}

		return new WuiStateImpl(getElementName(), stateMap);
	}

	protected boolean postProcessReading() {
		boolean result = false;

		// The non-short-circuit |= makes both post-processing calls run even after one has already
		// reported a change.
		result |= postProcessCommonProperties();
		result |= postProcessNativeDialogContent();

		// continueLoading is a one-shot flag, cleared once it has been read
		if (isContinueLoadingInternal()) {
			_continueLoading = false;

			result = true;
		}

		return result;
	}

}
