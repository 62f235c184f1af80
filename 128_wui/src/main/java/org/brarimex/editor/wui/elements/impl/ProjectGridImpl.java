/*
 * Backs the project grid element of the web UI. Every property lives in a ProjectElementContext
 * that the base class supplies through provideContext, and the public getters and setters only
 * forward to it. Callers set the project, the active tab and the per-tab refresh flags.
 * createState turns these into a WuiStateImpl named projectGrid, asking the
 * ProjectUIConverterService for grid data only for tabs whose flag is set. postProcessReading
 * clears every refresh flag and the active tab, so each flag and tab choice goes into the state
 * until it is cleared and must then be set again.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectTab;
import org.brarimex.editor.wui.services.ui.converter.ProjectUIConverterService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectGridImpl extends ComplexCacheableElement implements ProjectGrid {

    /**
     * Keys of the state map built by createState; the active tab key is optional and the
     * tab-stores key holds a nested map, while the project id key is written inline.
     */
    private static final String ACTIVE_PROJECT_TAB = "activeProjectTab";
    private static final String ELEMENT_NAME = "projectGrid";
    private static final String LOAD_TAB_STORES = "loadTabStores";

    /**
     * Holds the grid's values for one context; a fresh one comes from createNewElementContext, so
     * the tab and project start null and every refresh flag starts false.
     */
    @SuppressWarnings("unused")
    private class ProjectElementContext extends CacheableElementContext {

        private ProjectTab _activeProjectTab;
        private boolean _allowedActionsRelatedToProjectStructure;

        /**
         * Must be set before createState runs, because createState reads its project id without a
         * check.
         */
        private MlProject _mlProject;
        /**
         * Each of the five refresh flags selects one converter call in createState and is reset to
         * false by postProcessReading.
         */
        private boolean _projectFilesRefreshNeeded;
        private boolean _projectGlossaryRefreshNeeded;
        private boolean _projectTmRefreshNeeded;
        private boolean _referencesFilesRefreshNeeded;
        private boolean _reportsRefreshNeeded;

        private ProjectTab getActiveProjectTab() {
            return _activeProjectTab;
        }

        private MlProject getMlProject() {
            return _mlProject;
        }

        private boolean isAllowedActionsRelatedToProjectStructure() {
            return _allowedActionsRelatedToProjectStructure;
        }

        private boolean isProjectFilesRefreshNeeded() {
            return _projectFilesRefreshNeeded;
        }

        private boolean isProjectGlossaryRefreshNeeded() {
            return _projectGlossaryRefreshNeeded;
        }

        private boolean isProjectTmRefreshNeeded() {
            return _projectTmRefreshNeeded;
        }

        private boolean isReferencesFilesRefreshNeeded() {
            return _referencesFilesRefreshNeeded;
        }

        private boolean isReportsRefreshNeeded() {
            return _reportsRefreshNeeded;
        }

        private void setActiveProjectTab(final ProjectTab activeProjectTab) {
            _activeProjectTab = activeProjectTab;
        }

        private void setAllowedActionsRelatedToProjectStructure(final boolean allowedActionsRelatedToProjectStructure) {
            _allowedActionsRelatedToProjectStructure = allowedActionsRelatedToProjectStructure;
        }

        private void setMlProject(final MlProject mlProject) {
            _mlProject = mlProject;
        }

        private void setProjectFilesRefreshNeeded(final boolean projectFilesRefreshNeeded) {
            _projectFilesRefreshNeeded = projectFilesRefreshNeeded;
        }

        private void setProjectGlossaryRefreshNeeded(final boolean projectGlossaryRefreshNeeded) {
            _projectGlossaryRefreshNeeded = projectGlossaryRefreshNeeded;
        }

        private void setProjectTmRefreshNeeded(final boolean projectTmRefreshNeeded) {
            _projectTmRefreshNeeded = projectTmRefreshNeeded;
        }

        private void setReferencesFilesRefreshNeeded(final boolean referencesFilesRefreshNeeded) {
            _referencesFilesRefreshNeeded = referencesFilesRefreshNeeded;
        }

        private void setReportsRefreshNeeded(final boolean reportsRefreshNeeded) {
            _reportsRefreshNeeded = reportsRefreshNeeded;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(ProjectGridImpl.class);

    /**
     * Read and written only through the synchronized accessors below, so a reader sees the latest
     * value set by add or remove.
     */
    private ProjectUIConverterService _projectUIConverterService;

    public ProjectGridImpl() {
        super();
    }

    @Override
    public ProjectTab getActiveProjectTab() {
        return provideRealContext().getActiveProjectTab();
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public MlProject getMlProject() {
        return provideRealContext().getMlProject();
    }

    @Override
    public boolean isAllowedActionsRelatedToProjectStructure() {
        return provideRealContext().isAllowedActionsRelatedToProjectStructure();
    }

    @Override
    public boolean isProjectFilesRefreshNeeded() {
        return provideRealContext().isProjectFilesRefreshNeeded();
    }

    @Override
    public boolean isProjectGlossaryRefreshNeeded() {
        return provideRealContext().isProjectGlossaryRefreshNeeded();
    }

    @Override
    public boolean isProjectTmRefreshNeeded() {
        return provideRealContext().isProjectTmRefreshNeeded();
    }

    @Override
    public boolean isReferencesFilesRefreshNeeded() {
        return provideRealContext().isReferencesFilesRefreshNeeded();
    }

    @Override
    public boolean isReportsRefreshNeeded() {
        return provideRealContext().isReportsRefreshNeeded();
    }

    @Override
    public void setActiveProjectTab(final ProjectTab activeProjectTab) {
        provideRealContext().setActiveProjectTab(activeProjectTab);
    }

    @Override
    public void setAllowedActionsRelatedToProjectStructure(final boolean allowedActionsRelatedToProjectStructure) {
        provideRealContext().setAllowedActionsRelatedToProjectStructure(allowedActionsRelatedToProjectStructure);
    }

    @Override
    public void setMlProject(final MlProject mlProject) {
        provideRealContext().setMlProject(mlProject);
    }

    @Override
    public void setProjectFilesRefreshNeeded(final boolean projectFilesRefreshNeeded) {
        provideRealContext().setProjectFilesRefreshNeeded(projectFilesRefreshNeeded);
    }

    @Override
    public void setProjectGlossaryRefreshNeeded(final boolean projectGlossaryRefreshNeeded) {
        provideRealContext().setProjectGlossaryRefreshNeeded(projectGlossaryRefreshNeeded);
    }

    @Override
    public void setProjectTmRefreshNeeded(final boolean projectTmRefreshNeeded) {
        provideRealContext().setProjectTmRefreshNeeded(projectTmRefreshNeeded);
    }

    @Override
    public void setReferencesFilesRefreshNeeded(final boolean referencesFilesRefreshNeeded) {
        provideRealContext().setReferencesFilesRefreshNeeded(referencesFilesRefreshNeeded);
    }

    @Override
    public void setReportsRefreshNeeded(final boolean reportsRefreshNeeded) {
        provideRealContext().setReportsRefreshNeeded(reportsRefreshNeeded);
    }

    private synchronized ProjectUIConverterService getProjectUIConverterService() {
        return _projectUIConverterService;
    }

    /**
     * Fetches this element's context from the base class, typed as ProjectElementContext; every
     * public accessor goes through it, so the values live in the context rather than in fields of
     * this object.
     */
    private ProjectElementContext provideRealContext() {
        return provideContext(ProjectElementContext.class);
    }

    private synchronized void setProjectUIConverterService(
            final ProjectUIConverterService projectUIConverterService) {
        _projectUIConverterService = projectUIConverterService;
    }

    /**
     * Plugs in the converter used by createState; a later call replaces the service held before.
     */
    protected void addProjectUIConverterService(final ProjectUIConverterService service) {
        setProjectUIConverterService(service);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new ProjectElementContext();
    }

    @Override
    protected WuiStateImpl createState() {
        final ProjectElementContext context = provideRealContext();
        final Map<String, Object> stateMap = new HashMap<String, Object>();

        final MlProject mlProject = getMlProject();
        stateMap.put("mlProjectId", mlProject.getProjectId());

        // Each flagged tab adds its grid data to this one map, in the fixed order files, TM,
        // glossary and blacklist, reports, references. With only the files and reports flags set,
        // just insertFileGridDataIntoMap and insertReportGridDataIntoMap run, and the map holds
        // whatever keys those two write. With no flag set it stays empty but is still put into the
        // state.
        final Map<String, Object> loadTabStores = new HashMap<String, Object>();
        final ProjectUIConverterService projectUIConverterService = getProjectUIConverterService();
        if (context.isProjectFilesRefreshNeeded()) {
            projectUIConverterService.insertFileGridDataIntoMap(loadTabStores, mlProject);
        }
        if (context.isProjectTmRefreshNeeded()) {
            projectUIConverterService.insertTmGridDataIntoMap(loadTabStores, mlProject);
        }
        if (context.isProjectGlossaryRefreshNeeded()) {
            projectUIConverterService.insertGlossaryAndBlacklistGridDataIntoMap(loadTabStores, mlProject);
        }
        if (context.isReportsRefreshNeeded()) {
            projectUIConverterService.insertReportGridDataIntoMap(loadTabStores, mlProject);
        }
        if (context.isReferencesFilesRefreshNeeded()) {
            projectUIConverterService.insertReferenceGridDataIntoMap(loadTabStores, mlProject);
        }

        // The tab key is written only when a tab is set, and carries the tab's getValue() rather
        // than the tab object.
        final ProjectTab activeProjectTab = context.getActiveProjectTab();
        if (activeProjectTab != null) {
            stateMap.put(ACTIVE_PROJECT_TAB, activeProjectTab.getValue());
        }
        stateMap.put(LOAD_TAB_STORES, loadTabStores);

        return new WuiStateImpl(getElementName(), stateMap);
    }

    /**
     * Clears the refresh flags and the active tab, so the next createState sends an empty
     * tab-stores map and no tab key unless setters raise them again; it returns true in every
     * case.
     */
    @Override
    protected boolean postProcessReading() {
        final ProjectElementContext context = provideRealContext();

        // The guard only skips writes that would change nothing: when all five flags are already
        // false, clearing them again has no effect.
        if (isProjectFilesRefreshNeeded() || isProjectTmRefreshNeeded() || isProjectGlossaryRefreshNeeded()
                || isReportsRefreshNeeded() || isReferencesFilesRefreshNeeded()) {
            context.setProjectFilesRefreshNeeded(false);
            context.setProjectTmRefreshNeeded(false);
            context.setProjectGlossaryRefreshNeeded(false);
            context.setReportsRefreshNeeded(false);
            context.setReferencesFilesRefreshNeeded(false);
        }

        // The active tab is cleared whether or not any refresh flag was set.
        context.setActiveProjectTab(null);
        return true;
    }

    /**
     * Clears the converter only when the given service equals the one held, so removing an older
     * service leaves a newer one in place.
     */
    protected void removeProjectUIConverterService(final ProjectUIConverterService service) {
        if (getProjectUIConverterService().equals(service)) {
            setProjectUIConverterService(null);
        }
    }
}
