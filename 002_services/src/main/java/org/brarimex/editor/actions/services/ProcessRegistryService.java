/*
 * Contract for creating processes, each identified by a returned string key, and for looking up
 * ProcessItem instances or their status notifiers by such keys.
 */
package org.brarimex.editor.actions.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessStatusNotifier;

public interface ProcessRegistryService {

	String createProcess();

	List<ProcessItem> getActions(List<String> ids);

	List<ProcessItem> getActiveBackgroundProcesses();

	ProcessItem getProcess(String key);

	ProcessStatusNotifier getProcessStatusNotifier(String key);

}
