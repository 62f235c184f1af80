/*
 * Describes the term admin perspective, whose state map adds a refreshNeeded flag to the common
 * properties and native dialog content; postProcessReading clears that flag after it has been read
 * and counts the clearing as a change.
 */
package org.brarimex.editor.wui.elements.perspective.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.perspective.TermAdminPerspective;
import org.brarimex.editor.wui.services.WuiState;

public class TermAdminPerspectiveImpl extends AbstractPerspective implements TermAdminPerspective {

	private boolean _refreshNeeded;

	public TermAdminPerspectiveImpl(String windowId, String perspectiveName) {
		super(windowId, perspectiveName);
	}

	public boolean isRefreshNeeded() {
		return _refreshNeeded;
	}

	public void setRefreshNeeded(boolean refreshNeeded) {
		_refreshNeeded = refreshNeeded;
	}

	@Override
	protected WuiState createState() {
		Map<String, Object> stateMap = new HashMap<String, Object>();

		populateCommonProperties(stateMap);
		populateNativeDialogContent(stateMap);

		// refreshNeeded is written on every build, false included, so the map always carries this
		// key.
		stateMap.put("refreshNeeded", isRefreshNeeded());

		return new WuiStateImpl(getElementName(), stateMap);
	}

	protected boolean postProcessReading() {
		boolean result = false;

		// Both steps run regardless, since |= evaluates its right side even when result is already
		// true.
		result |= postProcessCommonProperties();
		result |= postProcessNativeDialogContent();

		// refreshNeeded is a one-shot flag, cleared once it has been read
		if (isRefreshNeeded()) {
			setRefreshNeeded(false);
			result |= true;
		}

		return result;
	}

}
