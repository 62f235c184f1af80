/*
 * Holds pending glossary changes and turns them into a named state map. The accessors read and
 * write a QtGlossariesContext fetched through provideContext. createState sends whichever of the
 * added, removed and updated glossary lists are set, plus a clear-all flag. postProcessReading
 * then resets all four, so each change is sent once.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtGlossaryWuiDataHandler;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtGlossaryElementImpl extends ComplexCacheableElement implements QtGlossaryElement {

	/**
	 * Keys of the state map built by createState. Changing one changes the key that is sent.
	 */
	private static final String					ELEMENT_NAME		= "qtGlossaryElement";
	private static final String					GLOSSARIES_TO_ADD	= "glossariesToAdd";
	private static final String					GLOSSARIES_TO_REMOVE = "glossariesToRemove";
	private static final String					GLOSSARIES_TO_UPDATE = "glossariesToUpdate";
	private static final String					CLEAR_ALL			= "clearAll";

	/**
	 * Converts GlossaryConnectionDescriptor lists for both the added and the updated entries.
	 */
	private final QtGlossaryWuiDataHandler		_glossaryWuiDataHandler;

	public QtGlossaryElementImpl() {
		_glossaryWuiDataHandler = new QtGlossaryWuiDataHandler();
	}

	@Override
	public List<GlossaryConnectionDescriptor> getAddedGlossaries() {
		return provideRealContext().getAddedGlossaries();
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public List<String> getRemovedGlossaries() {
		return provideRealContext().getRemovedGlossaries();
	}

	@Override
	public List<GlossaryConnectionDescriptor> getUpdatedGlossaries() {
		return provideRealContext().getUpdatedGlossaries();
	}

	@Override
	public boolean isClearAllNeeded() {
		return provideRealContext().isClearAllNeeded();
	}

	@Override
	public void setAddedGlossaries(final List<GlossaryConnectionDescriptor> glossaries) {
		provideRealContext().setAddedGlossaries(glossaries);
	}

	@Override
	public void setClearAllNeeded(final boolean clearAllNeeded) {
		provideRealContext().setClearAllNeeded(clearAllNeeded);
	}

	@Override
	public void setRemovedGlossaries(final List<String> glossaries) {
		provideRealContext().setRemovedGlossaries(glossaries);
	}

	@Override
	public void setUpdatedGlossaries(final List<GlossaryConnectionDescriptor> glossaries) {
		provideRealContext().setUpdatedGlossaries(glossaries);
	}

	private QtGlossaryWuiDataHandler getGlossaryWuiDataHandler() {
		return _glossaryWuiDataHandler;
	}

	private QtGlossariesContext provideRealContext() {
		return provideContext(QtGlossariesContext.class);
	}

	@Override
	protected CacheableElementContext createNewElementContext() {
		return new QtGlossariesContext();
	}

	/**
	 * Example: with one glossary added, one string removed and no clear-all, the map holds only
	 * glossariesToAdd and glossariesToRemove. Removed entries are sent as plain strings without
	 * conversion.
	 */
	@Override
	protected WuiState createState() {
		final Map<String, Object> stateMap = new HashMap<String, Object>();

		List<GlossaryConnectionDescriptor> glossariesToAdd = getAddedGlossaries();
		// Null means no pending change and leaves the key out. An empty list is still sent.
		if (glossariesToAdd != null) {
			stateMap.put(GLOSSARIES_TO_ADD, getGlossaryWuiDataHandler().prepareGlossaries(glossariesToAdd));
		}

		List<String> glossariesToRemove = getRemovedGlossaries();
		if (glossariesToRemove != null) {
			stateMap.put(GLOSSARIES_TO_REMOVE, glossariesToRemove);
		}

		List<GlossaryConnectionDescriptor> glossariesToUpdate = getUpdatedGlossaries();
		if (glossariesToUpdate != null) {
			stateMap.put(GLOSSARIES_TO_UPDATE, getGlossaryWuiDataHandler().prepareGlossaries(glossariesToUpdate));
		}

		// Inside this branch the flag is true, so clearAll is only ever put as true.
		if (isClearAllNeeded()) {
			stateMap.put(CLEAR_ALL, isClearAllNeeded());
		}

		return new WuiStateImpl(getElementName(), stateMap);
	}

	/**
	 * Runs after the state is read. Resetting the lists to null and the flag to false keeps the
	 * next createState from repeating them. Returns true in every case.
	 */
	@Override
	protected boolean postProcessReading() {
		setAddedGlossaries(null);
		setRemovedGlossaries(null);
		setUpdatedGlossaries(null);
		setClearAllNeeded(false);

		return true;
	}

	/**
	 * Static holder whose private accessors are reached only from the enclosing element. It does
	 * no checks, so null lists are stored as given and mean no pending change.
	 */
	private static class QtGlossariesContext extends CacheableElementContext {

		private List<GlossaryConnectionDescriptor>	_addedGlossaries;
		private List<String>						_removedGlossaries;
		private List<GlossaryConnectionDescriptor>	_updatedGlossaries;
		private boolean								_clearAllNeeded;

		private List<GlossaryConnectionDescriptor> getAddedGlossaries() {
			return _addedGlossaries;
		}

		private List<String> getRemovedGlossaries() {
			return _removedGlossaries;
		}

		private List<GlossaryConnectionDescriptor> getUpdatedGlossaries() {
			return _updatedGlossaries;
		}

		private boolean isClearAllNeeded() {
			return _clearAllNeeded;
		}

		private void setAddedGlossaries(final List<GlossaryConnectionDescriptor> glossaries) {
			_addedGlossaries = glossaries;
		}

		private void setClearAllNeeded(final boolean clearAllNeeded) {
			_clearAllNeeded = clearAllNeeded;
		}

		private void setRemovedGlossaries(final List<String> removedGlossaries) {
			_removedGlossaries = removedGlossaries;
		}

		private void setUpdatedGlossaries(final List<GlossaryConnectionDescriptor> updatedGlossaries) {
			_updatedGlossaries = updatedGlossaries;
		}
	}

}
