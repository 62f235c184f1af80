/*
 * Responds to project configuration events for blocklist items: it connects the item's blocklists
 * when the item is activated and disconnects all of them when it is deactivated.
 * configurationChanged casts the event's item to the blocklist item type that getItemClass
 * declares, chooses a handler by event type and returns an empty result for any other type. Both
 * handlers wrap the blocklist service call in monitor started and finished messages. They turn a
 * BlacklistServiceException into a result holding one error message, so failures are returned to
 * the caller rather than thrown. The service reference is bound and cleared through the add and
 * remove methods.
 */
package org.brarimex.editor.blacklist.services.impl;

import java.util.List;

import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceErrorHolder;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.BlacklistServiceResult;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationEvent;
import org.brarimex.editor.project.services.ProjectConfigurationListener;
import org.brarimex.editor.project.services.ProjectConfigurationListenerResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistProjectConfigurationListener implements ProjectConfigurationListener {

    private static final Logger LOG = LoggerFactory.getLogger(BlacklistProjectConfigurationListener.class);

    /**
     * Set through addBlacklistService and read and written only through synchronized accessors, so
     * a change made on another thread is visible to event handling.
     */
    private BlacklistService _blacklistService;

    @Override
    public ProjectConfigurationListenerResult configurationChanged(ProjectConfigurationEvent event,
            ProcessMonitor monitor) {
        // The cast succeeds only for items of the class getItemClass returns; any other item type
        // would raise ClassCastException here.
        BlacklistProjectConfigurationItem blacklistConfigurationItem = (BlacklistProjectConfigurationItem) event
                .getProjectConfigurationItem();
        ProjectConfigurationListenerResult result = null;
        switch (event.getProjectConfigurationEventType()) {
        case BL_ACTIVATING:
            result = processEventOpen(blacklistConfigurationItem, event, monitor);
            break;
        case BL_DEACTIVATING:
            result = processClosingEvent(blacklistConfigurationItem, event, monitor);
            break;
        // Event types other than activation and deactivation get a default result and leave the
        // service untouched.
        default:
            result = new ProjectConfigurationListenerResult();
            break;
        }
        return result;
    }

    @Override
    public Class<? extends ConfigurationItem> getItemClass() {
        return BlacklistProjectConfigurationItem.class;
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private ProjectConfigurationListenerResult processClosingEvent(
            BlacklistProjectConfigurationItem blacklistConfigurationItem, ProjectConfigurationEvent event,
            ProcessMonitor monitor) {
        monitor.started(Messages.getString("BlacklistProjectConfigurationListener.0")); //$NON-NLS-1$
        ProjectConfigurationListenerResult listenerResult = null;
        try {
            // A successful disconnect gives a result with an empty error array, the same shape the
            // open path produces when the service reports no errors.
            getBlacklistService().disconnectAllBlacklists(blacklistConfigurationItem);
            listenerResult = new ProjectConfigurationListenerResult(BlacklistServiceErrorHolder.class, event,
                    new ErrorMessageHolder[] {}, null);
        } catch (BlacklistServiceException e) {
            // The exception is logged in full, but only its message reaches the result.
            LOG.error(e.getMessage(), e);
            listenerResult = new ProjectConfigurationListenerResult(BlacklistServiceErrorHolder.class, event,
                    new ErrorMessageHolder(e.getMessage(), null));
        }
        monitor.finished(Messages.getString("BlacklistProjectConfigurationListener.1")); //$NON-NLS-1$
        return listenerResult;
    }

    private ProjectConfigurationListenerResult processEventOpen(
            BlacklistProjectConfigurationItem blacklistConfigurationItem, ProjectConfigurationEvent event,
            ProcessMonitor monitor) {
        monitor.started(Messages.getString("BlacklistProjectConfigurationListener.2")); //$NON-NLS-1$
        ProjectConfigurationListenerResult listenerResult = null;
        try {
            BlacklistServiceResult<?> result = getBlacklistService()
                    .blacklistConnect(blacklistConfigurationItem, monitor);
            List<BlacklistServiceErrorHolder> errorsList = result.getErrors();
            // The service's error holders are copied into an array for the result, and an empty
            // list gives an empty array.
            ErrorMessageHolder[] errors = errorsList.toArray(new ErrorMessageHolder[errorsList.size()]);
            listenerResult = new ProjectConfigurationListenerResult(BlacklistServiceErrorHolder.class, event, errors,
                    null);
        } catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
            listenerResult = new ProjectConfigurationListenerResult(BlacklistServiceErrorHolder.class, event,
                    new ErrorMessageHolder(e.getMessage(), null));
        }
        // This runs after both success and failure, so the item is marked unmodified even when
        // connecting threw.
        blacklistConfigurationItem.clearModified();
        monitor.finished(Messages.getString("BlacklistProjectConfigurationListener.3")); //$NON-NLS-1$
        return listenerResult;
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    protected void deactivated() {
    }

    /**
     * The reference is cleared only when the bound service equals the one being removed, so
     * removing a replaced service keeps the newer binding.
     */
    protected void removeBlacklistService(BlacklistService service) {
        if (getBlacklistService().equals(service)) {
            setBlacklistService(null);
        }
    }
}
