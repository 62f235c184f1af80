/*
 * Handles a request to edit a stored GL-type translation-memory connection, following the same
 * path as the HTTP variant. Validation additionally requires a non-null cleanup password when
 * useCleanupPassword is set. Change detection and the replacement descriptor also cover the
 * encryption setting and the checkbox that enables the cleanup password. On a changed request,
 * longProcess opens a new GlTmConnectionDescriptor through the held TmService, replaces the stored
 * entry by TM id and saves it. It then refreshes the QtTmElement and closes the dialog, and closes
 * the dialog without changes when nothing differs.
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
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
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

public class QtModifyTmWfServerConnectionAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtModifyTmWfServerConnectionAction.class);

    /**
     * Localized format string filled with the request URL and then the TM name when the
     * configuration item rejects the replacement.
     */
    protected static final String ALREADY_ADDED_TM_VIEWABLE = Messages.getString("QtModifyTmWfServerConnectionAction.0"); //$NON-NLS-1$

    protected static final String NOTHING_TO_UPDATE_IN_TM = "Nothing to update in tmDescriptor."; //$NON-NLS-1$

    /**
     * Raised by checkParameter when the checkbox is set but no password string was sent.
     */
    protected static final String PARAM_CLEANUP_PASSWORD_MUST_BE_SPECIFIED_IF_USE_CLEANUP_PASSWORD_IS_CHECKED = "Parameter cleanupPassword must be specified if useCleanupPassword is checked!"; //$NON-NLS-1$

    protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_TM_ID_INVALID = "Parameter tmId is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_TM_NAME_INVALID = "Parameter tmName is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_URL_INVALID = "Parameter url is null or empty."; //$NON-NLS-1$

    // ---------------------------------------------------------------------------------
    // Members

    // ---------------------------------------------------------------------------------

    private TmService _tmService;

    /**
     * Both checkParameter and longProcess cast the incoming parameter to this type.
     */
    public Class<?> getParameterClass() {
        return QtModifyTmWfServerConnectionParameter.class;
    }

    /**
     * Finds the WuiDialog element and closes the dialog with the given id via atomicCloseDialog.
     */
    private void closeModifyTmDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Shares the instance lock with setTmService; may return null after removeTmService cleared
     * the matching service.
     */
    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Both the cast and the comparison assume the stored descriptor is a GlTmConnectionDescriptor.
     * The cleanup password is compared as null when useCleanupPassword is not set, so unchecking it
     * alone triggers an update if a cleanup password is stored.
     */
    private boolean isTmUpdatable(QtModifyTmWfServerConnectionParameter param, TmConnectionDescriptor oldTmDescriptor) {
        // Name and URL are read through the general interface, while cleanup password and
        // encryption need the GL-specific type.
        GlTmConnectionDescriptor oldGlTmDescriptor = (GlTmConnectionDescriptor) oldTmDescriptor;

        // Any single difference returns true. Example: same name, URL and password, stored
        // encryption false and request true, so only the last clause fires and the TM is rebuilt.
        return !Objects.equals(param.getTmName(), oldTmDescriptor.getSymbolicName())
                || !Objects.equals(param.getUrl(), oldTmDescriptor.getUrl())
                || !Objects.equals(param.isUseCleanupPassword() ? param.getCleanupPassword() : null,
                        oldGlTmDescriptor.getCleanupPassword())
                || !Objects.equals(param.isEncryptConnection(), oldGlTmDescriptor.isEncryptConnection());
    }

    /**
     * Builds the replacement GL descriptor. Locales, read-only, selected and primary are fixed
     * values, and encryption always follows the request.
     */
    private TmConnectionDescriptor provideDescriptor(QtModifyTmWfServerConnectionParameter param,
            TmConnectionDescriptor oldTmDescriptor, ProcessMonitor monitor) {
        String symbolicName = param.getTmName();

        Locale sourceLocale = null;
        Locale targetLocale = null;

        boolean readOnly = false;
        boolean selected = true;
        boolean primary = false;

        String cleanupPassword;
        String url;

        GlTmConnectionDescriptor oldGlTmDescriptor = (GlTmConnectionDescriptor) oldTmDescriptor;
        boolean useObfuscatedUrl = oldGlTmDescriptor.isUseObfuscatedUrl();

        // rewrite the URL only if the URL wasn't obfuscated before
        if (useObfuscatedUrl) {
            url = oldGlTmDescriptor.getUrl();
            cleanupPassword = oldGlTmDescriptor.getCleanupPassword();
        } else {
            url = param.getUrl();
            // With the checkbox cleared the password is dropped to null even if the request
            // carried one, matching how isTmUpdatable compares it.
            cleanupPassword = param.isUseCleanupPassword() ? param.getCleanupPassword() : null;
        }

        boolean encryptConnection = param.isEncryptConnection();

        // The flag from the old descriptor is passed through unchanged, so the new entry keeps the
        // same URL handling.
        GlTmConnectionDescriptor descriptor = getTmService().createGlTmDescriptor(url, symbolicName, sourceLocale,
                targetLocale, readOnly, selected, primary, encryptConnection, cleanupPassword, useObfuscatedUrl);

        try {
            boolean connectInd = Boolean.TRUE;
            // TM options come from the default configuration item holder, not the current
            // application holder.
            TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext().getProjectManager()
                    .getDefaultConfigurationItemHolder().getProjectConfigurationItem(TmOptionsConfigurationItem.class);

            // Opening with connecting enabled means an unreachable server fails here, before
            // anything is stored.
            return getTmService().openDescriptor(descriptor, connectInd, monitor,
                    tmOptionsItem);
        } catch (TmServiceException e) {
            // Rethrown as an ActionServiceException carrying the localized message; the
            // configuration item is untouched.
            throw new ActionServiceException(e.getLocalizedMessage(), e, Boolean.TRUE);
        }
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Hands the UI element a one-element list holding only the changed descriptor, then passes it
     * to createState.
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
     * String fields are rejected when null or empty via StringUtils.isEmpty; the cleanup password
     * is checked only against null.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtModifyTmWfServerConnectionParameter param = (QtModifyTmWfServerConnectionParameter) parameter;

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

        // An empty password passes this check when the checkbox is set, and with the checkbox
        // cleared any password value is ignored.
        if (param.isUseCleanupPassword() && (param.getCleanupPassword() == null)) {
            throw new ActionServiceException(PARAM_CLEANUP_PASSWORD_MUST_BE_SPECIFIED_IF_USE_CLEANUP_PASSWORD_IS_CHECKED);
        }
    }

    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        QtModifyTmWfServerConnectionParameter param = (QtModifyTmWfServerConnectionParameter) progressActionData
                .getActionParam();

        // Monitor creation precedes notifyStart; finished is reached only when no exception is
        // thrown.
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        String tmId = param.getTmId();

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        QtTmConfigurationItem qtTmItem = currentApplicationItemHolder
                .getProjectConfigurationItem(QtTmConfigurationItem.class);
        // No cast here; isTmUpdatable and provideDescriptor each cast this entry to
        // GlTmConnectionDescriptor.
        TmConnectionDescriptor oldTmDescriptor = qtTmItem.getTmConnectionDescriptorById(tmId);

        if (isTmUpdatable(param, oldTmDescriptor)) {
            TmConnectionDescriptor modifiedTm = provideDescriptor(param, oldTmDescriptor, monitor);

            // A false result aborts before saving, leaving both the stored item and the dialog as
            // they were.
            if (!qtTmItem.updateTmConnectionDescriptor(tmId, modifiedTm)) {
                throw new ActionServiceException(
                        String.format(ALREADY_ADDED_TM_VIEWABLE, param.getUrl(), param.getTmName()), Boolean.TRUE);
            }

            // Persists the item only after the in-memory replacement succeeded.
            currentApplicationItemHolder.updateProjectConfigurationItem(qtTmItem);

            // The UI list is refreshed before the dialog closes.
            updateQtTmWuiElement(modifiedTm);
            closeModifyTmDialog(param.getDialogId());

        } else {
            // Nothing differs, so the item is neither rebuilt nor saved, but the dialog is still
            // closed.
            LOG.warn(NOTHING_TO_UPDATE_IN_TM);
            closeModifyTmDialog(param.getDialogId());
        }

        monitor.finished();
    }

    /**
     * Clears the field only when the departing service equals the held one.
     */
    protected void removeTmService(TmService service) {
        if (service.equals(getTmService())) {
            setTmService(null);
        }
    }
}
