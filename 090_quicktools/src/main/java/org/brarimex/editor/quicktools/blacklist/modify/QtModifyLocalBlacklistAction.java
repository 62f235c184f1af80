/*
 * Renames a local blacklist in the current application's quick-tools configuration as a progress
 * action. checkParameter rejects an empty dialog id, blacklist id or name. longProcess looks up
 * the stored descriptor by id and requires it to be a LocalBlacklistConnectionDescriptor. Only
 * when the name differs does it build and open a new local descriptor with the old URL and target
 * locale. It then swaps that descriptor into the configuration item, hands the item back to the
 * holder, pushes the descriptor to the blacklist WUI element and closes the dialog. The blacklist
 * service sits in a field that is set and cleared through synchronized accessors.
 */
package org.brarimex.editor.quicktools.blacklist.modify;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtModifyLocalBlacklistAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtModifyLocalBlacklistAction.class);

    /**
     * Progress text given to the monitor at the start of longProcess.
     */
    private static final String MODIFYING_BLACKLIST_MONITOR_VIEWABLE = Messages.getString("QtModifyLocalBlacklistAction.0"); //$NON-NLS-1$

    /**
     * Format string filled with the requested name when the configuration item refuses the
     * replacement.
     */
    protected static final String BLACKLIST_NAME_ALREADY_ADDED_VIEWABLE = Messages.getString("QtModifyLocalBlacklistAction.1"); //$NON-NLS-1$

    /**
     * Error for a stored descriptor that is not local; unlike the _VIEWABLE strings it is a fixed
     * text, not read through Messages.
     */
    protected static final String BLACKLIST_TYPE_NOT_LOCAL = "blacklistDescriptor is not Local type!"; //$NON-NLS-1$

    /**
     * Used in place of a BlacklistServiceException's own message when that exception reports it is
     * not viewable.
     */
    protected static final String CANT_LOAD_BLACKLIST_VIEWABLE = Messages.getString("QtModifyLocalBlacklistAction.2"); //$NON-NLS-1$

    /**
     * Logged at warn level when the requested name equals the stored one, so nothing is rebuilt.
     */
    protected static final String NOTHING_TO_UPDATE_IN_BLACKLIST = "Nothing to update in blacklistDescriptor."; //$NON-NLS-1$

    protected static final String PARAM_BLACKLIST_ID_INVALID = "Parameter blacklistId is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_BLACKLIST_NAME_INVALID = "Parameter blacklistName is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty."; //$NON-NLS-1$

    /**
     * Read twice by createBlacklistConnectionDescriptor, so a service has to be registered through
     * addBlacklistService before a rename runs.
     */
    private BlacklistService _blacklistService;

    @Override
    public Class<?> getParameterClass() {
        return QtModifyLocalBlacklistParameter.class;
    }

    /**
     * Returns null for a local descriptor and the error text otherwise; a null descriptor (unknown
     * id) also yields the error because instanceof is false for null.
     */
    private String checkBlacklistType(BlacklistConnectionDescriptor blacklistDesc) {
        String errorMessage = null;
        if (!(blacklistDesc instanceof LocalBlacklistConnectionDescriptor)) {
            errorMessage = BLACKLIST_TYPE_NOT_LOCAL;
        }
        return errorMessage;
    }

    /**
     * Fetches the WuiDialog element and closes the dialog with the given id through
     * atomicCloseDialog.
     */
    private void closeModifyLocalBlacklistDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Only the name comes from the parameter; URL and target locale are copied from the old
     * descriptor, and the new one is always writable and selected. It is opened with the connect
     * flag set, and an abort seen on the monitor afterwards becomes ProcessCancelledException, so
     * a cancelled run never reaches the configuration update.
     */
    private BlacklistConnectionDescriptor createBlacklistConnectionDescriptor(QtModifyLocalBlacklistParameter param,
            BlacklistConnectionDescriptor oldDescriptor, ProcessMonitor monitor) throws BlacklistServiceException {

        String url = oldDescriptor.getUrl();
        String blacklistName = param.getBlacklistName();
        Locale targetLocale = oldDescriptor.getTargetLocale();
        boolean readOnly = false;
        boolean selected = true;

        LocalBlacklistConnectionDescriptor localDescriptor = getBlacklistService().createLocalBlacklistDescriptor(url,
                blacklistName, targetLocale, readOnly, selected);

        boolean connectInd = true;
        BlacklistConnectionDescriptor descriptor = getBlacklistService().openDescriptor(localDescriptor, connectInd,
                monitor);
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        return descriptor;
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * True only when the names differ, e.g. stored "Main" and requested "Main" gives false and the
     * action just closes the dialog; Objects.equals also copes with a null symbolic name.
     */
    private boolean isBlacklistUpdatable(QtModifyLocalBlacklistParameter param,
            BlacklistConnectionDescriptor oldBlacklistDescriptor) {

        return !Objects.equals(param.getBlacklistName(), oldBlacklistDescriptor.getSymbolicName());
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    /**
     * Wraps the single descriptor in a one-element list for the element, then createState records
     * the element's new state.
     */
    private void updateQtBlacklistsWuiElement(BlacklistConnectionDescriptor blacklistDesc) {

        QtBlacklistElement qtBlacklistElement = getWuiElementHolder()
                .getElement(QtBlacklistElement.class);

        qtBlacklistElement.setUpdatedBlacklists(
                Arrays.asList(new BlacklistConnectionDescriptor[] { blacklistDesc }));

        createState(qtBlacklistElement);
    }

    /**
     * Registration hook; the service replaces any previously held one.
     */
    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    /**
     * Checks run in this order, so when several values are empty only the dialog-id message is
     * reported; StringUtils.isEmpty treats both null and "" as empty.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtModifyLocalBlacklistParameter param = (QtModifyLocalBlacklistParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
        } else if (StringUtils.isEmpty(param.getBlacklistId())) {
            throw new ActionServiceException(PARAM_BLACKLIST_ID_INVALID);
        } else if (StringUtils.isEmpty(param.getBlacklistName())) {
            throw new ActionServiceException(PARAM_BLACKLIST_NAME_INVALID);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

        QtModifyLocalBlacklistParameter param = (QtModifyLocalBlacklistParameter) progressActionData.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        // Signals the start before any lookup, so a failure in the checks below is raised after
        // start was reported.
        notifyStart(progressActionData);

        monitor.message(MODIFYING_BLACKLIST_MONITOR_VIEWABLE);

        String blacklistId = param.getBlacklistId();

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        QtBlacklistConfigurationItem qtBlacklistItem = currentApplicationItemHolder
                .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

        // The id picks the descriptor from the current application's quick-tools item; the type
        // check below runs before any service call.
        BlacklistConnectionDescriptor oldBlacklistDescriptor = qtBlacklistItem
                .getBlacklistConnectionDescriptorById(blacklistId);

        String errorMessage = checkBlacklistType(oldBlacklistDescriptor);
        if (errorMessage != null) {
            throw new ActionServiceException(errorMessage);
        }

        if (isBlacklistUpdatable(param, oldBlacklistDescriptor)) {

            BlacklistConnectionDescriptor modifiedBlacklist = null;
            try {
                modifiedBlacklist = createBlacklistConnectionDescriptor(param, oldBlacklistDescriptor, monitor);
            } catch (BlacklistServiceException e) {
                // Viewable service errors keep their own message; all others are replaced by the
                // generic cannot-load text while the cause is kept.
                throw new ActionServiceException(e.isViewable() ? e.getMessage() : CANT_LOAD_BLACKLIST_VIEWABLE, e,
                        true);
            }

            // A false result leaves the holder untouched and reports the name with the
            // already-added message.
            if (!qtBlacklistItem.updateBlacklistConnectionDescriptor(blacklistId, modifiedBlacklist)) {
                String message = String.format(BLACKLIST_NAME_ALREADY_ADDED_VIEWABLE, param.getBlacklistName());
                throw new ActionServiceException(message, true);
            }

            // Runs only after a successful replacement, handing the changed item back to the
            // application holder.
            currentApplicationItemHolder.updateProjectConfigurationItem(qtBlacklistItem);

            updateQtBlacklistsWuiElement(modifiedBlacklist);

            closeModifyLocalBlacklistDialog(param.getDialogId());
        } else {
            LOG.warn(NOTHING_TO_UPDATE_IN_BLACKLIST);
            // The dialog is closed in this branch as well, so an unchanged name still ends the
            // dialog normally.
            closeModifyLocalBlacklistDialog(param.getDialogId());
        }

        // Reached only when no exception was thrown above.
        monitor.finished();
    }

    /**
     * Clears the field only when the departing service is the one held, so removing some other
     * service keeps the current one.
     */
    protected void removeBlacklistService(BlacklistService service) {
        if (service.equals(getBlacklistService())) {
            setBlacklistService(null);
        }
    }
}
