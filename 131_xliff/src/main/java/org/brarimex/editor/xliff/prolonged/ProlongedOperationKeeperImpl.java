/*
 * Keeps prolonged operations under generated string ids so that later calls can look them up,
 * remove them, or invalidate a whole group. The state lives in a KeeperContext stored in the
 * temporary context from ContextHolder, so each such context has its own ids and maps. Each
 * operation is indexed twice, by id in one map and by group in a set of holders. Removal keeps
 * both indexes in step and drops a group once its set is empty. Adding an operation first evicts
 * old entries once enough of them are held.
 */
package org.brarimex.editor.xliff.prolonged;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.xliff.commons.services.ProlongedOperation;
import org.brarimex.editor.xliff.commons.services.ProlongedOperationKeeperService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProlongedOperationKeeperImpl implements ProlongedOperationKeeperService {

    /**
     * Per-context state: an id counter plus the id index and the group index, both held in
     * ConcurrentHashMaps.
     */
    private class KeeperContext {
	private long _currentId;
	private Map<String, Set<ProlongedOperationHolder>> _groupMap;
	// map for private operation id and ProlongedOperationHolder
	private Map<String, ProlongedOperationHolder> _opeationMap;

	private KeeperContext() {
	    _opeationMap = new ConcurrentHashMap<>();
	    _groupMap = new ConcurrentHashMap<>();

	}

	private Map<String, Set<ProlongedOperationHolder>> getGroupMap() {
	    return _groupMap;
	}

	/**
	 * Synchronized so that concurrent adds never receive the same id; ids are decimal strings
	 * counted up from "0".
	 */
	private synchronized String getNextId() {
	    return Long.toString(_currentId++);
	}

	private Map<String, ProlongedOperationHolder> getOpeationMap() {
	    return _opeationMap;
	}

    }

    /**
     * Pairs an operation with its insertion time in milliseconds, which cleanup compares against
     * its threshold.
     */
    private class ProlongedOperationHolder {
	private long creationTime;
	private ProlongedOperation operation;

	private ProlongedOperationHolder(ProlongedOperation operation, long creationTime) {
	    this.operation = operation;
	    this.creationTime = creationTime;
	}

	private long getCreationTime() {
	    return creationTime;
	}

	private ProlongedOperation getOperation() {
	    return operation;
	}
    }

    private static final Logger LOG = LoggerFactory.getLogger(ProlongedOperationKeeperImpl.class);

    private long _cleanupMaxItems;
    private long _cleanupThresholdDelta;

    /**
     * With the defaults, 15 * 60 * 1000 = 900000 ms, so entries older than 15 minutes become
     * eligible, and cleanup starts once at least 3 operations are held.
     */
    public ProlongedOperationKeeperImpl() {
	// default values
	this(15 * 60 * 1000L, 3);
    }

    public ProlongedOperationKeeperImpl(long cleanupThresholdDelta, int maxAllowedItems) {
	setCleanupThresholdDelta(cleanupThresholdDelta);
	setCleanupMaxItems(maxAllowedItems);
    }

    @Override
    public String addOperation(ProlongedOperation operation) {
	final KeeperContext context = provideContext();
	// Cleanup runs before the new entry is inserted, so this call never evicts the operation being
	// added.
	cleanup(context);
	ProlongedOperationHolder holder = new ProlongedOperationHolder(operation, System.currentTimeMillis());
	final String id = context.getNextId();
	context.getOpeationMap().put(id, holder);
	String groupId = operation.getOperationGroup();
	Set<ProlongedOperationHolder> groupedOperations = null;
	groupedOperations = context.getGroupMap().get(groupId);
	// there is no group, add new one
	if (groupedOperations == null) {
	    // synchronized set can use iterator in synchronized block
	    groupedOperations = Collections.synchronizedSet(new HashSet<ProlongedOperationKeeperImpl.ProlongedOperationHolder>(1));
	    context.getGroupMap().put(groupId, groupedOperations);
	}
	// add operation to group
	groupedOperations.add(holder);
	LOG.debug("Added operation id: {}", id);
	return id;
    }

    @Override
    public ProlongedOperation getOperation(String id) {
	final KeeperContext context = provideContext();
	ProlongedOperationHolder holder = context.getOpeationMap().get(id);
	ProlongedOperation operation = null;
	if (holder != null) {
	    operation = holder.getOperation();
	}
	return operation;
    }

    @Override
    public void invalidateOperatonInGroup(String groupId) {
	final KeeperContext context = provideContext();
	Set<ProlongedOperationHolder> operations = context.getGroupMap().get(groupId);
	if (operations != null) {
	    if (LOG.isDebugEnabled()) {
		LOG.debug(String.format("Invalidate operations in group %s, total %d", groupId, operations.size()));
	    }
	    // Iterating a Collections.synchronizedSet requires holding its lock; each operation is
	    // marked deprecated and its executor's tasks are cancelled, but nothing is removed from
	    // either map.
	    synchronized (operations) {
		for (ProlongedOperationHolder holder : operations) {
		    if (holder.getOperation() != null) {
			holder.getOperation().setDeprecated(true);
			if (LOG.isDebugEnabled()) {
			    LOG.debug(
				    "group: {} deprecated: {}",
				    holder.getOperation().getOperationGroup(),
				    holder.getOperation().isDeprecated());
			}
			// cancel all running tasks
			holder.getOperation().getParalelExecutor().cancelTasks();
		    } else {
			// this is wrong
			LOG.error("Null operation");
		    }
		}
	    }
	}
    }

    /**
     * True only while the id is in the id map; ids already removed or evicted by cleanup report
     * false.
     */
    public boolean operationExists(String id) {
	final KeeperContext context = provideContext();
	ProlongedOperationHolder holder = context.getOpeationMap().get(id);
	return holder != null;
    }

    @Override
    public boolean removeOperation(String id) {
	final KeeperContext context = provideContext();
	// Removing from the id map first means a concurrent cleanup finds the entry gone and skips it,
	// so the group set is updated only once.
	ProlongedOperationHolder holder = context.getOpeationMap().remove(id);
	boolean removed = false;
	if (holder != null) {
	    removeFromGroupedOperations(context, holder, holder.getOperation().getOperationGroup());
	    removed = true;
	}
	return removed;
    }

    private void cleanup(KeeperContext context) {
	final Map<String, ProlongedOperationHolder> operationMap = context.getOpeationMap();
	// With the defaults, nothing is checked while 2 operations are held; with 3, any holder
	// created more than 900000 ms before now is evicted.
	if (operationMap.size() < getCleanupMaxItems()) {
	    // not require
	    return;
	}
	long cleanupTime = System.currentTimeMillis() - getCleanupThresholdDelta();
	for (Map.Entry<String, ProlongedOperationHolder> operation : operationMap.entrySet()) {
	    ProlongedOperationHolder holder = operation.getValue();
	    if (holder.getCreationTime() < cleanupTime) {
		String key = operation.getKey();

		// Only the thread whose remove succeeds goes on to update the group index, the same rule
		// that removeOperation follows.
		if (operationMap.remove(key) == null) {
		    // already removed by another thread
		    continue;
		}
		String groupId = null;
		if (holder.getOperation() != null) {
		    groupId = holder.getOperation().getOperationGroup();
		}
		removeFromGroupedOperations(context, holder, groupId);
		LOG.warn("Cleanup - removing ProlongedOperationHolder, id: {}", key);
	    }
	}
    }

    private long getCleanupMaxItems() {
	return _cleanupMaxItems;
    }

    private long getCleanupThresholdDelta() {
	return _cleanupThresholdDelta;
    }

    /**
     * The KeeperContext is stored with this class as its key; a missing item, or one of another
     * type, is replaced by a new empty KeeperContext, so ids and maps start over.
     */
    private KeeperContext provideContext() {
	final TemporaryContext context = ContextHolder.getContext().getTemporaryContext();
	Object elementContext = context.getItem(getClass());
	if (!(elementContext instanceof KeeperContext)) {
	    elementContext = new KeeperContext();
	    context.setItem(getClass(), elementContext);
	}
	return (KeeperContext) elementContext;
    }

    /**
     * Drops the holder from its group's set, and removes the group entry once the set is empty, so
     * invalidateOperatonInGroup then finds no set for that group.
     */
    private void removeFromGroupedOperations(KeeperContext context, ProlongedOperationHolder holder,
	    String groupId) {
	Set<ProlongedOperationHolder> groupedOperations = context.getGroupMap().get(groupId);
	groupedOperations.remove(holder);
	if (groupedOperations.isEmpty()) {
	    context.getGroupMap().remove(groupId);
	}
    }

    private void setCleanupMaxItems(long cleanupMaxItems) {
	_cleanupMaxItems = cleanupMaxItems;
    }

    private void setCleanupThresholdDelta(long cleanupThresholdDelta) {
	_cleanupThresholdDelta = cleanupThresholdDelta;
    }

}
