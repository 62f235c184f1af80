package org.brarimex.editor.wui.commons.services.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiMultiElement;
import org.brarimex.editor.wui.services.WuiState;
import org.brarimex.editor.wui.services.WuiSubElement;

/**
 * This class is a base for wrapper elements that may have 0..N sub-elements.
 * <p>
 * This class can be safely used by singletons since it keeps all internal data
 * in a temporary context.
 */
abstract public class AbstractWuiMultiElement<T extends WuiSubElement>
	implements WuiMultiElement<T> {

	/**
	 * Creates a new instance of this class.
	 */
	protected AbstractWuiMultiElement() {
	}

	/**
	 * See description in the interface. May be overridden by subclasses if
	 * necessary.
	 */
	public T createSubElement(String id) throws WuiException {
		// A null or empty id is rejected before any lookup, so the map never holds such a key.
		if (StringUtils.isEmpty(id)) {
			throw new WuiException("Null or empty id", false);
		}

		// Duplicate ids are refused rather than replaced, so an existing sub-element and its state
		// are never silently lost.
		if (getSubElementsMap().containsKey(id)) {
			throw new WuiException(
					"sub-element using id[" + id + "] already exists", false);
		}

		// The sub-element is stored only after the subclass returns it, so a failing
		// createSubElementInternal leaves the map unchanged.
		T sub = createSubElementInternal(id);
		getSubElementsMap().put(id, sub);

		return sub;
	}

	/**
	 * See description in the interface.
	 */
	public T getActiveSubElement() {
		T ret = null;

		// No active id means no active element; the null check also keeps a null key out of the
		// map lookup.
		if (getActiveId() != null) {
			ret = getSubElementsMap().get(getActiveId());
		}

		return ret;
	}

	/**
	 * See description in the interface.
	 */
	public T getSubElement(String id) throws WuiException {
		return getSubElementsMap().get(id);
	}

	/**
	 * See description in the interface.
	 */
	public List<T> getSubElements() {
		// A copy is returned so callers can iterate or change the list without touching the shared
		// map; order follows the hash map, not creation order.
		return new ArrayList<>(getSubElementsMap().values());
	}

	/**
	 * See description in the interface.
	 */
	public WuiState peekStateView() {
		return createState(false);
	}

	/**
	 * See description in the interface.
	 */
	public WuiState readStateView() {
		return createState(true);
	}

	/**
	 * See description in the interface.
	 */
	public boolean removeSubElement(String id) {
		boolean removed = getSubElementsMap().remove(id) != null;
		// Removing the active sub-element also clears the active id, so getActiveSubElement never
		// resolves to a removed entry. Removing a null id is not guarded here.
		if (removed && id.equals(getActiveId())) {
			setActiveId(null);
		}
		return removed;
	}

	/**
	 * See description in the interface.
	 */
	public void setActiveSubElement(String id) throws WuiException {
		if (StringUtils.isEmpty(id)) {
			throw new WuiException("Null or empty id", false);
		}

		// Only ids already created may become active, which keeps the active id pointing at a
		// stored sub-element.
		if (!getSubElementsMap().containsKey(id)) {
			throw new WuiException("Invalid id: " + id, false);
		}

		setActiveId(id);
	}

	/**
	 * Gets the ID of the active sub-element.
	 * 
	 * @return The ID of the active element or null if there is no active
	 *         element.
	 */
	private String getActiveId() {
		return getContext().getActiveId();
	}

	/**
	 * Gets the collection of sub-elements.
	 * 
	 * @return A map between IDs and sub-elements. The map is never null.
	 */
	private Map<String, T> getSubElementsMap() {
		return getContext().getSubElementsMap();
	}

	/**
	 * Sets the ID of the active sub-element.
	 * 
	 * @param activeId
	 *            ID of the active sub-element. May be null.
	 */
	private void setActiveId(String activeId) {
		getContext().setActiveId(activeId);
	}

	/**
	 * Builds the state of this element from the state of the active
	 * sub-element.
	 * 
	 * @param read
	 *            True to read the sub-element state, false to only peek it.
	 * 
	 * @return The state, or null if there is no active sub-element.
	 */
	protected WuiStateImpl createState(boolean read) {
		WuiStateImpl state = null;
		T active = getActiveSubElement();
		// With no active sub-element the state is null, so callers of peekStateView and
		// readStateView must handle null.
		if (active != null) {
			WuiState subState;
			if (read) {
				subState = active.readStateView();
			} else {
				subState = active.peekStateView();
			}
			// The state takes this element's name but the active sub-element's state map, so the
			// wrapper reports the child's values under its own name.
			state = new WuiStateImpl(getElementName(), subState.getStateMap());
		}
		return state;
	}

	/**
	 * Specific internal method to create a sub-element. This method is called
	 * by the {@link #createSubElement(String)} to actually create the
	 * sub-element. The basic implementation simply performs the instantiation
	 * of the sub-element. The returned object is then stored by this class.
	 * 
	 * @param id
	 *            The ID of the element
	 * 
	 * @return The created sub element.
	 */
	protected abstract T createSubElementInternal(String id);

	/**
	 * Gets the context holding data of this instance. The context may not
	 * exist, in which case, it will be automatically created.
	 * 
	 * @return The context for this element. The returned object is never null.
	 */
	@SuppressWarnings("unchecked")
	protected WuiMultiElementContext<T> getContext() {
		TemporaryContext tc = ContextHolder.getContext().getTemporaryContext();
		// The key is the runtime class name, so all instances of one subclass within a temporary
		// context share the same data.
		String key = getClass().getName();
		Object item = tc.getItem(key);

		WuiMultiElementContext<T> data = null;
		// A missing entry, or one of another type stored under the same key, is replaced by a
		// fresh context rather than failing the cast.
		if (!(item instanceof WuiMultiElementContext)) {
			data = new WuiMultiElementContext<T>();
			tc.setItem(key, data);
		} else {
			data = (WuiMultiElementContext<T>) item;
		}

		return data;
	}
}
