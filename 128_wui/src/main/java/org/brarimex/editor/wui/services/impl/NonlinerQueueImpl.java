/*
 * Keeps a per-context queue of WuiStateSnapshot elements, each of which may wait for another
 * element's id given by getDependency. Adding an element gives it an id, marks it satisfied when
 * it has no dependency, and appends it; executedElement then marks waiting elements satisfied, and
 * getAvailableElements removes and returns the satisfied ones (or all of them) in the order they
 * were added. The queue, id counter and tracked ids live in one ContextData stored in the
 * temporary context and created on first use, so each context sees its own queue.
 */
package org.brarimex.editor.wui.services.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiStateSnapshot;

public class NonlinerQueueImpl implements NonlinearQueue {

	private class ContextData {

		/**
		 * Last id handed out by the counter; it starts at 0, so the first generated id is 1.
		 */
		private long lastId;

		/**
		 * LinkedHashSet keeps insertion order, so elements come out in the order they were added;
		 * the synchronized wrapper still needs an explicit lock on the set while iterating.
		 */
		private Set<ElementHolder> set = Collections.synchronizedSet(new LinkedHashSet<ElementHolder>());

		/**
		 * Ids added through addTrackedElement that executedElement has not yet been called for;
		 * isWaitingNofication reads this set.
		 */
		private Set<Long> trackedNofyingElements = Collections.synchronizedSet(new HashSet<Long>());

		private ContextData() {
			lastId = 0;
		}
	}

	/**
	 * Pairs a snapshot with its satisfied flag; equals and hashCode use only the snapshot and the
	 * owning queue, so flipping the flag never changes set membership.
	 */
	private class ElementHolder {
		private WuiStateSnapshot _element;
		private boolean _satisfied;

		private ElementHolder(WuiStateSnapshot element) {
			_element = element;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ElementHolder other = (ElementHolder) obj;
			// Holders belonging to different queue instances are never equal, even for the same
			// snapshot.
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (_element == null) {
				if (other._element != null) {
					return false;
				}
			} else if (!_element.equals(other._element)) {
				return false;
			}
			return true;
		}

		public WuiStateSnapshot getElement() {
			return _element;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((_element == null) ? 0 : _element.hashCode());
			return result;
		}

		public boolean isSatisfied() {
			return _satisfied;
		}

		public void setSatisfied(boolean satisfied) {
			_satisfied = satisfied;
		}

		private NonlinerQueueImpl getOuterType() {
			return NonlinerQueueImpl.this;
		}
	}

	@Override
	public long addElement(WuiStateSnapshot element) throws WuiException {
		if (element == null) {
			throw new WuiException("Null element");
		}

		ContextData contextData = provideContextData();

		ElementHolder elementHolder = new ElementHolder(element);
		// contains compares snapshots through equals, so adding an equal snapshot a second time
		// throws.
		if (contextData.set.contains(elementHolder)) {
			throw new WuiException("Element alredy added");
		}

		return addElementInternal(elementHolder, contextData, false);
	}

	@Override
	public long addTrackedElement(WuiStateSnapshot element) throws WuiException {
		if (element == null) {
			throw new WuiException("Null element");
		}

		ContextData contextData = provideContextData();

		ElementHolder elementHolder = new ElementHolder(element);
		if (contextData.set.contains(elementHolder)) {
			throw new WuiException("Element alredy added");
		}

		return addElementInternal(elementHolder, contextData, true);
	}

	@Override
	public void executedElement(long id) {
		ContextData contextData = provideContextData();

		// Removing an id that was never tracked leaves the set unchanged.
		contextData.trackedNofyingElements.remove(id);

		// Locks the synchronized set so no add or drain can run during the iteration.
		synchronized (contextData.set) {
			Iterator<ElementHolder> it = contextData.set.iterator();
			while (it.hasNext()) {
				ElementHolder elementHolder = it.next();

				if (elementHolder.isSatisfied()) {
					continue;
				}

				// Only unsatisfied holders waiting on exactly this id are released; for example an
				// element with dependency 3 becomes available after executedElement(3). Released
				// holders stay in the set until getAvailableElements drains them.
				if (elementHolder.getElement().getDependency() == id) {
					elementHolder.setSatisfied(true);
					// we do not remove it now
				}
			}
		}
	}

	@Override
	public Collection<WuiStateSnapshot> getAvailableElements(boolean ignoreDependency) {

		ContextData contextData = provideContextData();

		List<WuiStateSnapshot> available = new ArrayList<WuiStateSnapshot>(contextData.set.size());

		synchronized (contextData.set) {
			Iterator<ElementHolder> it = contextData.set.iterator();
			while (it.hasNext()) {
				ElementHolder elementHolder = it.next();

				// With ignoreDependency true every element is drained, including ones still
				// waiting.
				if (ignoreDependency || elementHolder.isSatisfied()) {
					// return it and remove it from queue
					available.add(elementHolder.getElement());
					// iterator supports this
					it.remove();
				}
			}
		}

		return available;
	}

	@Override
	public long getNextId() {
		ContextData contextData = provideContextData();
		return getNextIdInternal(contextData);
	}

	@Override
	public boolean isWaitingNofication(long id) {
		return provideContextData().trackedNofyingElements.contains(id);
	}

	/**
	 * Shared by both add methods; track decides whether the id also goes into the
	 * waiting-notification set.
	 */
	private long addElementInternal(ElementHolder elementHolder, ContextData contextData, boolean track) {

		WuiStateSnapshot element = elementHolder.getElement();
		long id = determineId(element, contextData);

		if (track) {
			provideContextData().trackedNofyingElements.add(id);
		}

		// A negative dependency means nothing to wait for, so an element with dependency -1 is
		// available at once, while 0 or above waits for executedElement with that id.
		elementHolder.setSatisfied(element.getDependency() < 0);

		// The holder is stored before the id is written back to the snapshot.
		contextData.set.add(elementHolder);

		// set back calculated Id to element state snapshot.
		element.setId(id);

		return id;
	}

	private long determineId(WuiStateSnapshot element, ContextData contextData) {
		long id;
		// A positive id already on the snapshot is kept; otherwise the counter is used, so with
		// lastId 4 and an id of 0 the element gets 5.
		if (element.getId() > 0) {
			id = element.getId();
		} else {
			id = getNextIdInternal(contextData);
		}
		return id;
	}

	/**
	 * Returns the next unique element ID within the given context.
	 */
	private long getNextIdInternal(ContextData contextData) {
		// Pre-increment updates the stored counter and returns the new value.
		return ++(contextData.lastId);
	}

	private ContextData provideContextData() {
		TemporaryContext temporaryContext = ContextHolder.getContext().getTemporaryContext();
		Object item = temporaryContext.getItem(NonlinerQueueImpl.class);

		// A missing item fails instanceof, so a fresh ContextData is created and stored under this
		// class as key.
		if(!(item instanceof ContextData)) {
			item = new ContextData();
			temporaryContext.setItem(NonlinerQueueImpl.class,item);
		}

		return (ContextData) item;
	}

}
