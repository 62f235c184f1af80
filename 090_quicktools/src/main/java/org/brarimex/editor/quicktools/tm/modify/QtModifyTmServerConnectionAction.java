/*
 * Handles a request to edit a stored HTTP translation-memory connection in the current
 * application's QtTmConfigurationItem. checkParameter rejects a request whose dialog id, TM id,
 * name or URL is empty. longProcess looks up the stored descriptor by TM id and compares it with
 * the request. Only when something differs does it build and open a new descriptor through the
 * held TmService, swap it into the item, save the item and push it to the QtTmElement. Unless an
 * exception is thrown, the dialog is closed and the monitor finished. The TmService field is set
 * and cleared through addTmService and removeTmService under synchronized accessors.
 */
package org.brarimex.editor.quicktools.tm.modify;

import java.util.Collections;
import java.util.Objects;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtModifyTmServerConnectionAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtModifyTmServerConnectionAction.class);

    /**
     * Localized format string, filled with the request URL and then the TM name when the
     * configuration item refuses the replacement descriptor.
     */
    protected static final String ALREADY_ADDED_TM_VIEWABLE = Messages.getString("QtModifyTmServerConnectionAction.0"); //$NON-NLS-1$

    /**
     * Logged at warn level when the request carries the same name, URL and cleanup password as the
     * stored descriptor.
     */
    protected static final String NOTHING_TO_UPDATE_IN_TM = "Nothing to update in tmDescriptor."; //$NON-NLS-1$

    protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_TM_ID_INVALID = "Parameter tmId is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_TM_NAME_INVALID = "Parameter tmName is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_URL_INVALID = "Parameter url is null or empty."; //$NON-NLS-1$
    // ---------------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------------

    private TmService _tmService;

    /**
     * checkParameter and longProcess both cast the incoming parameter to this type, so the two
     * must stay in step.
     */
    public Class<?> getParameterClass() {
        return QtModifyTmServerConnectionParameter.class;
    }

    /**
     * Looks up the WuiDialog element from the element holder and lets atomicCloseDialog close the
     * dialog matching the given id.
     */
    private void closeModifyTmDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Resolved from ContextHolder on each call rather than cached, so it follows whatever context
     * is current.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Synchronized together with setTmService so reads and writes of the field share the instance
     * lock; returns null after the matching service has been removed.
     */
    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * True as soon as any of name, URL or cleanup password differs. Objects.equals treats two
     * nulls as equal, so a null password on both sides counts as unchanged, while a request with
     * password "a" against a stored null yields true.
     */
    private boolean isTmUpdatable(QtModifyTmServerConnectionParameter param,
            HttpTmConnectionDescriptor oldTmDescriptor) {
        return !Objects.equals(param.getTmName(), oldTmDescriptor.getSymbolicName())
                || !Objects.equals(param.getUrl(), oldTmDescriptor.getUrl())
                || !Objects.equals(param.getCleanupPassword(), oldTmDescriptor.getCleanupPassword());
    }

    /**
     * Builds the replacement descriptor. Locales, read-only, selected and primary are fixed values
     * and are not copied from the old descriptor, and the cleanup password always comes from the
     * request.
     */
    private TmConnectionDescriptor provideDescriptor(QtModifyTmServerConnectionParameter param,
            HttpTmConnectionDescriptor oldHttpTmDescriptor, ProcessMonitor monitor) {
        String symbolicName = param.getTmName();

        Locale sourceLocale = null;
        Locale targetLocale = null;

        boolean readOnly = false;
        boolean selected = true;
        boolean primary = false;

        String cleanupPassword = param.getCleanupPassword();
        // The flag is carried over from the stored descriptor; the request cannot change it.
        boolean useObfuscatedUrl = oldHttpTmDescriptor.isUseObfuscatedUrl();

        // rewrite the URL only if the URL wasn't obfuscated before
        String url = useObfuscatedUrl ? oldHttpTmDescriptor.getUrl() : param.getUrl();

        HttpTmConnectionDescriptor descriptor = getTmService().createHttpTmDescriptor(url, symbolicName, sourceLocale,
                targetLocale, readOnly, selected, primary, cleanupPassword, useObfuscatedUrl);

        try {
            // The descriptor is opened with connecting enabled, so a server that cannot be reached
            // surfaces here as a TmServiceException.
            boolean connectInd = Boolean.TRUE;
            // TM options are read from the default configuration item holder, not from the current
            // application holder used in longProcess.
            TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext().getProjectManager()
                    .getDefaultConfigurationItemHolder().getProjectConfigurationItem(TmOptionsConfigurationItem.class);

            return getTmService().openDescriptor(descriptor, connectInd, monitor,
                    tmOptionsItem);
        } catch (TmServiceException e) {
            // Wraps the service failure so the action reports its localized message; nothing has
            // been written to the configuration item at this point.
            throw new ActionServiceException(e.getLocalizedMessage(), e, Boolean.TRUE);
        }
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Sends the UI element a single-entry list holding only the changed descriptor, then passes
     * the element to createState.
     */
    private void updateQtTmWuiElement(TmConnectionDescriptor descriptor) {
        QtTmElement qtTmsElement = getWuiElementHolder().getElement(QtTmElement.class);
        qtTmsElement.setUpdatedTms(Collections.singletonList(descriptor));

        createState(qtTmsElement);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    /**
     * Only the four string fields are checked; StringUtils.isEmpty rejects each of them when null
     * or empty, while a null cleanup password is accepted.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtModifyTmServerConnectionParameter param = (QtModifyTmServerConnectionParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
        }

        if (StringUtils.isEmpty(param.getTmId())) {
            throw new ActionServiceException(PARAM_TM_ID_INVALID);
        }

        if (StringUtils.isEmpty(param.getTmName())) {
            throw new ActionServiceException(PARAM_TM_NAME_INVALID);
        }

        if (StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(PARAM_URL_INVALID);
        }
    }

    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        QtModifyTmServerConnectionParameter param = (QtModifyTmServerConnectionParameter) progressActionData
                .getActionParam();

        // The monitor is created before notifyStart and is marked finished only at the end of the
        // normal path.
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        String tmId = param.getTmId();

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        QtTmConfigurationItem qtTmItem = currentApplicationItemHolder
                .getProjectConfigurationItem(QtTmConfigurationItem.class);
        // The id comes straight from the request; the HTTP cast below relies on this entry being
        // an HTTP descriptor.
        TmConnectionDescriptor oldTmDescriptor = qtTmItem.getTmConnectionDescriptorById(tmId);
        // in HTTP flow, conversion will always give a valid result
        HttpTmConnectionDescriptor oldHttpTmDescriptor = (HttpTmConnectionDescriptor) oldTmDescriptor;

        if (isTmUpdatable(param, oldHttpTmDescriptor)) {
            TmConnectionDescriptor modifiedTm = provideDescriptor(param, oldHttpTmDescriptor, monitor);
            // When the item rejects the replacement, the error is thrown before the save, so the
            // configuration stays unchanged and the dialog stays open.
            if (!qtTmItem.updateTmConnectionDescriptor(tmId, modifiedTm)) {
                throw new ActionServiceException(
                        String.format(ALREADY_ADDED_TM_VIEWABLE, param.getUrl(), param.getTmName()), Boolean.TRUE);
            }

            // Writes the modified item back to the holder only after the in-memory replacement has
            // succeeded.
            currentApplicationItemHolder.updateProjectConfigurationItem(qtTmItem);

            // The UI is refreshed before the dialog closes, so the list already shows the new
            // entry.
            updateQtTmWuiElement(modifiedTm);
            closeModifyTmDialog(param.getDialogId());

        } else {
            // Even with nothing to change, the dialog is closed so the user is not left with it
            // open.
            LOG.warn(NOTHING_TO_UPDATE_IN_TM);
            closeModifyTmDialog(param.getDialogId());
        }

        monitor.finished();
    }

    /**
     * Clears the field only if the departing service is the one currently held, so removing some
     * other service has no effect.
     */
    protected void removeTmService(TmService service) {
        if (service.equals(getTmService())) {
            setTmService(null);
        }
    }
}
