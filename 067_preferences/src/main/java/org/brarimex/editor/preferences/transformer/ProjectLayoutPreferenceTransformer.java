/*
 * Moves project language-display settings between the layout configuration item and a flat
 * preference map. After a saved update, it pushes the status-bar choice to the visible widgets.
 * Two booleans travel as they are, while the status-bar pair of booleans is folded into one string
 * option on read and split back into two booleans on write. updatePreferences requires a JSON
 * payload and stores the item. Except for FACTORY and DUMMY updates, it refreshes the project grid
 * and project status bar when the project view perspective is active, then always the editor
 * status bar.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.ProjectLayoutConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.wui.elements.StatusBar;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

public class ProjectLayoutPreferenceTransformer extends AbstractWuiPreferenceTransformer {

    protected static final String FULL_LANGUAGE_NAME = "fullLanguageName";
    protected static final String LOCALE_CODES = "localeCodes";
    protected static final String STATUS_BAR_FULL_LANGUAGE_NAME = "statusBarFullLanguageName";
    protected static final String STATUS_BAR_LOCALE_CODES = "statusBarLocaleCodes";
    /**
     * Key whose value is either STATUS_BAR_LOCALE_CODES or STATUS_BAR_FULL_LANGUAGE_NAME; those
     * two constants are values here, not keys.
     */
    protected static final String STATUS_BAR_REPRESENTATION = "statusBarRepresentation";

    @SuppressWarnings("boxing")
    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        ConfigurationItemHolder itemHolder = config.getItemHolder();

        ProjectLayoutConfigurationItem item = itemHolder
                .getProjectConfigurationItem(ProjectLayoutConfigurationItem.class);

        Map<String, Object> preferences = new HashMap<String, Object>();
        preferences.put(LOCALE_CODES, item.isShortLanguageRepresentation());
        preferences.put(FULL_LANGUAGE_NAME, item.isFullLanguageRepresentation());
        // Only the short-form status-bar flag is consulted. For example, short=true gives
        // "statusBarLocaleCodes", and short=false gives "statusBarFullLanguageName" whatever the
        // full-name flag holds.
        String defaultStatusBarRepr = item.isShortLanguageRepresentationInStatusBar() ? STATUS_BAR_LOCALE_CODES
                                                                                      : STATUS_BAR_FULL_LANGUAGE_NAME;
        preferences.put(STATUS_BAR_REPRESENTATION, defaultStatusBarRepr);

        return preferences;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();

        Object obj = config.getJsonPreferences();

        PreferencesType type = config.getType();
        // Checked before the item is fetched, so a missing payload leaves the stored configuration
        // untouched.
        if (obj == null) {
            throw new PreferencesTransformerException("Null preferences object");
        }
        ProjectLayoutConfigurationItem item = itemHolder
                .getProjectConfigurationItem(ProjectLayoutConfigurationItem.class);
        // The payload is assumed to be a Gson JsonObject; any other type fails with
        // ClassCastException.
        JsonObject json = (JsonObject) obj;
        item.setShortLanguageRepresentation(PreferenceTransformerHelper.getBoolean(json, LOCALE_CODES,
                                                                                   item.isShortLanguageRepresentation()));
        item.setFullLanguageRepresentation(PreferenceTransformerHelper.getBoolean(json, FULL_LANGUAGE_NAME,
                                                                                  item.isFullLanguageRepresentation()));

        // The fallback is built from the stored state, using the same mapping as getPreferences.
        String defaultStatusBarRepr = item.isShortLanguageRepresentationInStatusBar() ? STATUS_BAR_LOCALE_CODES
                                                                                      : STATUS_BAR_FULL_LANGUAGE_NAME;

        String statusBarPresentation = PreferenceTransformerHelper.getString(json, STATUS_BAR_REPRESENTATION,
                                                                             defaultStatusBarRepr);
        // A recognized string sets exactly one of the two flags; any other string, for example
        // "none", sets both to false.
        item.setShortLanguageRepresentationInStatusBar(STATUS_BAR_LOCALE_CODES.equals(statusBarPresentation));
        item.setFullLanguageRepresentationInStatusBar(STATUS_BAR_FULL_LANGUAGE_NAME.equals(statusBarPresentation));

        // Stored before any widget is changed, so an exception in the widget step still leaves the
        // settings saved.
        itemHolder.updateProjectConfigurationItem(item);
        // FACTORY and DUMMY updates only store the settings; no widget is touched.
        if ((PreferencesType.FACTORY != type) && (PreferencesType.DUMMY != type)) {
            wuiProcessing(item);
        }

        return Collections.emptyList();
    }

    /**
     * Touches only the active editor's status bar; when there is no active one, nothing is changed
     * and no state is created.
     */
    private void prepareEditorStatusBar(boolean fullLanguageRepresentation, boolean shortLanguageRepresentation) {
        StatusBar statusBar = getWuiElementHolder().getElement(StatusBar.class);

        SingleStatusBar singleStatusBar = statusBar.getActiveSubElement();
        if (singleStatusBar != null) {
            singleStatusBar.setFullLanguageRepresentation(fullLanguageRepresentation);
            singleStatusBar.setShortLanguageRepresentation(shortLanguageRepresentation);

            createState(statusBar);
        }
    }

    /**
     * Acts only when the grid exists and has a project loaded, and then flags each project section
     * for refresh before creating its state.
     */
    private void prepareProjectGridlement() {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);

        if ((projectGrid != null) && (projectGrid.getMlProject() != null)) {
            projectGrid.setProjectFilesRefreshNeeded(true);
            projectGrid.setProjectGlossaryRefreshNeeded(true);
            projectGrid.setProjectTmRefreshNeeded(true);
            projectGrid.setReportsRefreshNeeded(true);
            projectGrid.setProjectFilesRefreshNeeded(true);

            createState(projectGrid);
        }
    }

    /**
     * Called only from the project-view branch of wuiProcessing.
     */
    private void prepareProjectStatusBar(boolean fullLanguageRepresentation, boolean shortLanguageRepresentation) {
        ProjectViewStatusBar projectViewStatusBar = getWuiElementHolder().getElement(ProjectViewStatusBar.class);

        projectViewStatusBar.setFullLanguageRepresentationIncluded(fullLanguageRepresentation);
        projectViewStatusBar.setShortLanguageRepresentationIncluded(shortLanguageRepresentation);

        createState(projectViewStatusBar);
    }

    private void wuiProcessing(ProjectLayoutConfigurationItem layoutItem) {
        WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder().getElement(WuiPerspectiveCollector.class);

        WuiPerspective perspective = perspectiveCollector.getActivePerspective();
        // The perspective name is compared exactly; other perspectives skip the grid and the
        // project status bar.
        if ("projectview".equals(perspective.getPerspectiveName())) {
            prepareProjectGridlement();

            prepareProjectStatusBar(layoutItem.isFullLanguageRepresentationInStatusBar(),
                                    layoutItem.isShortLanguageRepresentationInStatusBar());

        }

        // Runs for every perspective, after any project-view work.
        prepareEditorStatusBar(layoutItem.isFullLanguageRepresentationInStatusBar(),
                               layoutItem.isShortLanguageRepresentationInStatusBar());
    }
}
