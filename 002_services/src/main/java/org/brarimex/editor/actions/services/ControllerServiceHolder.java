/*
 * Narrower service registry for controllers: six service types, each with add, get and remove
 * methods whose signatures match those in ActionServiceHolder. It leaves out the notifier, process
 * registry and statistics processor. The two interfaces are unrelated types, so an object serves
 * as both only if it implements both.
 */
package org.brarimex.editor.actions.services;

import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.actions.services.sequence.SequenceRegistry;
import org.brarimex.editor.commons.services.ExceptionConverterService;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElementHolder;

public interface ControllerServiceHolder {

	void addExceptionConverterService(ExceptionConverterService service);

	// InitDialogDataCollector
	void addInitDialogDataCollector(InitDialogDataCollector holder);

	// NonlinearQueue
	void addNonlinearQueue(NonlinearQueue queue);

	// PendingPoolService
	void addPendingPoolService(PendingPoolService service);

	// SequenceRegistry
	void addSequenceRegistry(SequenceRegistry registry);

	// WuiElementHolder
	void addWuiElementHolder(WuiElementHolder holder);

	/**
	 * Returns the converter currently bound through addExceptionConverterService; the empty case
	 * is left to the implementation.
	 */
	ExceptionConverterService getExceptionConverterService();

	InitDialogDataCollector getInitDialogDataCollector();

	NonlinearQueue getNonlinearQueue();

	PendingPoolService getPendingPoolService();

	SequenceRegistry getSequenceRegistry();

	WuiElementHolder getWuiElementHolder();

	/**
	 * Removers take the instance to drop, mirroring the adders above one for one.
	 */
	void removeExceptionConverterService(ExceptionConverterService service);

	void removeInitDialogDataCollector(InitDialogDataCollector holder);

	void removeNonlinearQueue(NonlinearQueue queue);

	void removePendingPoolService(PendingPoolService service);

	void removeSequenceRegistry(SequenceRegistry registry);

	void removeWuiElementHolder(WuiElementHolder holder);

}
