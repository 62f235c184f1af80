/*
 * Tracks a list of document ids for the tab bar and publishes it once under "tabsToClose".
 * setClosedFilesDocId stores the list in the per-element context. createState adds the list only
 * when it is non-null, and postProcessReading then resets it to null, so later states leave it out
 * until a new list is set.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.EditorTabBar;

public class EditorTabBarImpl extends ComplexCacheableElement implements EditorTabBar {

	private static final String ELEMENT_NAME = "editorTabBar";
	private static final String STATE_TABS_TO_CLOSE = "tabsToClose";

	private class EditorTabBarContext extends CacheableElementContext {

		/**
		 * Null means no ids are pending, and the constructor starts the list at null.
		 */
		private List<String> _closedDocId;

		private EditorTabBarContext() {
			setClosedDocId(null);
		}

		private List<String> getClosedDocId() {
			return _closedDocId;
		}

		private void setClosedDocId(List<String> closedDocId) {
			_closedDocId = closedDocId;
		}

	}

	@Override
	public List<String> getClosedFilesDocId() {
		return provideRealContext().getClosedDocId();
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public void setClosedFilesDocId(List<String> closedFileDocId) {
		provideRealContext().setClosedDocId(closedFileDocId);
	}

	private EditorTabBarContext provideRealContext() {
		return provideContext(EditorTabBarContext.class);
	}

	@Override
	protected CacheableElementContext createNewElementContext() {
		return new EditorTabBarContext();
	}

	@Override
	protected WuiStateImpl createState() {
		EditorTabBarContext context = provideRealContext();
		Map<String, Object> stateMap = new HashMap<>();
		// When the list is null the key is left out, so the state map is empty. An empty but
		// non-null list is still added.
		if (context.getClosedDocId() != null) {
			stateMap.put(STATE_TABS_TO_CLOSE, context.getClosedDocId());
		}
		return new WuiStateImpl(getElementName(), stateMap);
	}

	@Override
	protected boolean postProcessReading() {
		boolean modified = false;
		EditorTabBarContext context = provideRealContext();
		// Returns true only when a list was pending and has now been cleared. A second call with
		// nothing set returns false.
		if (context.getClosedDocId() != null) {
			context.setClosedDocId(null);
			modified = true;
		}

		return modified;
	}

}
