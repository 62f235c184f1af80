/*
 * Handles a request that resets the desktop application state, but only when the
 * context-recreation development switch is on. It deletes the application directory, asks the user
 * context manager to clean contexts, and recreates the application store. It then registers a
 * fresh context under a fixed session id, makes it the current context, and applies the request's
 * initial settings to its configuration. Collaborators arrive through add/remove callbacks. The
 * result is always the "simpleView" view with an empty model, whether or not the switch is on.
 */
package org.brarimex.editor.context.desktop.impl;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FileDeleteStrategy;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.context.desktop.creators.ApplicationStoreCreator;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.context.services.UserContextManager;
import org.brarimex.editor.preferences.services.SettingsOverrider;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecreateContextController implements ControllerService {

	private static final Logger LOG = LoggerFactory.getLogger(RecreateContextController.class);

	/**
	 * Fixed session id under which the recreated context is added and then looked up, so every
	 * recreation reuses the same id.
	 */
	private static final String SESSION_ID = "sessionId";

	private UserContextManager _userContextManager;
	private AppResourcesService _appResourcesService;
	private ApplicationStoreCreator _applicationStoreCreator;

	/**
	 * Created once in the constructor, unlike the services injected through the callbacks.
	 */
	private final SettingsOverrider _settingsOverrider;

	public RecreateContextController() {
		_settingsOverrider = new SettingsOverrider();
	}

	@Override
	public Class<?> getParameterClass() {
		// handle casts its argument to this class, so the request must be bound to it.
		return RecreateContextControllerParameter.class;
	}

	@Override
	public ModelAndView handle(final Object parameter) throws ControllerServiceException {
		if (DevelopmentFeatureSwitch.CONTEXT_RECREATION) {
			RecreateContextControllerParameter param = (RecreateContextControllerParameter) parameter;
			File applicationDirectory = getAppResourcesService().provideApplicationDirectory();
			try {
				// Force deletion removes the whole directory tree. A failure is only logged, and
				// the remaining steps still run.
				FileDeleteStrategy.FORCE.delete(applicationDirectory);
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
			}
			getUserContextManager().contextCleaningByIdAsynchronously(null);

			getApplicationStoreCreator().createApplicationStore();

			getUserContextManager().addContext(null, SESSION_ID);

			UserContext activeContext = getUserContextManager().getActiveContext(SESSION_ID, true);
			// Set on ContextHolder so the next line, and any later code reading the holder, sees
			// the new context.
			ContextHolder.setContext(activeContext);

			UpdatableConfigurationItemHolder itemHolder = ContextHolder.getContext().getProjectManager()
					.getCurrentApplicationConfigurationItemHolder();

			// The initial settings string from the request is written into the current application
			// configuration items of the new context.
			getSettingsOverrider().updateItems(param.getInitialSettings(), itemHolder);
		}

		return new ModelAndView(new HashMap<>(), "simpleView");
	}

	private ApplicationStoreCreator getApplicationStoreCreator() {
		return _applicationStoreCreator;
	}

	private AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized SettingsOverrider getSettingsOverrider() {
		return _settingsOverrider;
	}

	private synchronized UserContextManager getUserContextManager() {
		return _userContextManager;
	}

	private void setApplicationStoreCreator(final ApplicationStoreCreator applicationStoreCreator) {
		_applicationStoreCreator = applicationStoreCreator;
	}

	private void setAppResourcesService(final AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setUserContextManager(final UserContextManager userContextManager) {
		_userContextManager = userContextManager;
	}

	protected void addApplicationStoreCreator(final ApplicationStoreCreator service) {
		setApplicationStoreCreator(service);
	}

	protected void addAppResourcesService(final AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addUserContextManager(final UserContextManager service) {
		setUserContextManager(service);
	}

	protected void removeApplicationStoreCreator(final ApplicationStoreCreator service) {
		// Clears the reference only when the same instance is being removed.
		if (service.equals(getApplicationStoreCreator())) {
			setApplicationStoreCreator(null);
		}
	}

	protected void removeAppResourcesService(final AppResourcesService service) {
		if (service.equals(getAppResourcesService())) {
			setAppResourcesService(null);
		}
	}

	protected void removeUserContextManager(final UserContextManager service) {
		if (service.equals(getUserContextManager())) {
			setUserContextManager(null);
		}
	}
}
