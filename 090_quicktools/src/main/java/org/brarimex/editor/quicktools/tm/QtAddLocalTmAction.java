/*
 * Adds an existing local TM directory to the quick-tools TM list. longProcess gets the path in one
 * of two ways: on desktop, from a native directory dialog, remembering the chosen folder's parent
 * in the project paths; elsewhere, from the parameter, which checkParameter has already checked.
 * It then prepares the path, reads the stored Solr header to get the name and locales and to
 * confirm the type is LOCAL_TM, and opens a descriptor through TmService. It then registers that
 * descriptor in QtTmConfigurationItem and pushes it to the UI element. The three services arrive
 * through the add/remove hooks and are read through synchronized accessors.
 */
package org.brarimex.editor.quicktools.tm;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmPathPreparator;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtAddLocalTmAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtAddLocalTmAction.class);

    /**
     * Message-bundle texts (the VIEWABLE constants and the dialog title) are what the user sees,
     * while the literal English strings go into exceptions thrown without the viewable flag.
     */
    protected static final String ADDING_TM_MONITOR_VIEWABLE = Messages.getString("QtAddLocalTmAction.4"); //$NON-NLS-1$
    protected static final String CANT_LOAD_TM_VIEWABLE = Messages.getString("QtAddLocalTmAction.3"); //$NON-NLS-1$
    protected static final String DIALOG_TITLE_ANALYZE = Messages.getString("QtAddLocalTmAction.0"); //$NON-NLS-1$
    protected static final String PARAM_TM_PATH_EMPTY = "Parameter tmPath is null or empty."; //$NON-NLS-1$

    protected static final String SELECTED_FILE_NOT_DIRECTORY = "Selected file isn't a directory."; //$NON-NLS-1$

    protected static final String TM_ALREADY_ADDED_VIEWABLE = Messages.getString("QtAddLocalTmAction.5"); //$NON-NLS-1$
    protected static final String TM_PATH_BAD_VIEWABLE = Messages.getString("QtAddLocalTmAction.1"); //$NON-NLS-1$
    protected static final String TM_TYPE_BAD_VIEWABLE = Messages.getString("QtAddLocalTmAction.2"); //$NON-NLS-1$

    protected static final String USER_CANCELED_ACTION = "User canceled action"; //$NON-NLS-1$
    /**
     * Service references set by the add hooks and cleared by the remove hooks; every read and
     * write in this class goes through the synchronized getters and setters, so both happen under
     * the instance lock.
     */
    private AppResourcesService _appResourcesService;

    private NativeFileDialogService _nativeFileDialogService;

    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return QtAddLocalTmParameter.class;
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    /**
     * Looked up from the global context on each call instead of being injected like the services
     * below.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Opens a directory-open dialog and returns the absolute path of the chosen directory. It
     * throws ActionServiceException when the dialog is cancelled or the choice is not a directory.
     */
    private String openNativeDialog(ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setTitle(DIALOG_TITLE_ANALYZE);
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);

        // Starts in the TM folder last stored in the project paths, and falls back to the
        // application's memories directory when nothing is stored yet.
        String location = projectPathsConfigurationItem.getTmDirPath();
        if (StringUtils.isEmpty(location)) {
            try {
                location = getAppResourcesService().getMemoriesDir().getAbsolutePath();
            } catch (IOException e) {
                // A failure to resolve the memories directory is only logged; location keeps its
                // empty value and is still passed to the dialog config.
                LOG.error(e.getMessage());
            }
        }
        ConfigUtils.setInitialDir(config, location);

        String[] result = getNativeFileDialogService().open(config);
        // An empty result array or an empty first entry counts as cancellation, which aborts the
        // action with a non-viewable message.
        if (result.length == 0 || StringUtils.isEmpty(result[0])) {
            throw new ActionServiceException(USER_CANCELED_ACTION);
        }

        // Only the first returned path is used.
        File resultDir = new File(result[0]);
        if (!resultDir.isDirectory()) {
            throw new ActionServiceException(SELECTED_FILE_NOT_DIRECTORY);
        }

        return resultDir.getAbsolutePath();
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        _nativeFileDialogService = nativeFileDialogService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Stores the parent of the chosen TM directory rather than the directory itself, so the next
     * dialog opens beside it; choosing /data/tms/projA stores /data/tms. The changed item is then
     * written back through the holder.
     */
    private void storeSelectedPath(String path,
                                   UpdatableConfigurationItemHolder currentApplicationItemHolder,
                                   ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        String tmParentDirPath = new File(path).getParent();
        projectPathsConfigurationItem.setTmDirPath(tmParentDirPath);
        currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    /**
     * Sends only the newly added descriptor, as a one-element list, to the QtTmElement and then
     * calls createState on that element.
     */
    private void updateQtTmsWuiElement(TmConnectionDescriptor descriptor) {
        QtTmElement qtTmsElement = getWuiElementHolder().getElement(QtTmElement.class);
        qtTmsElement.setAddedTms(Collections.singletonList(descriptor));
        createState(qtTmsElement);
    }

    /**
     * Binding hooks; each remove counterpart clears the field only when the given service equals
     * the one currently held.
     */
    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setNativeFileDialogService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtAddLocalTmParameter param = (QtAddLocalTmParameter) parameter;

        if (!ContextHolder.getContext().isDesktop()) {
            if (StringUtils.isEmpty(param.getTmPath())) {
                // An empty path is an internal error (no viewable flag), whereas a missing or
                // non-directory path gets a user-facing message.
                throw new ActionServiceException(PARAM_TM_PATH_EMPTY);
            }

            File file = new File(param.getTmPath());

            if (!file.exists()) {
                throw new ActionServiceException(TM_PATH_BAD_VIEWABLE, true);
            }

            if (!file.isDirectory()) {
                throw new ActionServiceException(TM_TYPE_BAD_VIEWABLE, true);
            }
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        QtAddLocalTmParameter param = (QtAddLocalTmParameter) progressActionData.getActionParam();

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
        String tmPath = null;
        // The dialog and the saving of its parent folder happen before the monitor is created and
        // before notifyStart, so a cancelled dialog aborts the action before any progress is
        // reported.
        if (ContextHolder.getContext().isDesktop()) {
            ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
            tmPath = openNativeDialog(projectPathsConfigurationItem);
            storeSelectedPath(tmPath, currentApplicationItemHolder, projectPathsConfigurationItem);
        } else {
            tmPath = param.getTmPath();
        }

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        LocalTmPathPreparator localTmPathPreparator = new LocalTmPathPreparator();
        // The preparator's return value replaces tmPath, so header loading and descriptor creation
        // both use the prepared path.
        tmPath = localTmPathPreparator.checkAndPrepareExistingLocalTmPath(tmPath);

        // Defaults for the new descriptor are writable, selected and not primary; the name and
        // both locales are filled from the header.
        String symbolicName = null;
        Locale sourceLocale = null;
        Locale targetLocale = null;
        boolean readOnly = false;
        boolean selected = true;
        boolean primary = false;
        SolrServerHeader header = null;

        // The header stored with the TM supplies its connection name and source and target
        // locales; a TmException here becomes the viewable can't-load error with the cause
        // attached.
        try {
            CoresRepositoryManager repositoryManager = new CoresRepositoryManager();
            header = repositoryManager.loadSolrHeader(tmPath);
            symbolicName = header.getConnectionName();
            sourceLocale = header.getSource();
            targetLocale = header.getTarget();
        } catch (TmException e) {
            throw new ActionServiceException(CANT_LOAD_TM_VIEWABLE, e, true);
        }

        // Only a header of type LOCAL_TM is accepted; any other server type ends with the same
        // viewable error, without a cause.
        if (!header.getType().equals(SolrServerType.LOCAL_TM)) {
            throw new ActionServiceException(CANT_LOAD_TM_VIEWABLE, true);
        }

        monitor.message(ADDING_TM_MONITOR_VIEWABLE);

        try {
            LocalTmConnectionDescriptor localDescriptor = getTmService().createLocalTmDescriptor(tmPath, symbolicName,
                                                                                                 sourceLocale, targetLocale,
                                                                                                 readOnly, selected,
                                                                                                 primary);
            // TM options come from the default configuration holder, while the TM list itself
            // lives in the current application holder.
            TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext().getProjectManager()
                    .getDefaultConfigurationItemHolder().getProjectConfigurationItem(TmOptionsConfigurationItem.class);

            // The descriptor returned by openDescriptor, not the locally created one, is the one
            // stored in the list and shown in the UI.
            TmConnectionDescriptor descriptor = getTmService().openDescriptor(localDescriptor, true, monitor,
                                                                              tmOptionsItem);
            QtTmConfigurationItem qtTmItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(QtTmConfigurationItem.class);
            // A null id means the TM is already listed: nothing is saved and a warning dialog is
            // shown, but the action does not fail.
            String tmId = qtTmItem.addTmConnectionDescriptor(descriptor);
            if (tmId != null) {
                currentApplicationItemHolder.updateProjectConfigurationItem(qtTmItem);
                updateQtTmsWuiElement(descriptor);
            } else {
                displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.WARNING,
                                     WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, TM_ALREADY_ADDED_VIEWABLE);
            }
        } catch (TmServiceException e) {
            // A viewable service message is passed through to the user; otherwise the generic
            // can't-load text is used, with the cause kept.
            throw new ActionServiceException(e.isViewable() ? e.getMessage() : CANT_LOAD_TM_VIEWABLE, e, true);
        }

        // Reached after a successful add and after the duplicate warning; each thrown exception
        // skips it.
        monitor.finished();
    }

    /**
     * The held service is the receiver of equals here, while the other two remove hooks call
     * equals on the argument.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (getAppResourcesService().equals(service)) {
            setAppResourcesService(null);
        }
    }

    protected void removeNativeFileDialogService(NativeFileDialogService service) {
        if (service.equals(getNativeFileDialogService())) {
            setNativeFileDialogService(null);
        }
    }

    protected void removeTmService(TmService service) {
        if (service.equals(getTmService())) {
            setTmService(null);
        }
    }
}
