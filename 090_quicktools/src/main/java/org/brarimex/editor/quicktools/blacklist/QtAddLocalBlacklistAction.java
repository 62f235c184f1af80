/*
 * Adds an existing local blacklist directory to the Quick Tools blacklist configuration of the
 * current application. Outside desktop mode, checkParameter first validates the path taken from
 * the parameter. longProcess then takes the path either from a native directory dialog (desktop)
 * or from the parameter, and loads the directory's Solr header. It rejects anything not of type
 * LOCAL_BLACKLIST, opens a descriptor through the blacklist service and stores it in
 * QtBlacklistConfigurationItem. The three services are bound and released through the add and
 * remove methods, and they must be bound before the action runs.
 */
package org.brarimex.editor.quicktools.blacklist;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.LocalBlacklistPathPreparator;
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
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtAddLocalBlacklistAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtAddLocalBlacklistAction.class);

    /**
     * The *_VIEWABLE texts come from the Messages bundle and are passed to ActionServiceException
     * with the extra true argument, while the plain English constants below are passed without it.
     */
    protected static final String BLACKLIST_ALREADY_ADDED_VIEWABLE = Messages
            .getString("QtAddLocalBlacklistAction.4");

    protected static final String BLACKLIST_PATH_BAD_VIEWABLE = Messages.getString("QtAddLocalBlacklistAction.0");

    protected static final String BLACKLIST_TYPE_BAD_VIEWABLE = Messages.getString("QtAddLocalBlacklistAction.1");

    protected static final String CANT_LOAD_BLACKLIST_VIEWABLE = Messages.getString("QtAddLocalBlacklistAction.2");

    protected static final String DIALOG_TITLE_VIEWABLE = Messages.getString("QtAddLocalBlacklistAction.3");

    protected static final String PARAM_BLACKLIST_PATH_EMPTY = "Parameter blacklistPath is null or empty.";

    protected static final String SELECTED_FILE_NOT_DIRECTORY = "Selected file isn't a directory.";

    protected static final String USER_CANCELED_ACTION = "User canceled action";

    private AppResourcesService _appResourcesService;

    private BlacklistService _blacklistService;

    private NativeFileDialogService _nativeFileDialogService;

    @Override
    public Class<?> getParameterClass() {
        return QtAddLocalBlacklistParameter.class;
    }

    /**
     * Service fields are read and written only through these synchronized accessors, so a bind or
     * unbind on another thread is seen consistently by a running action.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    /**
     * Looked up from the global context on every call rather than stored in a field.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Opens a directory chooser that starts in the remembered blacklist parent folder and returns
     * the chosen directory as an absolute path. It throws ActionServiceException if the user
     * cancels or picks something that is not a directory.
     */
    private String openNativeDialog(ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        NativeFileDialogConfig config = new NativeFileDialogConfig();

        config.setTitle(DIALOG_TITLE_VIEWABLE);
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);

        String location = projectPathsConfigurationItem.getBlacklistPath();
        // With no remembered folder, fall back to the application's blocklist directory. If
        // resolving it fails, the error is only logged, location keeps its value and the dialog
        // still opens.
        if (StringUtils.isEmpty(location)) {
            try {
                location = getAppResourcesService().getBlocklistDir().getAbsolutePath();
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }

        ConfigUtils.setInitialDir(config, location);

        String[] result = getNativeFileDialogService().open(config);

        // An empty result array or an empty first entry counts as a cancelled dialog. Throwing
        // here stops longProcess before any progress is reported.
        if (result.length == 0 || StringUtils.isEmpty(result[0])) {
            throw new ActionServiceException(USER_CANCELED_ACTION);
        }

        File resultDir = new File(result[0]);

        if (!resultDir.isDirectory()) {
            throw new ActionServiceException(SELECTED_FILE_NOT_DIRECTORY);
        }

        return resultDir.getAbsolutePath();
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        _nativeFileDialogService = nativeFileDialogService;
    }

    /**
     * Sends the WUI element a state whose added list holds only the new descriptor, not the full
     * configured list.
     */
    private void updateQtBlacklistsWuiElement(BlacklistConnectionDescriptor descriptor) {
        QtBlacklistElement qtBlacklistsElement = getWuiElementHolder()
                .getElement(QtBlacklistElement.class);
        qtBlacklistsElement.setAddedBlacklists(Collections.singletonList(descriptor));

        createState(qtBlacklistsElement);
    }

    /**
     * Binding hooks for the services. The remove variants below clear a field only when the given
     * service equals the one currently held, so unbinding a different instance leaves the current
     * one in place.
     */
    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setNativeFileDialogService(service);
    }

    /**
     * In desktop mode the path comes from the dialog in longProcess, so nothing is checked here.
     * Otherwise the path must be non-empty, exist and be a directory, checked in that order so an
     * empty path never reaches new File.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtAddLocalBlacklistParameter param = (QtAddLocalBlacklistParameter) parameter;

        if (!ContextHolder.getContext().isDesktop()) {
            if (StringUtils.isEmpty(param.getBlacklistPath())) {
                throw new ActionServiceException(PARAM_BLACKLIST_PATH_EMPTY);
            }

            File file = new File(param.getBlacklistPath());

            if (!file.exists()) {
                throw new ActionServiceException(BLACKLIST_PATH_BAD_VIEWABLE, true);
            }

            if (!file.isDirectory()) {
                throw new ActionServiceException(BLACKLIST_TYPE_BAD_VIEWABLE, true);
            }
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        QtAddLocalBlacklistParameter param = (QtAddLocalBlacklistParameter) progressActionData.getActionParam();

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        String blacklistPath;

        if (ContextHolder.getContext().isDesktop()) {
            ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

            blacklistPath = openNativeDialog(projectPathsConfigurationItem);

            // The parent of the chosen directory is remembered: picking "/data/lists/bl1" stores
            // "/data/lists", and the next dialog opens there. It is saved before the blacklist is
            // loaded, so it persists even if loading fails.
            String blacklistParentDirPath = new File(blacklistPath).getParent();
            projectPathsConfigurationItem.setBlacklistPath(blacklistParentDirPath);
            currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
        } else {
            blacklistPath = param.getBlacklistPath();
        }

        // Progress starts only once a path is known, so a cancelled dialog never shows a started
        // task.
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        LocalBlacklistPathPreparator preparator = new LocalBlacklistPathPreparator();
        // From here on, the path returned by the preparator is the one loaded and stored, not the
        // raw selection.
        blacklistPath = preparator.checkAndPrepareExistingLocalBlacklistPath(blacklistPath);

        // The new blacklist is registered as writable and selected, while its name and target
        // locale come from the header.
        String symbolicName = null;
        Locale targetLocale = null;
        boolean readOnly = false;
        boolean selected = true;
        SolrServerHeader header = null;

        try {
            CoresRepositoryManager manager = new CoresRepositoryManager();
            header = manager.loadSolrHeader(blacklistPath);

            symbolicName = header.getConnectionName();
            targetLocale = header.getTarget();
        } catch (TmException e) {
            // A failure to read the header becomes the cannot-load message, flagged with true like
            // the other viewable texts.
            throw new ActionServiceException(CANT_LOAD_BLACKLIST_VIEWABLE, e, true); // load exception
        }

        // A readable header of another Solr server type gets the same message, so the user sees no
        // difference between the two cases.
        if (!header.getType().equals(SolrServerType.LOCAL_BLACKLIST)) {
            throw new ActionServiceException(CANT_LOAD_BLACKLIST_VIEWABLE, true); // bad type exception
        }

        try {
            LocalBlacklistConnectionDescriptor localDescriptor = getBlacklistService()
                    .createLocalBlacklistDescriptor(blacklistPath, symbolicName, targetLocale, readOnly, selected);

            // The descriptor returned by openDescriptor, not the local one, is what gets stored
            // and shown.
            BlacklistConnectionDescriptor descriptor = getBlacklistService().openDescriptor(localDescriptor, true,
                    monitor);

            QtBlacklistConfigurationItem qtBlacklistItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

            // A null id is reported as already added. Only a non-null id saves the configuration
            // item and updates the WUI element.
            String blacklistId = qtBlacklistItem.addBlacklistConnectionDescriptor(descriptor);
            if (blacklistId != null) {
                currentApplicationItemHolder.updateProjectConfigurationItem(qtBlacklistItem);
                updateQtBlacklistsWuiElement(descriptor);
            } else {
                displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.WARNING,
                        WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, BLACKLIST_ALREADY_ADDED_VIEWABLE);
            }

        } catch (BlacklistServiceException e) {
            // Service errors marked viewable keep their own message; all others fall back to the
            // cannot-load text.
            throw new ActionServiceException(e.isViewable() ? e.getMessage() : CANT_LOAD_BLACKLIST_VIEWABLE, e, true);
        }
    }

    protected void removeAppResourcesService(AppResourcesService service) {
        if (getAppResourcesService().equals(service)) {
            setAppResourcesService(null);
        }
    }

    protected void removeBlacklistService(BlacklistService service) {
        if (service.equals(getBlacklistService())) {
            setBlacklistService(null);
        }
    }

    protected void removeNativeFileDialogService(NativeFileDialogService service) {
        if (service.equals(getNativeFileDialogService())) {
            setNativeFileDialogService(null);
        }
    }
}
