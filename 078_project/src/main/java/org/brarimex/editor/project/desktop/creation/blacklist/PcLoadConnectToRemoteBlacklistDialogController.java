/*
 * Validates the request for the remote-blacklist dialog and builds its model for "simpleWuiView".
 * checkParameters runs first, so packLocales always receives a non-empty list of valid locale
 * codes. The model passes the target locales twice: once packed as a selector descriptor and once
 * as the raw code list. It also carries the already-added ids and the init dialog data. The locale
 * handler is created once per controller and reused for every request.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.project.desktop.creation.LocaleWuiDataHandler;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class PcLoadConnectToRemoteBlacklistDialogController extends AbstractWuiController {
	protected static final String ALREADY_ADDED_BLACKLIST_IDS_MUST_BE_SPECIFIED = "AlreadyAddedBlacklistIds must be specified";
	protected static final String INIT_DIALOG_DATA_MUST_BE_SPECIFIED = "initDialogData must be specified";
	protected static final String INVALID_LOCALE_CODE = "Invalid locale code.";
	protected static final String TARGET_LOCALES_MUST_BE_SPECIFIED = "ProjectTargetLocales must be specified";

	private final LocaleWuiDataHandler _localeDataHandler = new LocaleWuiDataHandler();

	public LocaleWuiDataHandler getLocaleDataHandler() {
		return _localeDataHandler;
	}

	@Override
	public Class<?> getParameterClass() {
		return PcLoadConnectToRemoteBlacklistDialogParameter.class;
	}

	/**
	 * Fails on a null init dialog data, then on a null or empty locale list. Any single invalid
	 * code rejects the whole list. An empty already-added list is accepted; only null is rejected.
	 */
	private void checkParameters(PcLoadConnectToRemoteBlacklistDialogParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_MUST_BE_SPECIFIED);
		}

		List<String> projectTargetLocales = param.getProjectTargetLocales();
		if (CollectionUtils.isEmpty(projectTargetLocales)) {
			throw new ControllerServiceException(TARGET_LOCALES_MUST_BE_SPECIFIED);
		}
		for (String projectTargetLocale : projectTargetLocales) {
			if (!Locale.checkLocale(projectTargetLocale)) {
				throw new ControllerServiceException(INVALID_LOCALE_CODE);
			}
		}

		if (param.getAlreadyAddedBlacklistIds() == null) {
			throw new ControllerServiceException(ALREADY_ADDED_BLACKLIST_IDS_MUST_BE_SPECIFIED);
		}
	}

	/**
	 * The first code in the list becomes the default. For ["de-DE", "fr-FR"], defaultValue is the
	 * code of the Locale made from "de-DE", and value is the handler's list built from both
	 * locales. readOnly is always false.
	 */
	private Map<String, Object> packLocales(List<String> localeCodes) {
		List<Locale> locales = new ArrayList<>();
		localeCodes.forEach(localeCode -> {
			locales.add(Locale.makeLocale(localeCode));
		});
		Locale defaultLocale = locales.get(0);
		Map<String, Object> map = new HashMap<>();
		map.put("readOnly", Boolean.FALSE);
		map.put("defaultValue", defaultLocale.getCode());
		map.put("value", getLocaleDataHandler().prepareLocaleList(locales));
		return map;
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		PcLoadConnectToRemoteBlacklistDialogParameter param = (PcLoadConnectToRemoteBlacklistDialogParameter) parameter;
		checkParameters(param);

		Map<String, Object> modelMap = new HashMap<String, Object>();
		// Packed for the locale selector. The next entry keeps the raw codes as received.
		modelMap.put("targetLocales", packLocales(param.getProjectTargetLocales()));
		modelMap.put("projectTargetLocales", param.getProjectTargetLocales());
		modelMap.put("alreadyAddedBlacklistIds", param.getAlreadyAddedBlacklistIds());
		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}
}
