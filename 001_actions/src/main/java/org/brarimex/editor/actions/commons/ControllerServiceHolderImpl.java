/*
 * Holds one reference for each of six controller services, filled and cleared from outside through
 * paired add and remove methods and read through getters. An add replaces the stored reference. A
 * remove clears it only if the given service equals the stored one, so removing a service that was
 * already replaced leaves its successor in place. The getters and the private setters are all
 * synchronized on the holder, so a reference set on one thread is visible to getters on another.
 * Any service not yet added reads as null.
 */
package org.brarimex.editor.actions.commons;

import org.brarimex.editor.actions.services.ControllerServiceHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.actions.services.sequence.SequenceRegistry;
import org.brarimex.editor.commons.services.ExceptionConverterService;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElementHolder;

public class ControllerServiceHolderImpl implements ControllerServiceHolder {

	private ExceptionConverterService _exceptionConverterService;
	private InitDialogDataCollector _initDialogDataCollector;

	private NonlinearQueue _nonlinearQueue;
	private PendingPoolService _pendingPoolService;

	private SequenceRegistry _sequenceRegistry;

	private WuiElementHolder _wuiElementHolder;

	/**
	 * Stores the service without checking what was there before; null is accepted and clears the
	 * field.
	 */
	public void addExceptionConverterService(ExceptionConverterService service) {
		setExceptionConverterService(service);
	}

	public void addInitDialogDataCollector(InitDialogDataCollector service) {
		setInitDialogDataCollector(service);
	}

	public void addNonlinearQueue(NonlinearQueue service) {
		setNonlinearQueue(service);
	}

	public void addPendingPoolService(PendingPoolService service) {
		setPendingPoolService(service);
	}

	public void addSequenceRegistry(SequenceRegistry sequenceRegistry) {
		setSequenceRegistry(sequenceRegistry);
	}

	public void addWuiElementHolder(WuiElementHolder service) {
		setWuiElementHolder(service);
	}

	@Override
	public final synchronized ExceptionConverterService getExceptionConverterService() {
		return _exceptionConverterService;
	}

	@Override
	public final synchronized InitDialogDataCollector getInitDialogDataCollector() {
		return _initDialogDataCollector;
	}

	/**
	 * Not final, unlike the other getters, so a subclass can override how the queue is returned.
	 */
	@Override
	public synchronized NonlinearQueue getNonlinearQueue() {
		return _nonlinearQueue;
	}

	@Override
	public final synchronized PendingPoolService getPendingPoolService() {
		return _pendingPoolService;
	}

	@Override
	public final synchronized SequenceRegistry getSequenceRegistry() {
		return _sequenceRegistry;
	}

	@Override
	public final synchronized WuiElementHolder getWuiElementHolder() {
		return _wuiElementHolder;
	}

	/**
	 * Calls equals on the argument, so null throws NullPointerException. Example: after add(a) and
	 * add(b), remove(a) leaves b stored when a.equals(b) is false.
	 */
	public void removeExceptionConverterService(ExceptionConverterService service) {
		if (service.equals(getExceptionConverterService())) {
			setExceptionConverterService(null);
		}
	}

	public void removeInitDialogDataCollector(InitDialogDataCollector service) {
		if (service.equals(getInitDialogDataCollector())) {
			setInitDialogDataCollector(null);
		}
	}

	public void removeNonlinearQueue(NonlinearQueue service) {
		if (service.equals(getNonlinearQueue())) {
			setNonlinearQueue(null);
		}
	}

	public void removePendingPoolService(PendingPoolService service) {
		if (service.equals(getPendingPoolService())) {
			setPendingPoolService(null);
		}
	}

	public void removeSequenceRegistry(SequenceRegistry sequenceRegistry) {
		if (sequenceRegistry.equals(getSequenceRegistry())) {
			setSequenceRegistry(null);
		}
	}

	public void removeWuiElementHolder(WuiElementHolder service) {
		if (service.equals(getWuiElementHolder())) {
			setWuiElementHolder(null);
		}
	}

	/**
	 * Private, so only the add and remove methods change the fields; synchronized on the same lock
	 * as the getters.
	 */
	private synchronized void setExceptionConverterService(ExceptionConverterService exceptionConverterService) {
		_exceptionConverterService = exceptionConverterService;
	}

	private synchronized void setInitDialogDataCollector(InitDialogDataCollector initDialogDataCollector) {
		_initDialogDataCollector = initDialogDataCollector;
	}

	private synchronized void setNonlinearQueue(NonlinearQueue nonlinerQueue) {
		_nonlinearQueue = nonlinerQueue;
	}

	private synchronized void setPendingPoolService(PendingPoolService pendingPoolService) {
		_pendingPoolService = pendingPoolService;
	}

	private synchronized void setSequenceRegistry(SequenceRegistry sequenceRegistry) {
		_sequenceRegistry = sequenceRegistry;
	}

	private synchronized void setWuiElementHolder(WuiElementHolder wuiElementHolder) {
		_wuiElementHolder = wuiElementHolder;
	}

}
