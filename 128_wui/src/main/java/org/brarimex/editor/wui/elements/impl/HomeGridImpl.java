/*
 * Holds the home screen's project grid for each element context and builds its UI state through a
 * HomeProjectsUIDataService. updateGrid replaces the ordered project map and setOpenedMlProjectId
 * records the opened project; both invalidate the cached state. createState hands the map and the
 * opened id to the service and copies its result into the state map. The service is set and
 * cleared through addHomeProjectsUIDataService and removeHomeProjectsUIDataService.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.brarimex.editor.project.services.HomeProjectsUIDataService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.HomeGrid;

public class HomeGridImpl extends ComplexCacheableElement implements HomeGrid {

    private static final String ELEMENT_NAME = "homeGrid";

    private HomeProjectsUIDataService _homeProjectsUIDataService;

    private class HomeElementContext extends CacheableElementContext {

        private String _openedMlProjectId;

        /**
         * Keyed by project id; a LinkedHashMap, so iteration follows the order of the list last
         * passed to updateGrid.
         */
        private Map<String, MlProject> _projectMap;

        private HomeElementContext() {
            setProjectMap(new LinkedHashMap<String, MlProject>());
        }

        private String getOpenedMlProjectId() {
            return _openedMlProjectId;
        }

        private Map<String, MlProject> getProjectMap() {
            return _projectMap;
        }

        private void setOpenedMlProjectId(String openedMlProjectId) {
            _openedMlProjectId = openedMlProjectId;
        }

        private void setProjectMap(Map<String, MlProject> projectMap) {
            _projectMap = projectMap;
        }

    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getOpenedMlProjectId() {
        return provideRealContext().getOpenedMlProjectId();
    }

    /**
     * Returns the context's own map, which updateGrid later clears and refills in place.
     */
    @Override
    public Map<String, MlProject> getProjectMap() {
        return provideRealContext().getProjectMap();
    }

    @Override
    public void setOpenedMlProjectId(String openedMlProjectId) {
        invalidateState();
        provideRealContext().setOpenedMlProjectId(openedMlProjectId);
    }

    @Override
    public void updateGrid(List<MlProject> projects) {
        Map<String, MlProject> projectMap = this.getProjectMap();
        projectMap.clear();
        Map<String, MlProject> mlProjects = projects.stream().collect(Collectors.toMap(MlProject::getProjectId, project -> project, (first, second) -> { throw new IllegalStateException("Duplicate key " + first.getProjectId()); }, LinkedHashMap::new));
        projectMap.putAll(mlProjects);
        invalidateState();
    }

    private synchronized HomeProjectsUIDataService getHomeProjectsUIDataService() {
        return _homeProjectsUIDataService;
    }

    private HomeElementContext provideRealContext() {
        return this.provideContext(HomeElementContext.class);
    }

    private synchronized void setHomeProjectsUIDataService(HomeProjectsUIDataService homeProjectsUIDataService) {
        _homeProjectsUIDataService = homeProjectsUIDataService;
    }

    protected void addHomeProjectsUIDataService(HomeProjectsUIDataService homeProjectsUIDataService) {
        this.setHomeProjectsUIDataService(homeProjectsUIDataService);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new HomeElementContext();
    }

    /**
     * Needs a registered data service, because the getter's result is called directly; the
     * service's returned map is merged into the state as is.
     */
    @Override
    protected WuiStateImpl createState() {
        Map<String, Object> stateMap = new HashMap<>();
        Map<String, Object> homeProjectData = getHomeProjectsUIDataService().prepareDataForUI(getProjectMap(), getOpenedMlProjectId());
        stateMap.putAll(homeProjectData);
        return new WuiStateImpl(this.getElementName(), stateMap);
    }

    /**
     * There are no one-shot values to reset after reading, so nothing is ever reported as
     * modified.
     */
    @Override
    protected boolean postProcessReading() {
        return false;
    }

    /**
     * Clears the service only when the given one equals the current one, so removing a different
     * service leaves the current one in place.
     */
    protected void removeHomeProjectsUIDataService(HomeProjectsUIDataService homeProjectsUIDataService) {
        if (homeProjectsUIDataService.equals(this.getHomeProjectsUIDataService())) {
            this.setHomeProjectsUIDataService(null);
        }
    }

}
