/*
 * Resolves WUI elements by class through a WuiElementProvider that addWuiElementProvider sets and
 * removeWuiElementProvider clears. createSubElement, removeSubElement and setActiveSubElement all
 * go through iterate, which checks the class collection, resolves each class with getElement,
 * requires the result to be a WuiMultiElement and hands it to a MultiExecutor that performs the
 * one sub-element call with the captured id. Reads and writes of the provider are synchronized so
 * a provider swap is seen by other threads.
 */
package org.brarimex.editor.wui.services.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.wui.services.WuiElementProvider;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiMultiElement;
import org.brarimex.editor.wui.services.WuiSubElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WuiElementHolderImpl implements WuiElementHolder {

	/**
	 * One action applied to each resolved multi-element; the anonymous subclasses capture the
	 * sub-element id.
	 */
	private static abstract class MultiExecutor {
		protected abstract void execute(WuiMultiElement<?> multiElement);
	}

	private static final Logger LOG = LoggerFactory.getLogger(WuiElementHolderImpl.class);

	private static final String NOT_WUI_MULTI_ELEMENT_SUBCLASS = "multiElement must be a subclass of a WuiMultiElement";
	private static final String NULL_MULTI_ELEMENTS = "Null multiElements";
	private static final String NULL_PARAM = "Null parameter";

	private WuiElementProvider _elementProvider;

	@Override
	public void createSubElement(final String id, Collection<Class<? extends WuiMultiElement<? extends WuiSubElement>>> multiElements)
			throws WuiException {
		iterate(multiElements, new MultiExecutor() {

			@Override
			protected void execute(WuiMultiElement<?> multiElement) {
				multiElement.createSubElement(id);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends WuiElement> T getElement(Class<T> wuiClass) throws WuiException {
		try {
			// IllegalArgumentException from the provider is logged and rethrown wrapped in a
			// WuiException.
			return (T) getWuiElementProvider().getService(wuiClass);
		} catch (IllegalArgumentException e) {
			LOG.error(e.getMessage(), e);
			throw new WuiException(e);
		}
	}

	@Override
	public List<WuiElement> getElements(Collection<Class<? extends WuiElement>> wuiClasses) throws WuiException {
		if (wuiClasses == null) {
			throw new WuiException(NULL_PARAM, false);
		}

		List<WuiElement> elements = new ArrayList<WuiElement>(wuiClasses.size());

		// Classes the provider resolves to null are skipped, so the result can be shorter than the
		// input collection.
		for (Class<? extends WuiElement> clazz : wuiClasses) {

			WuiElement el = null;

			try {
				el = getWuiElementProvider().getService(clazz);
			} catch (IllegalArgumentException e) {
				LOG.error(e.getMessage(), e);
				throw new WuiException(e);
			}
			if (el != null) {
				elements.add(el);
			}
		}

		return elements;
	}

	@Override
	public void removeSubElement(final String id, Collection<Class<? extends WuiMultiElement<? extends WuiSubElement>>> multiElements) {
		iterate(multiElements, new MultiExecutor() {

			@Override
			protected void execute(WuiMultiElement<?> multiElement) {
				multiElement.removeSubElement(id);
			}
		});
	}

	@Override
	public void setActiveSubElement(final String id, Collection<Class<? extends WuiMultiElement<? extends WuiSubElement>>> multiElements)
			throws WuiException {
		iterate(multiElements, new MultiExecutor() {

			@Override
			protected void execute(WuiMultiElement<?> multiElement) {
				multiElement.setActiveSubElement(id);
			}
		});
	}

	private void checkMultiElements(Collection<Class<? extends WuiMultiElement<? extends WuiSubElement>>> multiElements)
			throws WuiException {
		if (multiElements == null) {
			throw new WuiException(NULL_MULTI_ELEMENTS);
		}
	}

	private synchronized WuiElementProvider getWuiElementProvider() {
		return _elementProvider;
	}

	private void iterate(Collection<Class<? extends WuiMultiElement<? extends WuiSubElement>>> multiElements,
			MultiExecutor executor) throws WuiException {
		// A null collection throws before any element is touched.
		checkMultiElements(multiElements);

		// Work stops at the first class that is not a multi-element; multi-elements handled before
		// it keep their changes.
		for (Class<? extends WuiElement> clazz : multiElements) {
			WuiElement element = getElement(clazz);
			// A null result also fails instanceof, so a class the provider cannot resolve throws
			// here.
			if (!(element instanceof WuiMultiElement<?>)) {
				throw new WuiException(NOT_WUI_MULTI_ELEMENT_SUBCLASS);
			}

			executor.execute((WuiMultiElement<?>) element);
		}
	}

	private synchronized void setWuiElementProvider(WuiElementProvider elementProvider) {
		this._elementProvider = elementProvider;
	}

	/**
	 * Replaces any provider set before.
	 */
	protected void addWuiElementProvider(WuiElementProvider provider) {
		setWuiElementProvider(provider);
	}

	protected void removeWuiElementProvider(WuiElementProvider provider) {
		// Clears the field only when the provider being removed is the current one, so removing an
		// older provider leaves a newer one in place.
		if (provider.equals(getWuiElementProvider())) {
			setWuiElementProvider(null);
		}
	}

}
