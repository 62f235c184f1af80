/*
 * Builds the model for the dialog that creates a local blacklist: a target-locale chooser and a
 * default storage folder. activate first checks and stores the command id. Each request then
 * validates its init data and packs the name-sorted list of available languages with a fixed
 * default. It resolves the folder from the path settings or, when that is empty, from the
 * application resources service. The request's server data and dialog data are passed through to
 * the model.
 */
package org.brarimex.editor.quicktools.blacklist.mvc;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.commons.QtLocaleDataHandler;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtPrepareLocalBlacklistController extends AbstractWuiController

{
	private static final Logger LOG = LoggerFactory.getLogger(QtPrepareLocalBlacklistController.class);

	/**
	 * Default target-locale value given to the chooser by internalHandle.
	 */
	protected static final String AB = "ab";

	protected static final String DEFAULT_VALUE = "defaultValue";

	protected static final String LOCATION = "location";

	protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null.";

	protected static final String READ_ONLY = "readOnly";

	protected static final String TARGET_LOCALE = "targetLocale";

	protected static final String VALUE = "value";

	/**
	 * Bound through addAppResourcesService and read through the synchronized accessor; consulted
	 * only when no blacklist path is configured.
	 */
	private AppResourcesService _appResourcesService;

	private final QtLocaleDataHandler _localeDataHandler;

	{
		// Created once per controller in the instance initializer, so the final field is set
		// before any request is handled.
		_localeDataHandler = new QtLocaleDataHandler();
	}

	@Override
	public Class<?> getParameterClass() {
		return QtPrepareLocalBlacklistParameter.class;
	}

	private void checkParams(QtPrepareLocalBlacklistParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
		}
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private QtLocaleDataHandler getLocaleDataHandler() {
		return _localeDataHandler;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		return currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	/**
	 * Wraps the locale list as an editable chooser: readOnly false, the given default value, and
	 * the entries prepared by the locale handler.
	 */
	private Map<String, Object> packLocales(List<Locale> allLocales, String defaultLocale) {
		Map<String, Object> map = new HashMap<>();

		map.put(READ_ONLY, Boolean.FALSE);
		map.put(DEFAULT_VALUE, defaultLocale);
		map.put(VALUE, getLocaleDataHandler().prepareLocales(allLocales));
		return map;
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	@Override
	protected void activate(Map<String, Object> properties) {
		// Fails activation unless the properties carry this command id, and saves the id only
		// after that check passes.
		validateCommandId("qtPrepareLocalBlacklist", properties);

		saveCommandId(properties);
	}

	protected void addAppResourcesService(AppResourcesService appResourcesService) {
		setAppResourcesService(appResourcesService);

	}

	protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
		QtPrepareLocalBlacklistParameter param = (QtPrepareLocalBlacklistParameter) parameter;

		checkParams(param);

		Map<String, Object> modelMap = new HashMap<>();

		List<Locale> allLocales = LocaleUtils.getAvailableLanguagesSortedByName();

		modelMap.put(TARGET_LOCALE, packLocales(allLocales, AB));

		// A configured blacklist path wins; the resources folder is a fallback used only when the
		// setting is empty.
		String location = getProjectPathsConfigurationItem().getBlacklistPath();
		if (StringUtils.isEmpty(location)) {
			try {
				location = getAppResourcesService().getBlocklistDir().getAbsolutePath();
			} catch (IOException e) {
				LOG.error(e.getMessage());
			}
		}

		modelMap.put(LOCATION, location);
		modelMap.put("additionalServerData", param.getAdditionalServerData());
		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}

	/**
	 * Clears the service only when the one being removed equals the current one.
	 */
	protected void removeAppResourcesService(AppResourcesService appResourcesService) {
		if (getAppResourcesService().equals(appResourcesService)) {
			setAppResourcesService(null);
		}
	}
}
