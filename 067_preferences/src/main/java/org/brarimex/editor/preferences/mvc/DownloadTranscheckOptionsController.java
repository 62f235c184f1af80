/*
 * Exports the open project's transcheck settings as an XML file and starts a browser download of
 * it. The handler reads the project's TranscheckProjectConfigurationItem and converts it into a
 * fresh TransCheckConfig. It writes that config to a temporary file in the user's download folder
 * and registers the file with the file reference keeper. It then queues a safeFileDownload pending
 * item, which the WUI executor runs as a file download. The three services live in synchronized
 * fields that the add and remove hooks set and clear.
 */
package org.brarimex.editor.preferences.mvc;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.UserDataManager;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.transcheck.converter.TranscheckConfigConverter;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.FileDownloadParameter;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.brarimex.tm3.transcheck.TransCheckConfigHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadTranscheckOptionsController extends AbstractWuiController {

    private static final String DOT_XML = ".xml";

    private static final Logger LOG = LoggerFactory.getLogger(DownloadTranscheckOptionsController.class);

    protected static final String NO_OPEN_MLPROJECT = "There is no opened mlProject";

    /**
     * This is the prefix for File.createTempFile, which adds generated characters between it and
     * the .xml suffix and requires a prefix of at least three characters.
     */
    protected static final String TRANSCHECK_OPTIONS_FILE_NAME = "transcheck";

    protected static final String UNABLE_TO_CREATE_TRANSCHECK_OPTIONS_FILE = "Unable to create temporary xml transcheck options file.";

    private SafeFileReferencesKeeperService _safeFileRefKeeperService;

    private TranscheckService _transcheckService;

    private UserDataManager _userDataManager;

    @Override
    public Class<?> getParameterClass() {
        return DownloadTranscheckOptionsParameter.class;
    }

    /**
     * The download folder is resolved from the user's temp directory through the user data
     * manager. An IOException is logged and rethrown as ControllerServiceException with the extra
     * true flag.
     */
    private File createTempTranscheckOptionsFile() {
        UserContext context = ContextHolder.getContext();
        String tempUserDir = context.getTempUserDir();
        try {
            File tmpFolder = getUserDataManager().getTempResourcesProvider().getDownloadDir(tempUserDir);
            return File.createTempFile(TRANSCHECK_OPTIONS_FILE_NAME, DOT_XML, tmpFolder);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new ControllerServiceException(UNABLE_TO_CREATE_TRANSCHECK_OPTIONS_FILE, true);
        }
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized SafeFileReferencesKeeperService getSafeFileReferencesKeeperService() {
        return _safeFileRefKeeperService;
    }

    private synchronized TranscheckService getTranscheckService() {
        return _transcheckService;
    }

    private synchronized UserDataManager getUserDataManager() {
        return _userDataManager;
    }

    private void initiateDownloadFile(File tempTranscheckOptionsFile) {
        FileHolder fileHolder = new FileHolder(tempTranscheckOptionsFile, true);
        // The keeper returns an id for the file, and only that id, not the file path, goes into
        // the download parameter.
        String downloadId = getSafeFileReferencesKeeperService().registerFileHolder(fileHolder);
        FileDownloadParameter fileDownloadParameter = new FileDownloadParameter(downloadId);
        // The pending item names the safeFileDownload handler with a NullPreprocessor. Its
        // returned id is what the executor is told to run.
        String pendingId = getPendingPoolService().addPendingItem(
                new PendingItemHolder("safeFileDownload", fileDownloadParameter, new NullPreprocessor()));
        WuiExecutor wuiExecutor = getWuiElementHolder().<WuiExecutor> getElement(WuiExecutor.class);
        wuiExecutor.execute(pendingId, ExecutorCallType.FILE_DOWNLOADER);
        // createState is called after execute on the same executor element.
        createState(wuiExecutor);
    }

    private synchronized void setSafeFileReferencesKeeperService(
            SafeFileReferencesKeeperService safeFileRefKeeperService) {
        _safeFileRefKeeperService = safeFileRefKeeperService;
    }

    private synchronized void setTranscheckService(TranscheckService service) {
        _transcheckService = service;
    }

    private synchronized void setUserDataManager(UserDataManager userDataManager) {
        _userDataManager = userDataManager;
    }

    protected void addSafeFileReferencesKeeperService(SafeFileReferencesKeeperService service) {
        setSafeFileReferencesKeeperService(service);
    }

    protected void addTranscheckService(TranscheckService service) {
        setTranscheckService(service);
    }

    protected void addUserDataManager(UserDataManager userDataManager) {
        setUserDataManager(userDataManager);
    }

    @Override
    protected ModelAndView internalHandle(Object obj) throws ControllerServiceException {
        MlProject mlProject = getProjectManager().getOpenedMlProject();
        // With no open project, the request stops before any config is built or any file is
        // created.
        if (mlProject == null) {
            throw new ControllerServiceException(NO_OPEN_MLPROJECT);
        }

        TranscheckProjectConfigurationItem item = mlProject
                .getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);
        // The new config starts empty on purpose: any validation checks it begins with are
        // dropped, so the converter fills it only from the project item.
        TransCheckConfig transCheckConfig = new TransCheckConfig();
        // should be clear before update
        transCheckConfig.getValidationChecks().clear();
        new TranscheckConfigConverter().updateConfig(item, transCheckConfig);

        // The temporary file is created only after the conversion has finished, so a failed
        // conversion leaves no file behind.
        File tempTranscheckOptionsFile = createTempTranscheckOptionsFile();

        // The export is given the file's absolute path rather than the File object.
        TransCheckConfigHelper.export(transCheckConfig, tempTranscheckOptionsFile.getAbsolutePath());

        initiateDownloadFile(tempTranscheckOptionsFile);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Each remove hook clears its field only when the argument equals the held service, so
     * removing a stale instance keeps the current one. A null argument throws
     * NullPointerException.
     */
    protected void removeSafeFileReferencesKeeperService(SafeFileReferencesKeeperService service) {
        if (service.equals(getSafeFileReferencesKeeperService())) {
            setSafeFileReferencesKeeperService(null);
        }
    }

    protected void removeTranscheckService(TranscheckService service) {
        if (service.equals(getTranscheckService())) {
            setTranscheckService(null);
        }
    }

    protected void removeUserDataManager(UserDataManager userDataManager) {
        if (userDataManager.equals(getUserDataManager())) {
            setUserDataManager(null);
        }
    }
}
