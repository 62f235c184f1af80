/*
 * Keeps a per-user registry of ProcessItem objects, keyed by string ids, in the current user's
 * TemporaryContext. createProcess registers a new item and returns its id; the other methods look
 * items up by id, by shared execution attributes, or by background dispatch status. When no user
 * or temporary context is available, each lookup works on a fresh empty map, so nothing is stored
 * or found. A finished process is dropped from the registry the first time getProcess returns it.
 */
package org.brarimex.editor.actions.process;

import static java.util.Collections.disjoint;
import static java.util.Collections.emptyList;
import static org.brarimex.editor.actions.services.ProcessItemStatus.FINISHED;
import static org.brarimex.editor.wui.services.JsDispatcherType.BACKGROUND;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.services.ProcessItem;
import org.brarimex.editor.actions.services.ProcessItemStatus;
import org.brarimex.editor.actions.services.ProcessRegistryService;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessRegistryServiceImpl implements ProcessRegistryService {

	private static final Logger LOG = LoggerFactory.getLogger(ProcessRegistryServiceImpl.class);

	@Override
	public String createProcess() {
		ProcessItem processItem = new ProcessItem();

		Map<String, ProcessItem> processItems = getProcessItems();

		int processItemsSize = processItems.size();
		// Reaching MAP_SIZE only logs a warning; the new item is still added.
		if (processItemsSize >= ProcessRegistryData.MAP_SIZE) {
			LOG.warn("Process map size={}", processItemsSize);
		}
		// The key is the decimal text of the new item's hashCode, so a hash code of 12345 gives
		// the key "12345".
		String processId = String.format("%d", processItem.hashCode());
		processItems.put(processId, processItem);

		LOG.debug("New Process added, key={}", processId);

		return processId;
	}

	@Override
	public List<ProcessItem> getActions(List<String> attributes) {
		List<ProcessItem> items;

		// Null or empty attributes give an empty list without scanning the registry.
		if (CollectionUtils.isEmpty(attributes)) {
			items = emptyList();
		} else {
			// Keeps unfinished items that share at least one attribute with the request: item
			// attributes [a, b] and request [b, c] match on b.
			items = getProcessItems().values().stream().filter(itemContainsAttribute(attributes)).toList();
		}

		return items;
	}

	public List<ProcessItem> getActiveBackgroundProcesses() {
		// Selects items that are not FINISHED and are dispatched as BACKGROUND.
		return getProcessItems().values().stream()
				.filter(item -> item.getStatus() != FINISHED && item.getJsDispatcherType() == BACKGROUND).toList();
	}

	@Override
	public ProcessItem getProcess(String processId) {
		ProcessItem process = getProcessItems().get(processId);

		if (process != null) {
			// The item is still returned when it is finished, but it is removed here, so a later
			// call with the same id returns null.
			removeProcessIfFinished(processId, process);
		}

		return process;
	}

	public ProcessStatusNotifier getProcessStatusNotifier(String processId) {
		ProcessItem processItem = getProcessItems().get(processId);
		// Null for an unknown id instead of throwing.
		return processItem == null ? null : processItem.getProcessStatusNotifier();
	}

	private Map<String, ProcessItem> getProcessItems() {
		ProcessRegistryData data = getProcessRegistryData();
		// With no registry data the map is a throwaway, so puts into it are not kept between
		// calls.
		return data == null ? new HashMap<>() : data.getProcessItems();
	}

	private ProcessRegistryData getProcessRegistryData() {
		ProcessRegistryData data = null;
		UserContext context = ContextHolder.getContext();
		if (context != null) {
			TemporaryContext temp = context.getTemporaryContext();

			if (temp != null) {
				// The registry data is stored under this class as key, so every instance of this
				// service shares one registry per user context.
				Object item = temp.getItem(ProcessRegistryServiceImpl.class);

				// A missing entry, or one of another type, is replaced with new empty registry
				// data.
				if (item != null && item instanceof ProcessRegistryData) {
					data = (ProcessRegistryData) item;
				} else {
					data = new ProcessRegistryData();
					temp.setItem(ProcessRegistryServiceImpl.class, data);
				}
			}
		}
		return data;
	}

	private Predicate<? super ProcessItem> itemContainsAttribute(List<String> attributes) {
		// Finished items and items with no execution attributes never match.
		return item -> item.getStatus() != FINISHED && !CollectionUtils.isEmpty(item.getExecutionAttributes())
				&& !disjoint(item.getExecutionAttributes(), attributes);
	}

	private void removeProcessIfFinished(String processId, ProcessItem process) {
		ProcessItemStatus status = process.getStatus();

		if (status == FINISHED) {
			LOG.debug("Removing process, key={}", processId);
			getProcessItems().remove(processId);
		}
	}

}
