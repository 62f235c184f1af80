/*
 * Records which components have reported loading, and whether each succeeded, and tells listeners
 * once every component they asked about has reported. componentLoaded stores the result and
 * rechecks the waiting listeners, while registerListener notifies at once if its components are
 * all in and otherwise parks the listener until a later componentLoaded completes the set. Each
 * notification runs on its own new thread and reports true only if all listed components
 * succeeded. The public methods synchronize on the instance, which guards both maps.
 */
package org.brarimex.editor.workbench.loading.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.log.LogConfigurator;
import org.brarimex.editor.workbench.services.LoadingMonitorComponent;
import org.brarimex.editor.workbench.services.LoadingMonitorListener;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadingMonitorServiceImpl implements LoadingMonitorService {

    private final static Logger LOG = LoggerFactory.getLogger(LoadingMonitorServiceImpl.class);

    /**
     * Waiting listeners and the components each one needs; a listener is removed once notified, so
     * it fires at most once per registration, and registering it again before then replaces its
     * array.
     */
    private Map<LoadingMonitorListener, LoadingMonitorComponent[]> _listenerMap;

    /**
     * Latest result per component; reporting the same component again overwrites its earlier
     * entry.
     */
    private Map<LoadingMonitorComponent, ComponentHolder> _loadedComponents;

    public LoadingMonitorServiceImpl() {
        setListenerMap(new HashMap<>());
        // Sized for one entry per component constant.
        setLoadedComponents(new HashMap<>(LoadingMonitorComponent.values().length));
        LogConfigurator.getInstance().init();
    }

    @Override
    public synchronized void componentLoaded(LoadingMonitorComponent component, boolean succeeded) {
        LOG.debug("Loaded: {}", component);
        getLoadedComponents().put(component, new ComponentHolder(component, succeeded));
        checkListeners();
    }

    @Override
    public synchronized void registerListener(LoadingMonitorComponent[] components,
            LoadingMonitorListener listener) {
        if (listener == null || components == null || components.length == 0) {
            throw new IllegalArgumentException("Null or empty parameters are not allowed");
        }

        if (areComponentsLoaded(components)) {
            notifyListener(listener, components);
        } else {
            getListenerMap().put(listener, components);
        }
    }

    @Override
    public synchronized void unregisterListener(LoadingMonitorListener listener) {
        if (listener != null) {
            getListenerMap().remove(listener);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Removing listener");
            }
        }
    }

    private boolean areComponentsLoaded(LoadingMonitorComponent[] components) {
        boolean loaded = true;
        for (LoadingMonitorComponent c : components) {
            // Only presence is checked, so a component that failed to load still counts as loaded
            // here.
            if (!getLoadedComponents().containsKey(c)) {
                loaded = false;
                break;
            }
        }
        return loaded;
    }

    private void checkListeners() {
        List<LoadingMonitorListener> notified = new ArrayList<>();
        for (Map.Entry<LoadingMonitorListener, LoadingMonitorComponent[]> e : getListenerMap().entrySet()) {
            if (areComponentsLoaded(e.getValue())) {
                notifyListener(e.getKey(), e.getValue());
                notified.add(e.getKey());
            }
        }

        // Removal happens after the loop because removing inside the entrySet iteration would
        // throw ConcurrentModificationException.
        for (LoadingMonitorListener l : notified) {
            getListenerMap().remove(l);
        }
    }

    private Map<LoadingMonitorListener, LoadingMonitorComponent[]> getListenerMap() {
        return _listenerMap;
    }

    private Map<LoadingMonitorComponent, ComponentHolder> getLoadedComponents() {
        return _loadedComponents;
    }

    private void notifyListener(LoadingMonitorListener listener, LoadingMonitorComponent[] components) {
        // The callback runs on a new thread without this monitor's lock; for example, components A
        // and B with B failed give componentsLoaded(false).
        new Thread(() -> {
            boolean succedded = true;
            for (LoadingMonitorComponent c : components) {
                ComponentHolder loadedComponent = getLoadedComponents().get(c);
                if (loadedComponent == null) {
                    // This exception is raised on the new thread, not returned to the caller of
                    // notifyListener.
                    throw new IllegalStateException("Component has to be loaded: " + c);
                }

                if (!loadedComponent.isSuccedded()) {
                    succedded = false;
                    break;
                }
            }
            listener.componentsLoaded(succedded);
        }).start();
    }

    private void setListenerMap(Map<LoadingMonitorListener, LoadingMonitorComponent[]> listenerMap) {
        _listenerMap = listenerMap;
    }

    private void setLoadedComponents(Map<LoadingMonitorComponent, ComponentHolder> components) {
        _loadedComponents = components;
    }
}
