/*
 * Applies a partial update to the current application's UIWorkspaceConfigurationItem. Each setting
 * present in the request is written, each null one keeps its stored value, and the item is then
 * passed back to its holder with updateProjectConfigurationItem. Layout component entries are
 * stamped with the product version from the bound branding service before being added. The
 * branding service is bound and unbound through add/remove methods backed by synchronized
 * accessors.
 */
package org.brarimex.editor.layout.ui.workspace;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.EditorLayoutViewType;
import org.brarimex.editor.preferences.services.items.FindReplacePosition;
import org.brarimex.editor.preferences.services.items.LayoutComponentData;
import org.brarimex.editor.preferences.services.items.TmLookupOptions;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ModelAndView;

/**
 * Controller which saves the UI workspace configuration of the current
 * application.
 *
 */
public class SaveUIWorkspaceConfigurationController extends AbstractWuiController {

    private BrandingService _brandingService;

    @Override
    public Class<?> getParameterClass() {
        return SaveUIWorkspaceConfigurationParameter.class;
    }

    private synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    protected void addBrandingService(BrandingService brandingService) {
        setBrandingService(brandingService);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        SaveUIWorkspaceConfigurationParameter param = (SaveUIWorkspaceConfigurationParameter) parameter;

        ProjectManagerService pm = ContextHolder.getContext().getProjectManager();
        UpdatableConfigurationItemHolder itemHolder = pm.getCurrentApplicationConfigurationItemHolder();

        UIWorkspaceConfigurationItem userSettingsItem = itemHolder
                .getProjectConfigurationItem(UIWorkspaceConfigurationItem.class);

        // A null Boolean means leave the stored whitespace setting unchanged.
        Boolean isShowWhiteSpace = param.getShowWhiteSpace();
        if (isShowWhiteSpace != null) {
            userSettingsItem.setShowWhiteSpace(isShowWhiteSpace);
        }

        TmLookupOptions tmLookupOptions = param.getTmLookupOptions();
        if (tmLookupOptions != null) {
            userSettingsItem.setTmLookupOptions(tmLookupOptions);
        }

        List<LayoutComponentData> layoutComponentsData = param.getLayoutComponentsData();
        // The version is read once, even for an empty list, then set on every component before it
        // is added to the item.
        if (layoutComponentsData != null) {
            String appVersion = getBrandingService().getProductVersion();
            layoutComponentsData.forEach(component -> {
                component.setAppVersion(appVersion);
                userSettingsItem.addLayoutComponentData(component);
            });
        }

        // The layout string is parsed only when EditorLayoutViewType.isValid accepts it; otherwise
        // the stored layout stays.
        if (EditorLayoutViewType.isValid(param.getEditorLayout())) {
            userSettingsItem.setEditorLayout(EditorLayoutViewType.parse(param.getEditorLayout()));
        }

        FindReplacePosition findReplacePosition = param.getFindReplacePosition();
        if (findReplacePosition != null) {
            userSettingsItem.setFindReplacePosition(findReplacePosition);
        }

        // Written back even when no field was supplied, so the holder receives the item on every
        // request.
        itemHolder.updateProjectConfigurationItem(userSettingsItem);

        return new ModelAndView(new HashMap<>(), "simpleWuiView");
    }

    protected void removeBrandingService(BrandingService brandingService) {
        // Unbinds only when the argument equals the bound service, leaving a newer binding
        // untouched.
        if (brandingService.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    private synchronized void setBrandingService(
            BrandingService brandingService) {
        _brandingService = brandingService;
    }

}
