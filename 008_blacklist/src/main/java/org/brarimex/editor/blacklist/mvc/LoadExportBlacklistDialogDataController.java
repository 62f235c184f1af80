/*
 * Handles the request that opens the export blacklist dialog. After checking the basic parameters
 * and resolving the ML project, it collects, for each BL project, the valid local blacklists,
 * turns them into view objects through the JSON convertor service, lists all export types, and
 * sends this together with the requested blacklist id to the dialog element. The convertor service
 * is set and cleared through add and remove methods and read under the same lock.
 */
package org.brarimex.editor.blacklist.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistExportType;
import org.brarimex.editor.blacklist.services.BlacklistJsonConvertorService;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadExportBlacklistDialogDataController extends AbstractLoadBlacklistDialogController {

    /**
     * Turns blacklist descriptors into the view objects the dialog shows; read and written only
     * through the synchronized accessors.
     */
    private BlacklistJsonConvertorService _blacklistJsonConvertorService;

    @Override
    public Class<?> getParameterClass() {
        return LoadExportBlacklistDialogDataParameters.class;
    }

    private synchronized BlacklistJsonConvertorService getBlacklistJsonConvertorService() {
        return _blacklistJsonConvertorService;
    }

    /**
     * Opens the dialog, fills it with the response map and then records its state, in that order.
     */
    private void openDialog(final InitDialogData initDialogData, final Map<String, Object> response) {
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);
    }

    /**
     * Dialog data: the export types under "supportedExportTypes" and the blacklists grouped by BL
     * project under "blacklists".
     */
    private Map<String, Object> prepareData(final List<BlProject> blProjects,
            final BlacklistExportType[] exportTypes) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("supportedExportTypes", renderExportTypes(exportTypes));
        data.put("blacklists", provideBlacklistsModelList(blProjects));

        return data;
    }

    /**
     * BL projects without any eligible blacklist are left out, so the dialog only shows groups
     * that have something to export.
     */
    private List<Object> provideBlacklistsModelList(List<BlProject> blProjects) {
        List<Object> result = new ArrayList<Object>();
        for (BlProject blProject : blProjects) {
            List<BlacklistConnectionDescriptor> descriptors = provideBlacklistDescriptors(blProject);
            if (!descriptors.isEmpty()) {
                Map<String, Object> blacklistData = new HashMap<String, Object>();
                // The target language's string form identifies the group in the view.
                blacklistData.put("blProjectId", blProject.getTargetLanguage().toString());
                blacklistData.put("blacklists", renderBlacklistDescriptors(descriptors));

                result.add(blacklistData);
            }
        }
        return result;
    }

    /**
     * Needs the convertor service to be set; each descriptor gives one view object, in the same
     * order.
     */
    private List<Object> renderBlacklistDescriptors(List<BlacklistConnectionDescriptor> descriptors) {
        List<Object> result = new ArrayList<Object>();
        for (BlacklistConnectionDescriptor descriptor : descriptors) {
            result.add(getBlacklistJsonConvertorService().createViewObject(descriptor));
        }
        return result;
    }

    /**
     * Each export type becomes a three-element list of value, description and supported
     * extensions; a type with extensions "txt" and "csv" gives [value, description, ["txt",
     * "csv"]].
     */
    private List<Object> renderExportTypes(BlacklistExportType[] exportTypes) {
        List<Object> result = new ArrayList<Object>();
        for (BlacklistExportType blacklistExportType : exportTypes) {
            List<Object> exportType = new ArrayList<Object>();
            exportType.add(blacklistExportType.getValue());
            exportType.add(blacklistExportType.getDescription());

            List<Object> extensions = new ArrayList<Object>();
            for (String extension : blacklistExportType.getSupportedExtensions()) {
                extensions.add(extension);
            }

            exportType.add(extensions);
            result.add(exportType);
        }
        return result;
    }

    private synchronized void setBlacklistJsonConvertorService(
            BlacklistJsonConvertorService blacklistJsonConvertorService) {
        _blacklistJsonConvertorService = blacklistJsonConvertorService;
    }

    protected void addBlacklistJsonConvertorService(final BlacklistJsonConvertorService service) {
        setBlacklistJsonConvertorService(service);
    }

    /**
     * Every constant of BlacklistExportType is offered, and the requested blacklist id is passed
     * on so the dialog can preselect it; the ancestor type is always the project.
     */
    @Override
    protected ModelAndView internalHandle(Object parameter) {
        checkBasicParams(parameter);

        LoadExportBlacklistDialogDataParameters param = (LoadExportBlacklistDialogDataParameters) parameter;

        String mlProjectId = param.getMlProjectId();

        ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();

        // Throws ControllerServiceException when no project has this id.
        MlProject mlProject = provideMlProject(mlProjectId, projectManagerService);

        final Map<String, Object> dialogMap = new HashMap<String, Object>();

        List<BlProject> blProjects = mlProject.getBlProjects();
        dialogMap.put("data", prepareData(blProjects, BlacklistExportType.values()));
        dialogMap.put("blacklistId", param.getBlacklistId());
        dialogMap.put("blacklistAncestorType", ResourceAncestorsEnum.PROJECT.getName());

        openDialog(param.getInitDialogData(), dialogMap);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    @Override
    protected boolean isEligible(BlacklistConnectionDescriptor descriptor) {
        return descriptor.isValid() && descriptor instanceof LocalBlacklistConnectionDescriptor;
    }

    /**
     * Clears the stored service only when the one being removed is the one currently held.
     */
    protected void removeBlacklistJsonConvertorService(final BlacklistJsonConvertorService service) {

        if (service.equals(getBlacklistJsonConvertorService())) {
            setBlacklistJsonConvertorService(null);
        }
    }
}
