/*
 * Describes the home perspective, whose state map holds only the common properties and native
 * dialog content filled in by the base class helpers; postProcessReading runs both matching steps
 * and returns true if either reported a change.
 */
package org.brarimex.editor.wui.elements.perspective.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.perspective.HomePerspective;
import org.brarimex.editor.wui.services.WuiState;

public class HomePerspectiveImpl extends AbstractPerspective implements HomePerspective {

	public HomePerspectiveImpl(String windowId, String perspectiveName) {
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

		// |= evaluates both sides, so the second step runs even when the first returns true.
		result |= postProcessCommonProperties();
		result |= postProcessNativeDialogContent();

		return result;
	}

}
