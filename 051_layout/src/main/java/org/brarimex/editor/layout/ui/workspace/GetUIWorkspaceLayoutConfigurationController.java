/*
 * Returns the stored layout settings for the UI components a client names. internalHandle checks
 * that the name list is non-empty and looks each name up in the layout map of the current
 * application's UIWorkspaceConfigurationItem. It then puts the found entries on the workspace
 * element and calls createState on it. Names without a stored entry are skipped, so the result can
 * be shorter than the request.
 */
package org.brarimex.editor.layout.ui.workspace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.LayoutComponentData;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.UIWorkspaceElement;

public class GetUIWorkspaceLayoutConfigurationController extends AbstractWuiController {

    /**
     * Message of the IllegalArgumentException raised by checkParameter for a null or empty name
     * list.
     */
    protected static final String EMPTY_COMPONENT_NAMES = "componentNames is empty!";

    @Override
    public Class<?> getParameterClass() {
        return GetUIWorkspaceLayoutConfigurationParameter.class;
    }

    /**
     * Keeps the order of componentNames, and a repeated name adds its entry twice. For names [a,
     * b, c] with only a and c stored, the result is [data(a), data(c)].
     */
    private List<LayoutComponentData> provideLayoutComponentsData(List<String> componentNames) {
        ProjectManagerService pm = ContextHolder.getContext().getProjectManager();
        UpdatableConfigurationItemHolder currentApplicationItemHolder = pm.getCurrentApplicationConfigurationItemHolder();

        UIWorkspaceConfigurationItem uiWorkspaceItem = currentApplicationItemHolder
                .getProjectConfigurationItem(UIWorkspaceConfigurationItem.class);

        List<LayoutComponentData> layoutComponentsConfigurations = new ArrayList<>();
        Map<String, LayoutComponentData> storedLayoutConfigurations = uiWorkspaceItem
                .getLayoutConfigurations();

        componentNames.forEach(componentName -> {
            LayoutComponentData layoutComponent = storedLayoutConfigurations.get(componentName);
            if (layoutComponent != null) {
                layoutComponentsConfigurations.add(layoutComponent);
            }
        });

        return layoutComponentsConfigurations;
    }

    /**
     * Rejects a null list as well as an empty one, so provideLayoutComponentsData never iterates
     * null.
     */
    protected void checkParameter(GetUIWorkspaceLayoutConfigurationParameter parameter) {
        if (parameter.getComponentNames() == null || parameter.getComponentNames().isEmpty()) {
            throw new IllegalArgumentException(EMPTY_COMPONENT_NAMES);
        }
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        GetUIWorkspaceLayoutConfigurationParameter param = (GetUIWorkspaceLayoutConfigurationParameter) parameter;

        // Validation runs before any configuration lookup or element change.
        checkParameter(param);

        List<String> componentNames = param.getComponentNames();
        List<LayoutComponentData> layoutComponentsConfigurations = provideLayoutComponentsData(
                componentNames);

        UIWorkspaceElement uiWorkspaceElement = getWuiElementHolder()
                .getElement(UIWorkspaceElement.class);

        // The filtered list replaces the element's layout configurations before its state is
        // created.
        uiWorkspaceElement.setLayoutConfigurations(layoutComponentsConfigurations);

        createState(uiWorkspaceElement);

        return new ModelAndView(new HashMap<>(), "simpleWuiView");
    }

}
