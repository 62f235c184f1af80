/*
 * Keeps the cache of CacheableElement outside the instance, in a CacheableElementContext stored in
 * the current TemporaryContext under the element's runtime class. Every cache accessor goes
 * through provideContext, which creates that context on first use, so all instances of one class
 * share a single cached state and flag pair within the same temporary context.
 */
package org.brarimex.editor.wui.commons.elements;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.wui.services.WuiState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComplexCacheableElement extends CacheableElement {

	private static final Logger LOG = LoggerFactory.getLogger(ComplexCacheableElement.class);

	protected abstract CacheableElementContext createNewElementContext();

	@Override
	protected final WuiState getCachedState() {

		return provideContext().getCachedState();
	}

	@Override
	protected final boolean isValidPeak() {

		return provideContext().isValidPeak();
	}

	@Override
	protected final boolean isValidRead() {

		return provideContext().isValidRead();
	}

	/**
	 * If the slot is empty or holds some other kind of object, a fresh context from
	 * createNewElementContext replaces it, so cached state and flags start again from null and
	 * false.
	 */
	protected final CacheableElementContext provideContext() {

		TemporaryContext context = ContextHolder.getContext().getTemporaryContext();

		Object elementContext = context.getItem(getClass());

		if (!(elementContext instanceof CacheableElementContext)) {

			elementContext = createNewElementContext();
			context.setItem(getClass(), elementContext);
		}

		return (CacheableElementContext) elementContext;
	}

	/**
	 * A context of the wrong subtype is logged and yields null rather than an exception, so
	 * callers must handle null.
	 */
	protected final <T extends CacheableElementContext> T provideContext(Class<T> clazz) {

		CacheableElementContext result = provideContext();

		if (clazz.isInstance(result)) {
			return clazz.cast(result);
		}

		LOG.error("Mismached context class, requested {}, but was {}", clazz.getName(), result.getClass().getName());
		return null;
	}

	@Override
	protected final void setCachedState(WuiState cachedState) {

		provideContext().setCachedState(cachedState);
	}

	@Override
	protected final void setValidPeak(boolean validPeak) {

		provideContext().setValidPeak(validPeak);
	}

	@Override
	protected final void setValidRead(boolean validRead) {

		provideContext().setValidRead(validRead);
	}
}
