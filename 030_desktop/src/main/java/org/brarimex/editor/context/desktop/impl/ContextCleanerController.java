/*
 * Resets the desktop application's stored state and then reapplies a set of user preference flags,
 * acting as a controller service that receives a ContextCleanerControllerParameter. handle
 * force-deletes the application directory, asks the user context manager to clean contexts,
 * recreates the application store, registers and activates a context under a fixed session key,
 * and installs it in ContextHolder. It then copies the parameter's flags into three configuration
 * items of the current project. The three collaborating services are bound through the protected
 * add methods and cleared through the remove methods, and all three must be bound before handle
 * runs because handle dereferences each of them.
 */
package org.brarimex.editor.context.desktop.impl;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FileDeleteStrategy;
import org.brarimex.editor.context.desktop.creators.ApplicationStoreCreator;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.context.services.UserContextManager;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;

public class ContextCleanerController implements ControllerService {

    private ApplicationStoreCreator _applicationStoreCreator;

    private AppResourcesService _appResourcesService;

    private UserContextManager _userContextManager;

    /**
     * Tells the caller which type handle will cast its argument to.
     */
    @Override
    public Class<?> getParameterClass() {
        return ContextCleanerControllerParameter.class;
    }

    /**
     * The argument must be a ContextCleanerControllerParameter, as getParameterClass reports, or
     * the cast below throws ClassCastException. The steps run in a fixed order: the store is
     * recreated only after the old directory is deleted, and the new context is installed before
     * updateItems reads it.
     */
    @Override
    public ModelAndView handle(Object parameter) throws ControllerServiceException {

        ContextCleanerControllerParameter param = (ContextCleanerControllerParameter) parameter;

        File applicationDirectory = getAppResourcesService().provideApplicationDirectory();
        try {
            // FORCE deletes a directory together with its contents. A failure is only printed, so
            // cleaning and store creation still go ahead even if the directory could not be
            // removed.
            FileDeleteStrategy.FORCE.delete(applicationDirectory);
        }
        catch (IOException e) {
            e.printStackTrace();

        }
        // The id argument passed here is null.
        getUserContextManager().contextCleaningByIdAsynchronously(null);

        ApplicationStoreCreator applicationStoreCreator = getApplicationStoreCreator();
        applicationStoreCreator.createApplicationStore();

        // This registration and the lookup below both use SESSION_ID, so they address the same
        // session entry.
        getUserContextManager().addContext(null, SESSION_ID);

        // Getting or creating the context.
        UserContext activeContext = getUserContextManager().getActiveContext(SESSION_ID, true);

        // updateItems reaches the project manager through ContextHolder.getContext(), so the
        // context must be set before it is called.
        ContextHolder.setContext(activeContext);

        updateItems(param);

        // The model map is empty; the caller receives only the view name.
        return new ModelAndView(new HashMap<String, Object>(), "simpleView");
    }

    private ApplicationStoreCreator getApplicationStoreCreator() {
        return _applicationStoreCreator;
    }

    private AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    /**
     * Only this getter and its setter are synchronized, so reads and writes of the user context
     * manager lock on this controller while the other two fields are accessed without locking.
     */
    private synchronized UserContextManager getUserContextManager() {
        return _userContextManager;
    }

    private void setApplicationStoreCreator(
            ApplicationStoreCreator applicationStoreCreator) {
        _applicationStoreCreator = applicationStoreCreator;
    }

    private void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setUserContextManager(
            UserContextManager userContextManager) {
        _userContextManager = userContextManager;
    }

    /**
     * Each of the three items follows the same pattern: fetch it from the current holder, change
     * fields from param, then pass it back through updateProjectConfigurationItem.
     */
    private void updateItems(ContextCleanerControllerParameter param) {

        UpdatableConfigurationItemHolder currentItemHolder =
                ContextHolder.getContext().getProjectManager()
                        .getCurrentApplicationConfigurationItemHolder();

        GeneralPreferencesConfigurationItem generalItem =
                currentItemHolder
                        .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        generalItem
                .setAutomaticallyOpenLivePreview(param
                        .isAutomaticallyOpenLivePreviewForSupportedFiles());
        currentItemHolder.updateProjectConfigurationItem(generalItem);

        PlaceablesProjectConfigurationItem placablesItem =
                currentItemHolder
                        .getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class);
        placablesItem.setAlwaysDeleteBadTags(param.isAlwaysDeleteBadTags());
        currentItemHolder.updateProjectConfigurationItem(placablesItem);

        // Four of the six flags land in this layout item.
        EditorLayoutConfigurationItem editorLayoutItem =
                currentItemHolder
                        .getProjectConfigurationItem(EditorLayoutConfigurationItem.class);
        editorLayoutItem.setAutomaticallyLeverageFirstSegment(param
                .isAutomaticallyLeverageFirstSegment());
        editorLayoutItem.setAutomaticallyLeverageNextSegment(param
                .isAutomaticallyLeverageNextSegment());
        editorLayoutItem.setAutomaticallyOpenLastEditedSegment(param
                .isAutomaticallyOpenLastEditedSegment());
        editorLayoutItem.setCursorOnTheEnd(param.isCursorOnTheEnd());
        currentItemHolder.updateProjectConfigurationItem(editorLayoutItem);
    }

    /**
     * Each add method binds a collaborating service, and a later add replaces whatever was bound
     * before.
     */
    protected void addApplicationStoreCreator(ApplicationStoreCreator service) {
        setApplicationStoreCreator(service);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addUserContextManager(UserContextManager service) {
        setUserContextManager(service);
    }

    /**
     * The field is cleared only when the given service equals the bound one, so removing a service
     * that was already replaced keeps the newer one. The argument must not be null because equals
     * is called on it.
     */
    protected void removeApplicationStoreCreator(ApplicationStoreCreator service) {
        if (service.equals(getApplicationStoreCreator())) {
            setApplicationStoreCreator(null);
        }
    }

    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeUserContextManager(UserContextManager service) {
        if (service.equals(getUserContextManager())) {
            setUserContextManager(null);
        }
    }

    /**
     * The fixed session key is shared by addContext and getActiveContext in handle.
     */
    private static final String SESSION_ID = "sessionId";

}
