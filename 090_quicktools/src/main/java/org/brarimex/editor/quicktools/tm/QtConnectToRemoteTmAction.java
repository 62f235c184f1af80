/*
 * Connects to a remote TM of type http, wfa or gltm and adds it to the quick-tools TM list.
 * checkParameter rejects a missing dialog id, name, type or URL, a non-remote type, and a wfa
 * request without an API key. longProcess first asks TmRestrictionsService whether remote TMs are
 * allowed and shows its error if not. Otherwise provideRemoteTm builds and opens a type-specific
 * descriptor, the result is stored in QtTmConfigurationItem, the UI element is updated and the
 * originating dialog closed. Both services arrive through the add/remove hooks and are read
 * through synchronized accessors.
 */
package org.brarimex.editor.quicktools.tm;

import java.util.Collections;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

public class QtConnectToRemoteTmAction extends AbstractWuiAction {

    /**
     * Bundle texts ending in VIEWABLE are thrown with the viewable flag; the literal English
     * strings are internal messages, and the two with %s are formatted with the connection type.
     */
    protected static final String API_KEY_MISSING_VIEWABLE = Messages.getString("QtConnectToRemoteTmAction.4"); //$NON-NLS-1$
    protected static final String BAD_URL_VIEWABLE = Messages.getString("QtConnectToRemoteTmAction.1"); //$NON-NLS-1$

    protected static final String CANT_CONNECT_TO_TM_VIEWABLE = Messages.getString("QtConnectToRemoteTmAction.3"); //$NON-NLS-1$
    protected static final String PARAM_CONNECTION_TYPE_EMPTY = "Parameter connectionType is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty."; //$NON-NLS-1$
    protected static final String PARAM_TM_TYPE_INVALID_REMOTE = "Parameter tmType %s is not valid remote type."; //$NON-NLS-1$

