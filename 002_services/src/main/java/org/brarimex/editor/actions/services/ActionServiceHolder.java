/*
 * Registry contract through which action code reaches its collaborating services: each of the nine
 * service types has an add, a get and a remove method. Callers bind a service with its adder and
 * later read it back through the matching getter. It covers the six services of
 * ControllerServiceHolder plus the action notifier, process registry and statistics processor, but
 * does not extend that interface. What a getter returns when nothing is bound is left to the
 * implementation.
 */
package org.brarimex.editor.actions.services;

import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.actions.services.sequence.SequenceRegistry;
import org.brarimex.editor.commons.services.ExceptionConverterService;
import org.brarimex.editor.statistics.services.StatisticsProcessor;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElementHolder;

public interface ActionServiceHolder {

	// ActionNotifier
	void addActionNotifier(ActionNotifier notifier);

	void addExceptionConverterService(ExceptionConverterService service);

	// InitDialogDataCollector
	void addInitDialogDataCollector(InitDialogDataCollector holder);

	// NonlinearQueue
	void addNonlinearQueue(NonlinearQueue queue);

	// PendingPoolService
	void addPendingPoolService(PendingPoolService service);

	// Process registry
	void addProcessRegistryService(ProcessRegistryService service);

	// SequenceRegistry
	void addSequenceRegistry(SequenceRegistry registry);

	// StatisticsProcessor
	void addStatisticsProcessor(StatisticsProcessor statisticsProcessor);

	// WuiElementHolder
	void addWuiElementHolder(WuiElementHolder holder);

	// ActionNotifier
	ActionNotifier getNotifier();

	/**
	 * Returns the converter currently bound through addExceptionConverterService.
	 */
	ExceptionConverterService getExceptionConverterService();

	InitDialogDataCollector getInitDialogDataCollector();

	NonlinearQueue getNonlinearQueue();

	PendingPoolService getPendingPoolService();

	/**
	 * Getter for the service bound through addProcessRegistryService, under a shorter name than
	 * the other getters.
	 */
	ProcessRegistryService getProcessReg();

	SequenceRegistry getSequenceRegistry();

	StatisticsProcessor getStatisticsProcessor();

	WuiElementHolder getWuiElementHolder();

	/**
	 * Each remover takes the specific instance to drop rather than clearing a service type,
	 * matching the adders one for one.
	 */
	void removeActionNotifier(ActionNotifier notifier);

	void removeExceptionConverterService(ExceptionConverterService service);

	void removeInitDialogDataCollector(InitDialogDataCollector holder);

	void removeNonlinearQueue(NonlinearQueue queue);

	void removePendingPoolService(PendingPoolService service);

	void removeProcessRegistryService(ProcessRegistryService service);

	void removeSequenceRegistry(SequenceRegistry registry);

	void removeStatisticsProcessor(StatisticsProcessor statisticsProcessor);

	void removeWuiElementHolder(WuiElementHolder holder);
}
