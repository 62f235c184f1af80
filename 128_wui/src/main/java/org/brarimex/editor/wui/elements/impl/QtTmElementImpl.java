/*
 * Holds pending added, removed and updated TM connection lists plus a clear-all flag in a
 * QtTmsContext, and turns them into a state map for the web UI. The public accessors delegate to
 * that context, which is obtained by class through provideContext. createState puts each list in
 * only when it is non-null, converting added and updated descriptors through the data handler, and
 * adds clearAll only while the flag is set. postProcessReading then nulls the lists and lowers the
 * flag.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtTmWuiDataHandler;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtTmElementImpl extends ComplexCacheableElement implements QtTmElement {

	private static final String ELEMENT_NAME = "qtTmElement";

	// TMS
	private static final String TMS_TO_ADD = "tmsToAdd";

	private static final String TMS_TO_REMOVE = "tmsToRemove";

	private static final String TMS_TO_UPDATE = "tmsToUpdate";

	private static final String CLEAR_ALL = "clearAll";

	/**
	 * Static nested holder with no link to the element; its fields start as null or false, so a
	 * fresh context gives createState an empty map.
	 */
	private static class QtTmsContext extends CacheableElementContext {

		private List<TmConnectionDescriptor> _addedTms;

		private List<String> _removedTms;

		private List<TmConnectionDescriptor> _updatedTms;

		private boolean _clearAllNeeded;

		private List<TmConnectionDescriptor> getAddedTms() {
			return _addedTms;
		}

		private List<String> getRemovedTms() {
			return _removedTms;
		}

		private List<TmConnectionDescriptor> getUpdatedTms() {
			return _updatedTms;
		}

		private boolean isClearAllNeeded() {
			return _clearAllNeeded;
		}

		private void setAddedTms(List<TmConnectionDescriptor> tms) {
			_addedTms = tms;
		}

		private void setClearAllNeeded(boolean clearAllNeeded) {
			_clearAllNeeded = clearAllNeeded;
		}

		private void setRemovedTms(List<String> removedTms) {
			_removedTms = removedTms;
		}

		private void setUpdatedTms(List<TmConnectionDescriptor> updatedTms) {
			_updatedTms = updatedTms;
		}

	}

	/**
	 * Used for added and updated descriptors only; removed entries are already strings.
	 */
	private final QtTmWuiDataHandler _tmWuiDataHandler = new QtTmWuiDataHandler();

	@Override
	public List<TmConnectionDescriptor> getAddedTms() {
		return provideRealContext().getAddedTms();
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public List<String> getRemovedTms() {
		return provideRealContext().getRemovedTms();
	}

	@Override
	public List<TmConnectionDescriptor> getUpdatedTms() {
		return provideRealContext().getUpdatedTms();
	}

	@Override
	public boolean isClearAllNeeded() {
		return provideRealContext().isClearAllNeeded();
	}

	@Override
	public void setAddedTms(List<TmConnectionDescriptor> tms) {
		provideRealContext().setAddedTms(tms);
	}

	/**
	 * Public and boolean-valued, so callers can lower the flag as well as raise it.
	 */
	@Override
	public void setClearAllNeeded(boolean clearAllNeeded) {		
		provideRealContext().setClearAllNeeded(clearAllNeeded);
	}

	@Override
	public void setRemovedTms(List<String> tms) {
		provideRealContext().setRemovedTms(tms);
	}

	@Override
	public void setUpdatedTms(List<TmConnectionDescriptor> tms) {
		provideRealContext().setUpdatedTms(tms);
	}

	private QtTmWuiDataHandler getTmWuiDataHandler() {
		return _tmWuiDataHandler;
	}

	private QtTmsContext provideRealContext() {
		return provideContext(QtTmsContext.class);
	}

	@Override
	protected CacheableElementContext createNewElementContext() {
		return new QtTmsContext();
	}

	/**
	 * Each null list leaves its key out, and an empty list is still sent. Example: with only
	 * removed ids [x] set and the flag off, the map holds just tmsToRemove=[x].
	 */
	@Override
	protected WuiState createState() {
		Map<String, Object> stateMap = new HashMap<>();

		List<TmConnectionDescriptor> tmsToAdd = getAddedTms();
		if (tmsToAdd != null) {
			stateMap.put(TMS_TO_ADD, getTmWuiDataHandler().prepareTms(tmsToAdd));
		}

		List<String> tmsToRemove = getRemovedTms();
		if (tmsToRemove != null) {
			stateMap.put(TMS_TO_REMOVE, tmsToRemove);
		}

		List<TmConnectionDescriptor> tmsToUpdate = getUpdatedTms();
		if (tmsToUpdate != null) {
			stateMap.put(TMS_TO_UPDATE, getTmWuiDataHandler().prepareTms(tmsToUpdate));
		}

		if (isClearAllNeeded()) {
			// Inside this branch the value is always true, so the key is either true or absent,
			// never false.
			stateMap.put(CLEAR_ALL, isClearAllNeeded());
		}

		return new WuiStateImpl(getElementName(), stateMap);
	}

	@Override
	protected boolean postProcessReading() {
		setAddedTms(null);
		setRemovedTms(null);
		setUpdatedTms(null);
		setClearAllNeeded(false);
		return true;
	}
}