    protected static final String TM_ALREADY_ADDED_VIEWABLE = Messages.getString("QtConnectToRemoteTmAction.0"); //$NON-NLS-1$
    protected static final String TM_NAME_EMPTY_VIEWABLE = Messages.getString("QtConnectToRemoteTmAction.2"); //$NON-NLS-1$
    protected static final String UNSUPPORTED_TM_TYPE = "Tm type %s is not supported."; //$NON-NLS-1$
    private TmRestrictionsService _tmRestrictionsService;
    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return QtConnectToRemoteTmParameter.class;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized TmRestrictionsService getTmRestrictionsService() {
        return _tmRestrictionsService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Exact, case-sensitive match against the three remote type names; the literals are the
     * receivers, so null returns false, and so does "HTTP".
     */
    private boolean isRemote(String tmType) {
        return "http".equals(tmType)
                || "wfa".equals(tmType)
                || "gltm".equals(tmType);
    }

    /**
     * Builds a descriptor for the requested connection type and opens it. Every descriptor starts
     * writable, selected and not primary, with null source and target locales.
     */
    private TmConnectionDescriptor provideRemoteTm(QtConnectToRemoteTmParameter param,
                                                            ProcessMonitor monitor,
                                                            TmOptionsConfigurationItem tmOptionsItem) {
        String url = param.getUrl();
        String name = param.getTmName();
        Locale sourceLocale = null;
        Locale targetLocale = null;
        boolean readOnly = false;
        boolean selected = true;
        boolean primary = false;
        boolean useObfuscatedUrl = false;
        TmConnectionDescriptor createdDescriptor;
        String connectionType = param.getConnectionType();
        // http always passes the cleanup password from the parameter, whatever the
        // useCleanupPassword flag says.
        if ("http".equals(connectionType)) {
            String cleanupPassword = param.getCleanupPassword();
            HttpTmConnectionDescriptor httpTmDescriptor = getTmService()
                    .createHttpTmDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected, primary, cleanupPassword,
                            useObfuscatedUrl);
            createdDescriptor = httpTmDescriptor;
        } else if ("gltm".equals(connectionType)) {
            // gltm passes the password only when useCleanupPassword is set (null otherwise) and
            // also passes the encryption flag.
            String cleanupPassword = param.isUseCleanupPassword() ? param.getCleanupPassword() : null;
            boolean encryptConnection = param.isEncryptConnection();
            GlTmConnectionDescriptor glTmDescriptor = getTmService()
                    .createGlTmDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected, primary, encryptConnection,
                            cleanupPassword, useObfuscatedUrl);
            createdDescriptor = glTmDescriptor;
        }else if ("wfa".equals(connectionType)) {
            String wfaUrl = param.getUrl();
            String apiKey = param.getApiKey();
            // wfa merges the URL and API key into a single connection string, which replaces url
            // as the descriptor address; no cleanup password is passed.
            url = WfaTmUrlHelper.createConnectionString(wfaUrl, apiKey);
            createdDescriptor = getTmService().createWfaTmDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected, primary);
        } else {
            // Reached only for a type other than the three above; checkParameter already rejects
            // such types through isRemote.
            throw new TmServiceException(String.format(UNSUPPORTED_TM_TYPE, connectionType));
        }
        // Only failures while opening become the viewable can't-connect error; exceptions from the
        // create calls above are not caught here.
        try {
            return getTmService().openDescriptor(createdDescriptor, true, monitor, tmOptionsItem);
        } catch (TmServiceException e) {
            throw new ActionServiceException(CANT_CONNECT_TO_TM_VIEWABLE, e, true);
        }
    }

    /**
     * Finds the WuiDialog element and closes the dialog with the given id through
     * atomicCloseDialog.
     */
    private void removeDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    private synchronized void setTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
        _tmRestrictionsService = tmRestrictionsService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Sends only the new descriptor, as a one-element list, to the QtTmElement and then calls
     * createState on it.
     */
    private void updateQtTmsWuiElement(TmConnectionDescriptor descriptor) {
        QtTmElement qtTmsElement = getWuiElementHolder().getElement(QtTmElement.class);
        qtTmsElement.setAddedTms(Collections.singletonList(descriptor));
        createState(qtTmsElement);
    }

    protected void addTmRestrictionsService(TmRestrictionsService service) {
        setTmRestrictionsService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtConnectToRemoteTmParameter param = (QtConnectToRemoteTmParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(PARAM_DIALOG_ID_EMPTY);
        }

        if (StringUtils.isEmpty(param.getTmName())) {
            throw new ActionServiceException(TM_NAME_EMPTY_VIEWABLE, true);
        }

        String connectionType = param.getConnectionType();
        if (StringUtils.isEmpty(connectionType)) {
            throw new ActionServiceException(PARAM_CONNECTION_TYPE_EMPTY);
        }

        if (!isRemote(connectionType)) {
            throw new ActionServiceException(String.format(PARAM_TM_TYPE_INVALID_REMOTE, connectionType));
        }

        if (StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(BAD_URL_VIEWABLE, true);
        }

        // Only wfa requires an API key; http and gltm may leave it empty.
        if ("wfa".equals(connectionType)) {
            if (StringUtils.isEmpty(param.getApiKey())) {
                throw new ActionServiceException(API_KEY_MISSING_VIEWABLE, true);
            }
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        QtConnectToRemoteTmParameter param = (QtConnectToRemoteTmParameter) progressActionData.getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        // The holder is passed to canWorkWithRemoteTm, and when that returns false, its object
        // becomes the text of the error dialog.
        ObjectHolder<String> errorMessage = new ObjectHolder<String>();
        boolean actionAllowed = getTmRestrictionsService().canWorkWithRemoteTm(errorMessage);
        if (actionAllowed) {
            UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                    .getCurrentApplicationConfigurationItemHolder();
            TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext().getProjectManager()
                    .getDefaultConfigurationItemHolder().getProjectConfigurationItem(TmOptionsConfigurationItem.class);
            TmConnectionDescriptor descriptor = provideRemoteTm(param, monitor, tmOptionsItem);
            QtTmConfigurationItem qtTmItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(QtTmConfigurationItem.class);
            // A null id means this TM is already listed, and the action fails with a viewable
            // error; removeDialog runs only on success, so the dialog stays open for another
            // attempt.
            String tmId = qtTmItem.addTmConnectionDescriptor(descriptor);
            if (tmId != null) {
                currentApplicationItemHolder.updateProjectConfigurationItem(qtTmItem);
                updateQtTmsWuiElement(descriptor);
                removeDialog(param.getDialogId());
            } else {
                throw new ActionServiceException(TM_ALREADY_ADDED_VIEWABLE, true);
            }
        } else {
            // A restriction refusal is shown as an error dialog rather than thrown, so the monitor
            // below still finishes.
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                                 WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage.getObject());
        }

        monitor.finished();
    }

    /**
     * Each hook clears the field only when the given service equals the one currently held.
     */
    protected void removeTmRestrictionsService(TmRestrictionsService service) {
        if (service.equals(getTmRestrictionsService())) {
            setTmRestrictionsService(null);
        }
    }

    protected void removeTmService(TmService service) {
        if (service.equals(getTmService())) {
            setTmService(null);
        }
    }
}
