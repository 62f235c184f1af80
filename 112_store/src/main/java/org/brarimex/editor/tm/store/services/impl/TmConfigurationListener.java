/*
 * Handles project configuration events for a BlProject. On activation it deselects restricted TMs,
 * then connects the TMs and calls mtConnect for the owning MlProject, and packs all errors plus
 * any disconnected TM ids into one listener result. On deactivation it disconnects all TMs. The
 * two services are set through the add and remove hooks and read through synchronized accessors,
 * so both fields are guarded by the instance lock. A TmServiceException on either path is logged
 * and returned as a single-error result rather than thrown.
 */
package org.brarimex.editor.tm.store.services.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectConfigurationEvent;
import org.brarimex.editor.project.services.ProjectConfigurationListener;
import org.brarimex.editor.project.services.ProjectConfigurationListenerResult;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceErrorHolder;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.TmServiceResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmConfigurationListener implements ProjectConfigurationListener {

    private static final Logger LOG = LoggerFactory.getLogger(TmConfigurationListener.class);

    private TmRestrictionsService _tmRestrictionsService;
    private TmService _tmService;

    /**
     * Only the two BL event types do work. Every other type gets a default-constructed result, so
     * the listener ignores events it does not handle.
     */
    public ProjectConfigurationListenerResult configurationChanged(ProjectConfigurationEvent event, ProcessMonitor monitor) {
        ProjectConfigurationListenerResult result = null;

        switch (event.getProjectConfigurationEventType()) {
        case BL_ACTIVATING:
            // The cast assumes activation events always carry a BlProject as their holder; any
            // other holder type fails here with a ClassCastException.
            final BlProject blProject = (BlProject) event.getConfigurationItemHolder();
            final MlProject mlProject = blProject.getMlProject();
            result = processOpenEvent(event, mlProject, monitor);
            break;
        case BL_DEACTIVATING:
            result = processClosingEvent(event, monitor);
            break;
        default:
            result = new ProjectConfigurationListenerResult();
        }
        return result;
    }

    @Override
    public Class<? extends ConfigurationItem> getItemClass() {
        return TmProjectConfigurationItem.class;
    }

    /**
     * The synchronized getters pair with the synchronized setters, so a caller sees the latest
     * service that was bound or removed.
     */
    private synchronized TmRestrictionsService getTmRestrictionsService() {
        return _tmRestrictionsService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    private ProjectConfigurationListenerResult processClosingEvent(ProjectConfigurationEvent event,
            ProcessMonitor monitor) {
        ProjectConfigurationListenerResult result;
        TmProjectConfigurationItem configurationItem = (TmProjectConfigurationItem) event
                .getProjectConfigurationItem();
        monitor.started(Messages.getString("TmConfigurationListener.0")); //$NON-NLS-1$
        try {
            getTmService().disconnectAllTms(configurationItem);
            // An empty error array and a null id map make up the result that reports a clean
            // disconnect.
            result = new ProjectConfigurationListenerResult(TmServiceErrorHolder.class, event,
                    new ErrorMessageHolder[] {}, null);
        } catch (TmServiceException e) {
            LOG.error(e.getMessage(), e);
            result = new ProjectConfigurationListenerResult(TmServiceErrorHolder.class, event,
                    new ErrorMessageHolder(e.getMessage(), null));
        }
        monitor.finished(Messages.getString("TmConfigurationListener.1")); //$NON-NLS-1$
        return result;
    }

    private ProjectConfigurationListenerResult processOpenEvent(ProjectConfigurationEvent event,
            final MlProject mlProject, ProcessMonitor monitor) {
        monitor.started(Messages.getString("TmConfigurationListener.2")); //$NON-NLS-1$
        TmProjectConfigurationItem configurationItem = (TmProjectConfigurationItem) event
                .getProjectConfigurationItem();

        // TM options come from the MlProject, not from the event, and are passed to both the
        // restriction check and tmConnect.
        TmOptionsConfigurationItem tmOptionsItem = mlProject
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);

        // Deselect TMs that violate restrictions
        getTmRestrictionsService().deselectRestrictedTms(configurationItem,
                getTmService().getLocalTmSizeCalculator(), monitor, tmOptionsItem);

        ProjectConfigurationListenerResult result = null;
        try {
            // Restricted TMs were deselected just before this, so tmConnect sees only the
            // remaining selection. If tmConnect throws, mtConnect is never called.
            TmServiceResult<?> tmResult = getTmService().tmConnect(configurationItem, monitor, tmOptionsItem);
            TmServiceResult<?> ftResult = getTmService().mtConnect(mlProject, monitor);
            List<TmServiceErrorHolder> tmServiceErrors = tmResult.getTmErrors();
            List<TmServiceErrorHolder> ftServiceErrors = ftResult.getTmErrors();
            // TM errors come first, then those from mtConnect. For example, two TM errors and one
            // from mtConnect give a list of three, which becomes a three-element array.
            List<TmServiceErrorHolder> errors = new ArrayList<>(
                    tmServiceErrors.size() + ftServiceErrors.size());
            errors.addAll(tmServiceErrors);
            errors.addAll(ftServiceErrors);
            ErrorMessageHolder[] holders = new ErrorMessageHolder[errors.size()];
            holders = errors.toArray(holders);
            // If disconnected TMs exist add them to the result
            Set<String> tmIds = tmResult.getTmIds();
            // This stays null unless the id set is non-null and non-empty, because
            // CollectionUtils.isNotEmpty returns false for both cases.
            Map<String, Set<String>> disconnectedIds = null;
            if (CollectionUtils.isNotEmpty(tmIds)) {
                disconnectedIds = new HashMap<>();
                // The ids are grouped under the single key "tm" for whoever reads the result.
                disconnectedIds.put("tm", tmIds); //$NON-NLS-1$
            }
            result = new ProjectConfigurationListenerResult(TmServiceErrorHolder.class, event, holders,
                    disconnectedIds);
        } catch (TmServiceException e) {
            LOG.error(e.getMessage(), e);
            result = new ProjectConfigurationListenerResult(TmServiceErrorHolder.class, event,
                    new ErrorMessageHolder(e.getMessage(), null));
        } finally {
            // Because it sits in finally, the monitor is marked finished even if an unchecked
            // exception escapes the connect calls.
            monitor.finished(Messages.getString("TmConfigurationListener.3")); //$NON-NLS-1$
        }
        return result;
    }

    private synchronized void setTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
        _tmRestrictionsService = tmRestrictionsService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Binding replaces any service that was set before, so the most recently added service wins.
     */
    protected void addTmRestrictionsService(TmRestrictionsService service) {
        setTmRestrictionsService(service);
    }

    protected void addTmService(TmService tmService) {
        setTmService(tmService);
    }

    protected void removeTmRestrictionsService(TmRestrictionsService service) {
        // The field is cleared only when the service being removed is the one currently bound.
        // Removing an older, replaced instance therefore leaves the newer binding in place.
        if (service.equals(getTmRestrictionsService())) {
            setTmRestrictionsService(null);
        }
    }

    protected void removeTmService(TmService tmService) {
        // The same equals check applies here, so the TmService field is cleared only when the
        // removed instance is the one currently bound.
        if (tmService.equals(getTmService())) {
            setTmService(null);
        }
    }
}
