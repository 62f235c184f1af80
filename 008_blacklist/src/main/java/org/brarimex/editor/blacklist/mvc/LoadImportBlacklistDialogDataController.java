/*
 * Builds the data for the import-blacklist dialog and opens that dialog. internalHandle resolves
 * the ml project from the request and collects four things: every import type and term import
 * policy constant, the import file path from the application configuration, and, for each
 * BlProject, its blacklist descriptors. It packs them under a single "data" key and hands that map
 * to the dialog element. Descriptors are rendered by a BlacklistJsonConvertorService that is
 * attached and detached through the add/remove methods and read under the instance lock. The
 * dialog carries the result, and the returned ModelAndView has an empty model.
 */
package org.brarimex.editor.blacklist.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistJsonConvertorService;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadImportBlacklistDialogDataController extends
        AbstractLoadBlacklistDialogController {

    /**
     * Set and cleared only through the synchronized setter; renderBlacklistDescriptors reads it
     * once per descriptor, so it has to be attached whenever any project has descriptors to
     * render.
     */
    private BlacklistJsonConvertorService _blacklistJsonConvertorService;

    @Override
    public Class<?> getParameterClass() {
        return LoadImportBlacklistDialogDataParameters.class;
    }

    /**
     * Import types and term policies become positional nested lists, blacklists become one map per
     * project, and the ancestor type is always the PROJECT name.
     */
    private HashMap<String, Object> createViewObject(
            List<BlProject> blProjects,
            BlacklistTermImportPolicy[] importPolicies,
            BlacklistImportType[] importTypes, String importBlacklistPath) {

        HashMap<String, Object> data = new HashMap<>();

        data.put("supportedImportTypes",
                renderSupportedImportTypes(importTypes));
        data.put("blacklists", provideBlacklistsModelList(blProjects));
        data.put("blacklistImportOptions",
                renderTermImportOptions(importPolicies));
        data.put("importFileLocation", importBlacklistPath);
        data.put("blacklistAncestorType",
                ResourceAncestorsEnum.PROJECT.getName());

        return data;
    }

    private synchronized BlacklistJsonConvertorService
            getBlacklistJsonConvertorService() {
        return _blacklistJsonConvertorService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * The paths item is read from the application-wide configuration holder, not from the ml
     * project being handled, so the suggested import path does not depend on which project was
     * requested.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager()
                        .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * The dialog is opened with the init data first, then filled with the response map, and only
     * after that is its state recorded with createState.
     */
    private void openDialog(InitDialogData initDialogData,
            Map<String, Object> response) {
        WuiDialog dialog =
                getWuiElementHolder().getElement(WuiDialog.class);
        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);
    }

    /**
     * Adds one entry per BlProject that has at least one descriptor, and leaves out projects whose
     * list is empty. Each entry is keyed by the target language's string form; a project with two
     * descriptors yields {blProjectId: its language, blacklists: [view1, view2]}.
     */
    private List<Object>
            provideBlacklistsModelList(List<BlProject> blProjects) {

        List<Object> result = new ArrayList<>();

        for (BlProject blProject : blProjects) {
            List<BlacklistConnectionDescriptor> descriptors =
                    provideBlacklistDescriptors(blProject);
            if (!descriptors.isEmpty()) {
                Map<String, Object> blacklistData = new HashMap<>();
                blacklistData.put("blProjectId",
                        blProject.getTargetLanguage().toString());
                blacklistData.put("blacklists",
                        renderBlacklistDescriptors(descriptors));
                result.add(blacklistData);
            }
        }

        return result;
    }

    /**
     * A null list gives an empty result; otherwise each descriptor is converted by the converter
     * service, keeping the input order.
     */
    private List<Object> renderBlacklistDescriptors(
            List<BlacklistConnectionDescriptor> descriptors) {

        List<Object> result = new ArrayList<>();

        if (descriptors != null) {
            for (BlacklistConnectionDescriptor descriptor : descriptors) {
                result.add(getBlacklistJsonConvertorService()
                        .createViewObject(descriptor));
            }
        }

        return result;
    }

    /**
     * Each import type becomes the positional list [value, description, extensions], with the
     * extensions copied into their own list; a type with two extensions gives a three-element list
     * whose last element holds both.
     */
    private List<Object> renderSupportedImportTypes(
            BlacklistImportType[] importTypes) {
        List<Object> result = new ArrayList<>();

        for (BlacklistImportType blacklistImportType : importTypes) {
            List<Object> importType = new ArrayList<>();
            importType.add(blacklistImportType.getValue());
            importType.add(blacklistImportType.getDescription());

            List<Object> extensions = new ArrayList<>();
            for (String extension : blacklistImportType
                    .getSupportedExtensions()) {
                extensions.add(extension);
            }
            importType.add(extensions);

            result.add(importType);
        }
        return result;
    }

    /**
     * Each policy becomes the two-element list [value, description], in the order of the array
     * passed in, which internalHandle takes from values().
     */
    private List<Object> renderTermImportOptions(
            BlacklistTermImportPolicy[] importPolicies) {
        List<Object> result = new ArrayList<>();

        for (BlacklistTermImportPolicy termAddingPolicy : importPolicies) {
            List<Object> policy = new ArrayList<>();
            policy.add(termAddingPolicy.getValue());
            policy.add(termAddingPolicy.getDescription());
            result.add(policy);
        }

        return result;
    }

    private synchronized void setBlacklistJsonConvertorService(
            BlacklistJsonConvertorService blacklistJsonConvertorService) {
        _blacklistJsonConvertorService = blacklistJsonConvertorService;
    }

    protected void addBlacklistJsonConvertorService(
            BlacklistJsonConvertorService service) {
        setBlacklistJsonConvertorService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {

        checkBasicParams(parameter);

        LoadImportBlacklistDialogDataParameters param =
                (LoadImportBlacklistDialogDataParameters) parameter;

        String mlProjectId = param.getMlProjectId();

        ProjectManagerService projectManagerService =
                ContextHolder.getContext().getProjectManager();

        MlProject mlProject =
                provideMlProject(mlProjectId, projectManagerService);

        List<BlProject> blProjects = mlProject.getBlProjects();

        Map<String, Object> dialogMap = new HashMap<>();
        // Every constant of both enums is offered; nothing here filters them per project.
        BlacklistImportType[] importTypes = BlacklistImportType.values();
        BlacklistTermImportPolicy[] importPolicies =
                BlacklistTermImportPolicy.values();

        String importBlacklistPath =
                getProjectPathsConfigurationItem().getImportBlacklistFilePath();

        dialogMap.put("data", createViewObject(blProjects, importPolicies,
                importTypes, importBlacklistPath));

        openDialog(param.getInitDialogData(), dialogMap);

        // The dialog has already been filled above, so the returned view model is empty.
        return new ModelAndView(new HashMap<>(), "simpleWuiView");
    }

    /**
     * A descriptor qualifies only if it is valid, selected and not read-only, and is also a
     * LocalBlacklistConnectionDescriptor; a valid, selected but read-only local descriptor is
     * rejected.
     */
    @Override
    protected boolean isEligible(BlacklistConnectionDescriptor descriptor) {
        return descriptor.isValid() && descriptor.isSelected()
                && !descriptor.isReadOnly()
                && descriptor instanceof LocalBlacklistConnectionDescriptor;
    }

    /**
     * Clears the reference only when the departing service equals the one held, so detaching some
     * other instance leaves the current converter in place.
     */
    protected void removeBlacklistJsonConvertorService(
            BlacklistJsonConvertorService service) {
        if (service.equals(getBlacklistJsonConvertorService())) {
            setBlacklistJsonConvertorService(null);
        }
    }
}
