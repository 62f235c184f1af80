/*
 * Holds one reference for each of nine action services, filled and cleared from outside through
 * paired add and remove methods and read through getters. An add replaces whatever reference was
 * stored. A remove clears the field only when the passed service equals the stored one, so a late
 * remove of a replaced service leaves the newer one in place. Every field is read and written only
 * inside methods synchronized on the holder, so a getter on one thread sees the latest add or
 * remove made on another. Until a service is added, its getter returns null.
 */
package org.brarimex.editor.actions.commons;

import org.brarimex.editor.actions.services.ActionNotifier;
import org.brarimex.editor.actions.services.ActionServiceHolder;
import org.brarimex.editor.actions.services.ProcessRegistryService;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.actions.services.sequence.SequenceRegistry;
import org.brarimex.editor.commons.services.ExceptionConverterService;
import org.brarimex.editor.statistics.services.StatisticsProcessor;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElementHolder;

/**
 * Implementation of services holder.
 */
public class ActionServiceHolderImpl implements ActionServiceHolder {

	/**
	 * Each field is null until its add method runs and goes back to null after a matching remove;
	 * nothing else in the class assigns them.
	 */
	private ExceptionConverterService _exceptionConverterService;
	private InitDialogDataCollector _initDialogDataCollector;
	private NonlinearQueue _nonlinearQueue;
	private ActionNotifier _notifier;
	private PendingPoolService _pendingPoolService;
	private ProcessRegistryService _processReg;

	private SequenceRegistry _sequenceRegistry;
	
	private StatisticsProcessor _statisticsProcessor;
	
	private WuiElementHolder _wuiElementHolder;

	/**
	 * Stores the notifier without checking what was stored before; passing null here also clears
	 * the field.
	 */
	public void addActionNotifier(ActionNotifier notifier) {
		setNotifier(notifier);
	}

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

	public void addProcessRegistryService(ProcessRegistryService processReg) {
		setProcessReg(processReg);
	}

	public void addSequenceRegistry(SequenceRegistry sequenceRegistry) {
		setSequenceRegistry(sequenceRegistry);
	}

	public void addStatisticsProcessor(StatisticsProcessor statisticsProcessor) {
		setStatisticsProcessor(statisticsProcessor);
	}

	public void addWuiElementHolder(WuiElementHolder service) {
		setWuiElementHolder(service);
	}

	/**
	 * Synchronized so the read sees a value written by the synchronized private setter on another
	 * thread.
	 */
	@Override
	public final synchronized ExceptionConverterService getExceptionConverterService() {
		return _exceptionConverterService;
	}

	@Override
	public final synchronized InitDialogDataCollector getInitDialogDataCollector() {
		return _initDialogDataCollector;
	}

	/**
	 * Unlike most getters here this one is not final, so a subclass may override it; the same
	 * holds for getNotifier and getProcessReg.
	 */
	@Override
	public synchronized NonlinearQueue getNonlinearQueue() {
		return _nonlinearQueue;
	}

	@Override
	public synchronized ActionNotifier getNotifier() {
		return _notifier;
	}

	@Override
	public final synchronized PendingPoolService getPendingPoolService() {
		return _pendingPoolService;
	}

	@Override
	public synchronized ProcessRegistryService getProcessReg() {
		return _processReg;
	}

	@Override
	public final synchronized SequenceRegistry getSequenceRegistry() {
		return _sequenceRegistry;
	}

	@Override
	public final synchronized StatisticsProcessor getStatisticsProcessor() {
		return _statisticsProcessor;
	}
	
	@Override
	public final synchronized WuiElementHolder getWuiElementHolder() {
		return _wuiElementHolder;
	}

	/**
	 * Calls equals on the argument, so a null notifier throws NullPointerException. Example: after
	 * addActionNotifier(a) and then addActionNotifier(b), removeActionNotifier(a) finds b stored,
	 * and when a.equals(b) is false nothing is cleared.
	 */
	public void removeActionNotifier(ActionNotifier notifier) {
		if (notifier.equals(getNotifier())) {
			setNotifier(null);
		}
	}

	/**
	 * Follows the same compare-then-clear rule as removeActionNotifier: a service other than the
	 * stored one is ignored, and a null argument throws.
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

	public void removeProcessRegistryService(ProcessRegistryService processReg) {
		if (processReg.equals(getProcessReg())) {
			setProcessReg(null);
		}
	}

	public void removeSequenceRegistry(SequenceRegistry sequenceRegistry) {
		if (sequenceRegistry.equals(getSequenceRegistry())) {
			setSequenceRegistry(null);
		}
	}

	public void removeStatisticsProcessor(StatisticsProcessor statisticsProcessor) {
		if (statisticsProcessor.equals(getStatisticsProcessor())) {
			setStatisticsProcessor(null);
		}
	}

	public void removeWuiElementHolder(WuiElementHolder service) {
		if (service.equals(getWuiElementHolder())) {
			setWuiElementHolder(null);
		}
	}

	/**
	 * The setters are private, so the add and remove methods are the only way to change the
	 * fields; each setter locks the holder, the same lock the getters take.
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

	private synchronized void setNotifier(ActionNotifier notifier) {
		_notifier = notifier;
	}

	private synchronized void setPendingPoolService(PendingPoolService pendingPoolService) {
		_pendingPoolService = pendingPoolService;
	}

	private synchronized void setProcessReg(ProcessRegistryService processReg) {
		_processReg = processReg;
	}

	private synchronized void setSequenceRegistry(SequenceRegistry sequenceRegistry) {
		_sequenceRegistry = sequenceRegistry;
	}

	private synchronized void setStatisticsProcessor(StatisticsProcessor statisticsProcessor) {
		_statisticsProcessor = statisticsProcessor;
	}

	private synchronized void setWuiElementHolder(WuiElementHolder wuiElementHolder) {
		_wuiElementHolder = wuiElementHolder;
	}
}
