/*
 * Opens, through the native support service, the original source files behind grid rows selected
 * in an Ml project. checkParameter requires a project id and at least one grid item. longProcess
 * then resolves, for each grid item, the Bl project of its target language and maps each of the
 * item's xliff ids to its descriptor's original source path. All paths are collected first and
 * then opened one by one. A failure is logged and does not stop the remaining files, and one error
 * dialog is shown if any failure occurred. The native service sits in a field that is set and
 * cleared through synchronized methods.
 */
package org.brarimex.editor.project.desktop.actions;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenSourceFilesFromProjectAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(OpenSourceFilesFromProjectAction.class);

    protected static final String ENTITY_ID_NOT_SENT = "Entity id  not sent";

    protected static final String INIT_DIALOG_NULL = "Init dialog data is null";

    protected static final String ML_PROJECT_NULL = "Ml project id is null";

    protected static final String NO_SELECTED_FILES = "No selected files for opening";

    protected static final String SOURCE_FILE_NOT_FOUND_VIEWABLE = Messages.getString("OpenSourceFilesFromProjectAction.0");

    protected static final String TARGET_LOCALE_NOT_SENT = "Target locale not sent";

    private NativeSupportService _nativeSupportService;

    @Override
    public Class<?> getParameterClass() {
        return OpenSourceFilesFromProjectParameter.class;
    }

    /**
     * Returns one path per id, in the order of xliffids. Whatever getOriginalSourcePath returns is
     * added as is, so an empty value is only caught later, in openSourceFiles.
     */
    private List<String> getBlProjectSourcesPaths(BlProject blProject, String[] xliffids) {
        XliffFilesProjectConfigurationItem configurationItem = blProject.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        List<String> sourcePaths = new ArrayList<String>(xliffids.length);
        for (String xliffId : xliffids) {
            XliffDocumentDescriptor xliffDescriptor = configurationItem.getXliffDescriptorById(xliffId);
            sourcePaths.add(xliffDescriptor.getOriginalSourcePath());
        }
        return sourcePaths;
    }

    private MlProject getMlProject(String mlProjectId) {
        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
        return projectManager.getMlProject(mlProjectId);
    }

    /**
     * The getter and setter are synchronized, so a service set or cleared from another thread is
     * visible to the thread running longProcess.
     */
    private synchronized NativeSupportService getNativeSupportService() {
        return _nativeSupportService;
    }

    /**
     * Returns true when at least one path was empty or failed to open. Example: for three paths
     * with the second one empty, the first and third are still opened and the result is true.
     */
    private boolean openSourceFiles(List<String> sourceFilesPaths) {
        boolean troubleOccurred = false;
        for (String path : sourceFilesPaths) {
            if (StringUtils.isEmpty(path)) {
                LOG.error("File path is empty");
                troubleOccurred = true;
                continue;
            }

            try {
                getNativeSupportService().openDocument(path);
            } catch (NativeSupportException e) {
                LOG.error(e.getMessage(), e);
                troubleOccurred = true;
            }
        }
        return troubleOccurred;
    }

    private Locale provideLocale(String targetLocale) {
        return Locale.makeLocale(targetLocale);
    }

    private synchronized void setNativeSupportService(NativeSupportService service) {
        _nativeSupportService = service;
    }

    protected void addNativeSupportService(NativeSupportService service) {
        setNativeSupportService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        OpenSourceFilesFromProjectParameter param = (OpenSourceFilesFromProjectParameter) parameter;
        // A null id and an empty id are rejected alike, and a zero-length grid array is rejected
        // the same way as a null one.
        if (param.getMlProjectId() == null || param.getMlProjectId().isEmpty()) {
            throw new ActionServiceException(ML_PROJECT_NULL);
        }
        if (param.getGridProjectItems() == null || param.getGridProjectItems().length < 1) {
            throw new ActionServiceException(NO_SELECTED_FILES);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        OpenSourceFilesFromProjectParameter parameter = (OpenSourceFilesFromProjectParameter) progressActionData.getActionParam();
        MlProject mlProject = getMlProject(parameter.getMlProjectId());

        GridItem[] gridProjectItems = parameter.getGridProjectItems();
        List<String> sourceFilesPaths = new ArrayList<String>();

        // Each grid item may name a different target language, so the Bl project is resolved per
        // item, and the paths from all items are joined into one list.
        for (GridItem gridItem : gridProjectItems) {
            BlProject blProject = mlProject.getBlProject(provideLocale(gridItem.getTargetLanguage()));
            sourceFilesPaths.addAll(getBlProjectSourcesPaths(blProject, gridItem.getIds()));
        }

        boolean troubleInOpening = openSourceFiles(sourceFilesPaths);

        // One error message covers any number of failed files; the details only reach the log.
        if (troubleInOpening) {
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, SOURCE_FILE_NOT_FOUND_VIEWABLE);
        }
    }

    /**
     * The field is cleared only when the given service equals the one currently held, so removing
     * an older service does not drop a newer one.
     */
    protected void removeNativeSupportService(NativeSupportService service) {
        if (service.equals(getNativeSupportService())) {
            setNativeSupportService(null);
        }
    }
}
