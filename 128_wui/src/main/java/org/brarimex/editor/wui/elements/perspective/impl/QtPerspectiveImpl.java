/*
 * Describes the Qt perspective, building its state map only from the base class's common
 * properties and native dialog content.
 */
package org.brarimex.editor.wui.elements.perspective.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.perspective.QtPerspective;
import org.brarimex.editor.wui.services.WuiState;

public class QtPerspectiveImpl extends AbstractPerspective implements QtPerspective {

	public QtPerspectiveImpl(String windowId, String perspectiveName) {
		super(windowId, perspectiveName);
	}

	@Override
	protected WuiState createState() {
		Map<String, Object> stateMap = new HashMap<String, Object>();

		populateCommonProperties(stateMap);
		populateNativeDialogContent(stateMap);

		return new WuiStateImpl(getElementName(), stateMap);
	}

	protected boolean postProcessReading() {
		boolean result = false;

		// Both steps always run because |= does not short-circuit; the result is true when at
		// least one reports a change.
		result |= postProcessCommonProperties();
		result |= postProcessNativeDialogContent();

		return result;
	}

}
