/*
 * Builds the model for opening a dialog that creates a local translation memory. internalHandle
 * requires dialog init data, then fills the model with two locale pickers that share one sorted
 * language list, the TM directory taken from the current application's project paths
 * configuration, and the init data under the key the simple view uses to open the dialog. Nothing
 * is changed on the server side; the method only reads configuration and returns data.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.commons.QtLocaleDataHandler;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public abstract class AbstractPrepareLocalTmController extends AbstractWuiController {

	public static final String DEFAULT_VALUE = "defaultValue"; //$NON-NLS-1$

	public static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified"; //$NON-NLS-1$

	public static final String LOCATION = "location"; //$NON-NLS-1$

	public static final String READ_ONLY_LOCALE = "readOnly"; //$NON-NLS-1$

	public static final String SOURCE_LOCALE = "sourceLocale"; //$NON-NLS-1$

	public static final String TARGET_LOCALE = "targetLocale"; //$NON-NLS-1$

	public static final String VALUE_LOCALE = "value"; //$NON-NLS-1$

	private static final String AB = "ab"; //$NON-NLS-1$

	private static final String EN_US = "en-US"; //$NON-NLS-1$

	/**
	 * Created once per controller in the constructor and reused by every request through
	 * getLocaleDataHandler.
	 */
	private final QtLocaleDataHandler _localeDataHandler;

	public AbstractPrepareLocalTmController() {
		super();
		_localeDataHandler = new QtLocaleDataHandler();
	}

	@Override
	public ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
		AbstractPrepareLocalTmParameter param = (AbstractPrepareLocalTmParameter) parameter;

		checkParams(param);

		Map<String, Object> modelMap = new HashMap<String, Object>();

		List<Locale> allLocales = LocaleUtils.getAvailableLanguagesSortedByName();

		// Each picker gets its own packed map and its own prepareLocales call over the same list,
		// differing only in the default: EN_US for the source and AB for the target.
		modelMap.put(SOURCE_LOCALE, packLocales(allLocales, EN_US));
		modelMap.put(TARGET_LOCALE, packLocales(allLocales, AB));

		// Read on every request, so a TM directory changed in the configuration is reflected the
		// next time the dialog opens.
		String location = getProjectPathsConfigurationItem().getTmDirPath();
		modelMap.put(LOCATION, location);

		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}

	/**
	 * Only the init data is required, since the rest of the model is built from global state.
	 */
	private void checkParams(AbstractPrepareLocalTmParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_NOT_SPECIFIED);
		}
	}

	private QtLocaleDataHandler getLocaleDataHandler() {
		return _localeDataHandler;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Resolves the paths item from the current application's configuration holder rather than from
	 * any particular project.
	 */
	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		return currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	/**
	 * Packs one picker as three entries: readOnly is always false, defaultValue is the given
	 * locale string, and value is the handler's prepared form of all locales.
	 */
	private Map<String, Object> packLocales(List<Locale> allLocales, String defaultLocale) {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put(READ_ONLY_LOCALE, Boolean.FALSE);
		map.put(DEFAULT_VALUE, defaultLocale);
		map.put(VALUE_LOCALE, getLocaleDataHandler().prepareLocales(allLocales));

		return map;
	}
}
