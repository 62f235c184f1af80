/*
 * Keeps project configuration listeners grouped by the item class each one reports through
 * getItemClass, and sends events to them. addListener and removeListener maintain a synchronized
 * map of synchronized sets. notifyListener and notifyAllListeners look up the set for an item's
 * runtime class, wrap holder, item and event type in one ProjectConfigurationEventImpl, and call
 * configurationChanged on each listener in the set. Progress is split into sub-monitors, first one
 * per item class and then one per listener. Only listener results that report errors are collected
 * and returned.
 */
package org.brarimex.editor.project.manager.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.ConfigurationListenerException;
import org.brarimex.editor.project.services.ProjectConfigurationEvent;
import org.brarimex.editor.project.services.ProjectConfigurationEventType;
import org.brarimex.editor.project.services.ProjectConfigurationListener;
import org.brarimex.editor.project.services.ProjectConfigurationListenerResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListenerManager {

    private static final Logger LOG = LoggerFactory.getLogger(ListenerManager.class);

    /**
     * Keyed by the exact item class a listener declares. notifyListenerInternal looks sets up with
     * ci.getClass(), so a listener registered for a supertype or interface is not found for an
     * item of a subclass.
     */
    private final Map<Class<? extends ConfigurationItem>, Set<ProjectConfigurationListener>> _listenerMap;

    {
        // Wrapping the map makes each single get or put call atomic across threads.
        _listenerMap = Collections.synchronizedMap(new HashMap<Class<? extends ConfigurationItem>, Set<ProjectConfigurationListener>>());
    }

    public void addListener(final ProjectConfigurationListener listener) {
        final Class<? extends ConfigurationItem> configurationItemClass = listener.getItemClass();
        Set<ProjectConfigurationListener> listeners = getListenerMap().get(configurationItemClass);
        // The set for a class is created lazily on its first registration, starting with capacity
        // 1. Because it is a set, adding a listener that is already present (by equals) leaves one
        // entry.
        if (listeners == null) {
            listeners = Collections.synchronizedSet(new HashSet<ProjectConfigurationListener>(1));
            getListenerMap().put(configurationItemClass, listeners);
        }
        listeners.add(listener);
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Added listener for %s, total listeners %d", configurationItemClass.getName(), listeners.size()));
        }
    }

    /**
     * Notifies all event listeners for all item in the specified
     * configurationItemHolder.
     */
    public List<ProjectConfigurationListenerResult> notifyAllListeners(final ConfigurationItemHolder configurationItemHolder, final ProjectConfigurationEventType eventType,
            ProcessMonitor monitor) {
        // A null holder logs an error and yields this empty list instead of throwing.
        final ArrayList<ProjectConfigurationListenerResult> result = new ArrayList<ProjectConfigurationListenerResult>(0);
        if (configurationItemHolder == null) {
            LOG.error("Null holder)");
            return result;
        }
        final List<Class<? extends ConfigurationItem>> classes = configurationItemHolder.getProjectConfigurationItemClasses();
        // A null monitor is replaced by a DummyProcessMonitor, so the code below can call the
        // monitor without null checks.
        if (monitor == null) {
            monitor = new DummyProcessMonitor();
        }
        // Asks for one sub-monitor per item class, taken with next() in the same order as the
        // class list; with 3 classes, 3 sub-monitors are created and each loop pass takes one.
        final Iterator<ProcessMonitor> monitorIt = monitor.createLinearSubMonitorsIterator(classes.size());
        for (final Iterator<Class<? extends ConfigurationItem>> iterator = classes.iterator(); iterator.hasNext();) {
            final Class<? extends ConfigurationItem> key = iterator.next();
            // notifyListenerInternal calls getClass on this item, so the holder must return a
            // non-null item for every class it lists.
            final ConfigurationItem configurationItem = configurationItemHolder.getProjectConfigurationItem(key);
            // An exception thrown by a listener ends the loop, so later classes are not notified
            // and the results gathered so far are not returned.
            result.addAll(notifyListenerInternal(configurationItem, configurationItemHolder, eventType, monitorIt.next()));
        }
        return result;
    }

    /**
     * Notifies only the listeners registered for this one item's runtime class. Unlike
     * notifyAllListeners, it has no null check on the item or the holder.
     */
    public List<ProjectConfigurationListenerResult> notifyListener(final ConfigurationItem configurationItem, final ConfigurationItemHolder configurationItemHolder,
            final ProjectConfigurationEventType eventType, ProcessMonitor monitor) throws ConfigurationListenerException {
        if (monitor == null) {
            monitor = new DummyProcessMonitor();
        }
        return notifyListenerInternal(configurationItem, configurationItemHolder, eventType, monitor);

    }

    public void removeListener(final ProjectConfigurationListener listener) {
        final Class<? extends ConfigurationItem> configurationItemClass = listener.getItemClass();
        final Set<ProjectConfigurationListener> listeners = getListenerMap().get(configurationItemClass);
        // Logs an error when nothing is registered for the class, but still tries the removal when
        // a set exists. Sets that become empty stay in the map; they are never removed.
        if (listeners == null || listeners.isEmpty()) {
            LOG.error("No registered listeners for {}", configurationItemClass);
        }
        if (listeners != null) {
            final boolean removed = listeners.remove(listener);
            if (LOG.isDebugEnabled()) {
                if (removed) {
                    LOG.debug(String.format("Listener for %s removed", configurationItemClass));
                } else {
                    LOG.debug(String.format("Unable to remove listener for %s, probably it was not previously registered ", configurationItemClass));
                }
            }
        }
    }

    private Map<Class<? extends ConfigurationItem>, Set<ProjectConfigurationListener>> getListenerMap() {
        return _listenerMap;
    }

    private List<ProjectConfigurationListenerResult> notifyListenerInternal(final ConfigurationItem ci, final ConfigurationItemHolder pcih, final ProjectConfigurationEventType eventType,
            final ProcessMonitor monitor) throws ConfigurationListenerException {
        final List<ProjectConfigurationListenerResult> result = new ArrayList<ProjectConfigurationListenerResult>();
        // Exact runtime-class lookup; items with no registered listeners return an empty list
        // without creating an event.
        final Set<ProjectConfigurationListener> listeners = getListenerMap().get(ci.getClass());
        if (listeners == null || listeners.isEmpty()) {
            return result;
        }
        // A single event object is shared by every listener in the set.
        final ProjectConfigurationEvent ev = new ProjectConfigurationEventImpl(pcih, ci, eventType);
        result.addAll(notifyListenersInternal(ev, listeners, monitor));
        if (LOG.isDebugEnabled()) {
            // The logged count is the number of listeners called, not the number of results kept.
            LOG.debug(String.format("Set %s, fired %d event(s)", ci.getClass().toString(), listeners.size()));
        }
        return result;

    }

    private List<ProjectConfigurationListenerResult> notifyListenersInternal(final ProjectConfigurationEvent ev, final Set<ProjectConfigurationListener> listeners,
            ProcessMonitor monitor) throws ConfigurationListenerException {

        // The size is read once and used for both the list capacity and the number of
        // sub-monitors, one per listener.
        final int count = listeners.size();
        final List<ProjectConfigurationListenerResult> result = new ArrayList<ProjectConfigurationListenerResult>(count);
        final Iterator<ProcessMonitor> monitorIt = monitor.createLinearSubMonitorsIterator(count);
        for (final Iterator<ProjectConfigurationListener> lit = listeners.iterator(); lit.hasNext();) {
            final ProjectConfigurationListener l = lit.next();
            final ProcessMonitor submonitor = monitorIt.next();
            final ProjectConfigurationListenerResult listenerResult = l.configurationChanged(ev, submonitor);
            // Null results and results without errors are dropped. An empty return therefore means
            // that no listener reported errors, not that no listener ran.
            if (listenerResult != null && listenerResult.hasErrors()) {
                result.add(listenerResult);
            }
        }

        return result;
    }
}
