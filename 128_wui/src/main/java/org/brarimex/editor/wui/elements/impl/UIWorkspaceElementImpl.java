/*
 * Collects workspace UI settings (TM lookup flags, captive-mode values, whitespace visibility,
 * per-component layout configurations, editor layout and find/replace position) into a context
 * object and turns them into a named state map. Every public getter and setter goes through
 * provideRealContext, so all of them act on the context the base class provides. createState
 * copies each non-empty map into a new map under a fixed key, and postProcessReading then empties
 * those maps. The whitespace flag and editor layout are not reset, so they appear again in every
 * later state.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.items.EditorLayoutViewType;
import org.brarimex.editor.preferences.services.items.FindReplacePosition;
import org.brarimex.editor.preferences.services.items.LayoutComponentData;
import org.brarimex.editor.preferences.services.items.TmLookupOptions;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.UIWorkspaceElement;
import org.brarimex.editor.wui.services.WuiState;

public class UIWorkspaceElementImpl extends ComplexCacheableElement implements UIWorkspaceElement {

	/**
	 * Keys inside the captive-mode map; setUsername stores its argument under USER_ID.
	 */
	private static final String CAPTIVE_ENABLED = "enabled";

	private static final String CAPTIVE_MODE = "captiveMode";

	private static final String ELEMENT_NAME = "uiWorkspaceElement";

	private static final String SHOW_WHITESPACE = "showWhiteSpace";

	private static final String SUBMISSION_ID = "submissionId";

	private static final String USER_ID = "userId";

	/**
	 * Top-level keys of the state map built by createState, next to CAPTIVE_MODE and
	 * SHOW_WHITESPACE.
	 */
	protected static final String EDITOR_LAYOUT_VIEW = "editorLayout";

	protected static final String LAYOUT_CONFIGURATIONS = "layoutConfigurations";

	protected static final String TM_LOOKUP_OPTIONS = "tmLookupOptions";

	protected static final String FIND_REPLACE_POSITION = "findReplacePosition";

	/**
	 * The maps are final and their getters return the live instances, so writes from the outer
	 * class and the clearing in postProcessReading act directly on this context's data.
	 */
	protected class UIWorkspaceElementContext extends CacheableElementContext {

		/**
		 * Keys of the TM lookup options map, all written together by setTmLookupOptions.
		 */
		public static final String AUTO_LEVERAGE = "autoLeverage";

		public static final String CASE_SENSITIVE = "caseSensitive";

		public static final String DIFF_HIGHLIGHT = "diffHighlight";

		public static final String EXACT_MATCH = "exactMatch";

		public static final String PRIVATE_TUS = "includePrivateTUs";

		/**
		 * Keys of the find/replace position map.
		 */
		public static final String X = "x";

		public static final String Y = "y";

		private final Map<String, Object> _captiveModeMap;

		private EditorLayoutViewType _editorLayout;

		private final Map<String, String> _layoutConfigurations;

		private boolean _showWhiteSpace;

		private final Map<String, Boolean> _tmLookupOptions = new HashMap<>();

		private final Map<String, Integer> _findReplacePosition;

		public UIWorkspaceElementContext() {
			super();
			_captiveModeMap = new HashMap<>();
			_layoutConfigurations = new HashMap<>();
			_findReplacePosition = new HashMap<>();
		}

		/**
		 * Entries are keyed by component name, so a repeated name keeps the last configuration.
		 * Entries from earlier calls remain until postProcessReading clears them, so repeated
		 * calls merge rather than replace.
		 */
		public void addLayoutConfigurations(List<LayoutComponentData> layoutConfigurations) {
			layoutConfigurations.forEach(layoutComponentData -> _layoutConfigurations
					.put(layoutComponentData.getComponentName(), layoutComponentData.getConfiguration()));
		}

		/**
		 * setCaptiveEnabled, setSubmissionId and setUsername write into this map through the outer
		 * class.
		 */
		public Map<String, Object> getCaptiveModeMap() {
			return _captiveModeMap;
		}

		public EditorLayoutViewType getEditorLayout() {
			return _editorLayout;
		}

		public Map<String, Integer> getFindReplacePosition() {
			return _findReplacePosition;
		}

		public Map<String, String> getLayoutConfigurations() {
			return _layoutConfigurations;
		}

		public Map<String, Boolean> getTmLookupOptions() {
			return _tmLookupOptions;
		}

		public boolean isShowWhiteSpace() {
			return _showWhiteSpace;
		}

		public void setEditorLayout(EditorLayoutViewType editorLayout) {
			_editorLayout = editorLayout;
		}

		/**
		 * Each call overwrites both coordinates, e.g. a position with x 120 and y 40 leaves the
		 * map as {x=120, y=40}.
		 */
		public void setFindReplacePosition(FindReplacePosition findReplacePosition) {
			_findReplacePosition.put(X, findReplacePosition.getX());
			_findReplacePosition.put(Y, findReplacePosition.getY());
		}

		public void setShowWhiteSpace(boolean showWhitespace) {
			_showWhiteSpace = showWhitespace;
		}

		/**
		 * All five flags are written on every call, so after one call the map has five entries and
		 * createState includes it.
		 */
		public void setTmLookupOptions(TmLookupOptions tmLookupOptions) {
			_tmLookupOptions.put(CASE_SENSITIVE, tmLookupOptions.isCaseSensitive());
			_tmLookupOptions.put(EXACT_MATCH, tmLookupOptions.isExactMatch());
			_tmLookupOptions.put(AUTO_LEVERAGE, tmLookupOptions.isAutoLeverage());
			_tmLookupOptions.put(DIFF_HIGHLIGHT, tmLookupOptions.isDiffHighlight());
			_tmLookupOptions.put(PRIVATE_TUS, tmLookupOptions.isIncludePrivateTUs());
		}
	}

	@Override
	public Map<String, Object> getCaptiveModeData() {
		return provideRealContext().getCaptiveModeMap();
	}

	@Override
	public EditorLayoutViewType getEditorLayout() {
		return provideRealContext().getEditorLayout();
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public Map<String, Integer> getFindReplacePosition() {
		return provideRealContext().getFindReplacePosition();
	}

	@Override
	public Map<String, String> getLayoutConfigurations() {
		return provideRealContext().getLayoutConfigurations();
	}

	@Override
	public Map<String, Boolean> getTmLookupOptions() {
		return provideRealContext().getTmLookupOptions();
	}

	@Override
	public boolean isShowWhitespace() {
		return provideRealContext().isShowWhiteSpace();
	}

	@Override
	public void setCaptiveEnabled(boolean captiveEnabled) {
		// The captive-mode map is filled one value at a time by this setter, setSubmissionId and
		// setUsername, so it may hold any subset of the three keys.
		provideRealContext().getCaptiveModeMap().put(CAPTIVE_ENABLED, captiveEnabled);
	}

	@Override
	public void setEditorLayout(EditorLayoutViewType editorLayout) {
		provideRealContext().setEditorLayout(editorLayout);
	}

	@Override
	public void setFindReplacePosition(FindReplacePosition findReplacePosition) {
		provideRealContext().setFindReplacePosition(findReplacePosition);
	}

	@Override
	public void setLayoutConfigurations(List<LayoutComponentData> layoutConfigurations) {
		// Adds to existing entries instead of replacing them.
		provideRealContext().addLayoutConfigurations(layoutConfigurations);
	}

	@Override
	public void setShowWhitespace(boolean showWhitespace) {
		provideRealContext().setShowWhiteSpace(showWhitespace);
	}

	@Override
	public void setSubmissionId(String submissionId) {
		provideRealContext().getCaptiveModeMap().put(SUBMISSION_ID, submissionId);
	}

	@Override
	public void setTmLookupOptions(TmLookupOptions tmLookupOptions) {
		provideRealContext().setTmLookupOptions(tmLookupOptions);
	}

	@Override
	public void setUsername(String username) {
		provideRealContext().getCaptiveModeMap().put(USER_ID, username);
	}

	/**
	 * Asks the base class for the context of this element's inner context type.
	 */
	private UIWorkspaceElementContext provideRealContext() {
		return provideContext(UIWorkspaceElementContext.class);
	}

	@Override
	protected CacheableElementContext createNewElementContext() {
		return new UIWorkspaceElementContext();
	}

	@Override
	protected WuiState createState() {
		// Each map is copied into a new HashMap before being stored, so clearing the context maps
		// in postProcessReading leaves the returned state intact. Empty maps and a null editor
		// layout are left out, while showWhiteSpace is always written. For example, if only
		// setShowWhitespace(true) was called, the state holds just {showWhiteSpace=true}.
		Map<String, Object> stateMap = new HashMap<>();

		Map<String, Boolean> tmLookupOptions = getTmLookupOptions();
		if (!tmLookupOptions.isEmpty()) {
			Map<String, Object> tmLookupOptionsMap = new HashMap<>();
			tmLookupOptionsMap.putAll(tmLookupOptions);
			stateMap.put(TM_LOOKUP_OPTIONS, tmLookupOptionsMap);
		}

		Map<String, Object> captiveModeData = this.getCaptiveModeData();
		if (!captiveModeData.isEmpty()) {
			Map<String, Object> captiveModeMap = new HashMap<>();
			captiveModeMap.putAll(captiveModeData);
			stateMap.put(CAPTIVE_MODE, captiveModeMap);
		}

		stateMap.put(SHOW_WHITESPACE, isShowWhitespace());

		Map<String, String> layoutConfigurations = getLayoutConfigurations();
		if (!layoutConfigurations.isEmpty()) {
			Map<String, String> layoutConfigMap = new HashMap<>();
			layoutConfigMap.putAll(layoutConfigurations);
			stateMap.put(LAYOUT_CONFIGURATIONS, layoutConfigMap);
		}

		EditorLayoutViewType editorLayout = getEditorLayout();
		if (editorLayout != null) {
			// The layout is stored by its name string, not as the enum value.
			stateMap.put(EDITOR_LAYOUT_VIEW, editorLayout.getName());
		}

		Map<String, Integer> findReplacePosition = getFindReplacePosition();
		if (!findReplacePosition.isEmpty()) {
			Map<String, Object> findReplacePositionMap = new HashMap<>();
			findReplacePositionMap.putAll(findReplacePosition);
			stateMap.put(FIND_REPLACE_POSITION, findReplacePositionMap);
		}

		// The state is labelled with ELEMENT_NAME, the same value getElementName returns.
		return new WuiStateImpl(this.getElementName(), stateMap);
	}

	// Clears the collected context data once the state has been read.
	@Override
	protected boolean postProcessReading() {
		// Only the four maps are emptied; showWhiteSpace and the editor layout keep their values
		// for the next createState.
		Map<String, Boolean> tmLookupOptions = getTmLookupOptions();
		if (!tmLookupOptions.isEmpty()) {
			tmLookupOptions.clear();
		}

		Map<String, Object> captiveModeData = getCaptiveModeData();
		if (!captiveModeData.isEmpty()) {
			captiveModeData.clear();
		}

		Map<String, String> layoutConfigurations = getLayoutConfigurations();
		if (!layoutConfigurations.isEmpty()) {
			layoutConfigurations.clear();
		}

		Map<String, Integer> findReplacePosition = getFindReplacePosition();
		if (!findReplacePosition.isEmpty()) {
			findReplacePosition.clear();
		}

		// The result is always true.
		return true;
	}
}
