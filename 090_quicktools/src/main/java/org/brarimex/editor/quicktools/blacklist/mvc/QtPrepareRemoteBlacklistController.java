/*
 * Builds the model for a simple WUI dialog that prepares a remote blacklist. internalHandle casts
 * the incoming object to QtPrepareRemoteBlacklistParameter and rejects it when its dialog data is
 * missing. It then turns every available language into locale data through the controller's own
 * QtLocaleDataHandler and stores that, wrapped as an editable field, under the targetLocale key.
 * The parameter's additional server data and dialog data are passed through unchanged, and the
 * view name is always simpleWuiView.
 */
package org.brarimex.editor.quicktools.blacklist.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.quicktools.commons.QtLocaleDataHandler;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class QtPrepareRemoteBlacklistController extends AbstractWuiController {

	protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null.";
	protected static final String READ_ONLY = "readOnly";
	protected static final String TARGET = "targetLocale";
	protected static final String VALUE = "value";

	/**
	 * One handler is created per controller instance and reused by every request it handles.
	 */
	private final QtLocaleDataHandler _localeDataHandler = new QtLocaleDataHandler();

	@Override
	public Class<?> getParameterClass() {
		return QtPrepareRemoteBlacklistParameter.class;
	}

	/**
	 * Fails before any locale work is done, so a built model never carries a null
	 * simpleWuiOpenDialogData entry.
	 */
	private void checkParams(QtPrepareRemoteBlacklistParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
		}
	}

	private QtLocaleDataHandler getLocaleDataHandler() {
		return _localeDataHandler;
	}

	/**
	 * Wraps the prepared locale data as a field descriptor: readOnly set to false and the data
	 * under value, which becomes the targetLocale entry.
	 */
	private Map<String, Object> packAllLocales(Object allLocales) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(READ_ONLY, Boolean.FALSE);
		map.put(VALUE, allLocales);

		return map;
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException {

		QtPrepareRemoteBlacklistParameter param = (QtPrepareRemoteBlacklistParameter) parameter;

		checkParams(param);

		// No filtering happens here; every language the utility returns is offered, already sorted
		// by name.
		List<Locale> locales = LocaleUtils.getAvailableLanguagesSortedByName();

		Map<String, Object> modelMap = new HashMap<String, Object>();

		Object allLocales = getLocaleDataHandler().prepareLocales(locales);
		Map<String, Object> allLocalesMap = packAllLocales(allLocales);

		modelMap.put(TARGET, allLocalesMap);

		modelMap.put("additionalServerData", param.getAdditionalServerData());

		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}
}
