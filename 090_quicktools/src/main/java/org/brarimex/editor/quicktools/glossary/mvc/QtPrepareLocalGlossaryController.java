/*
 * Prepares the model for the dialog that creates a local glossary: source and target locale
 * choices, a storage location and data passed through from the request. On activation the command
 * id is validated against qtPrepareLocalGlossary and saved. internalHandle rejects missing init
 * dialog data and packs the sorted language list twice with different defaults. It takes the
 * location from the project paths configuration, falling back to the application glossaries
 * directory when that path is empty.
 */
package org.brarimex.editor.quicktools.glossary.mvc;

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

/**
 * Prepare data related to the local glossary creation.
 */
public class QtPrepareLocalGlossaryController extends AbstractWuiController {
	private static final Logger LOG = LoggerFactory.getLogger(QtPrepareLocalGlossaryController.class);

	/**
	 * Default selection for the target locale list.
	 */
	protected static final String AB = "ab";
	protected static final String DEFAULT_VALUE = "defaultValue";
	/**
	 * Default selection for the source locale list.
	 */
	protected static final String EN_US = "en-US";
	protected static final String LOCATION = "location";
	protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null.";
	protected static final String READ_ONLY = "readOnly";
	protected static final String SOURCE_LOCALE = "sourceLocale";
	protected static final String TARGET_LOCALE = "targetLocale";
	protected static final String VALUE = "value";

	/**
	 * Set and cleared only through the synchronized accessors. Read only when the configured
	 * glossary path is empty.
	 */
	private AppResourcesService _appResourcesService;

	/**
	 * One handler per controller, used for both locale lists.
	 */
	private final QtLocaleDataHandler _localeDataHandler = new QtLocaleDataHandler();

	@Override
	public Class<?> getParameterClass() {
		return QtPrepareLocalGlossaryParameter.class;
	}

	/**
	 * Add application resources service.
	 * 
	 * @param service
	 *            the application resources service
	 */
	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	@Override
	protected void activate(Map<String, Object> configuration) {
		// The id is validated before it is saved.
		validateCommandId("qtPrepareLocalGlossary", configuration);

		saveCommandId(configuration);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
		QtPrepareLocalGlossaryParameter param = (QtPrepareLocalGlossaryParameter) parameter;

		// Only the init dialog data is required. The other parameter values may be null.
		checkParams(param);

		Map<String, Object> modelMap = new HashMap<>();

		// Fetched once and shared by both lists, so source and target offer the same languages in
		// the same order.
		List<Locale> allLocales = LocaleUtils.getAvailableLanguagesSortedByName();

		modelMap.put(SOURCE_LOCALE, packLocales(allLocales, EN_US));
		modelMap.put(TARGET_LOCALE, packLocales(allLocales, AB));

		String location = getProjectPathsConfigurationItem().getGlossaryPath();

		// If the service throws IOException, only the message is logged, and the configured null
		// or empty value is put into the model as the location.
		if (StringUtils.isEmpty(location)) {
			try {
				location = getAppResourcesService().getGlossariesDir().getAbsolutePath();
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
	 * Remove application resources service.
	 * 
	 * @param service
	 *            the application resources service
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		// Clears the field only when the departing service is the one held.
		if (getAppResourcesService().equals(service)) {
			setAppResourcesService(null);
		}
	}

	private void checkParams(QtPrepareLocalGlossaryParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
		}
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private QtLocaleDataHandler getLocaleDataHandler() {
		return this._localeDataHandler;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
		return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	/**
	 * Example: packLocales(allLocales, EN_US) gives readOnly false, defaultValue en-US and value
	 * set to the handler's prepared list of all locales.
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
}
