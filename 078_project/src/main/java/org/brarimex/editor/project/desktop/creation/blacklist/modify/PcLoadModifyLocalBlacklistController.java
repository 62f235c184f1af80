/*
 * Builds the model for a dialog that shows one local blacklist. It validates the request, then
 * fetches the descriptor by id from the registry and rejects it unless it is a
 * LocalBlacklistConnectionDescriptor. It then exposes the descriptor's name, its target locale
 * (formatted by LocaleWuiDataHandler) and its descriptive location. The locale and location are
 * marked read-only, while the dialog-wide readOnly flag comes from the request. The registry must
 * be attached through addPcRegistryService before a request arrives.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.modify;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.project.desktop.creation.LocaleWuiDataHandler;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class PcLoadModifyLocalBlacklistController extends
		AbstractWuiController {

	protected static final String ALREADY_ADDED_BLACKLIST_IDS_PARAMETER_NULL = "Parameter alreadyAddedBlacklistIds is null.";

	protected static final String BLACKLIST_ID_NULL = "Parameter blacklistId is null.";

	protected static final String BLACKLIST_TYPE_NOT_LOCAL = "blacklistDescriptor is not Local type!";

	protected static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified";

	protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";

	protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

	/**
	 * One handler per controller instance, used only to turn the descriptor's target locale into
	 * display data.
	 */
	private final LocaleWuiDataHandler _localeDataHandler = new LocaleWuiDataHandler();

	private PcRegistryService _pcRegistryService;

	@Override
	public Class<?> getParameterClass() {
		return PcLoadModifyLocalBlacklistParameter.class;
	}

	/**
	 * Returns null when the descriptor is local and an error message otherwise; a null descriptor
	 * fails instanceof too, so an unknown id also ends in the not-Local error.
	 */
	private String checkBlacklistType(
			BlacklistConnectionDescriptor blacklistDesc) {
		String errorMessage = null;
		if (!(blacklistDesc instanceof LocalBlacklistConnectionDescriptor)) {
			errorMessage = BLACKLIST_TYPE_NOT_LOCAL;
		}
		return errorMessage;
	}

	/**
	 * Checks run in this order and the first failure throws: blacklistId, initDialogData,
	 * alreadyAddedBlacklistIds (null only; empty is allowed), then the locale list, which must be
	 * non-empty.
	 */
	private void checkParameters(PcLoadModifyLocalBlacklistParameter param) {
		if (param.getBlacklistId() == null) {
			throw new ControllerServiceException(BLACKLIST_ID_NULL);
		}

		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(
					INIT_DIALOG_DATA_NOT_SPECIFIED);
		}

		if (param.getAlreadyAddedBlacklistIds() == null) {
			throw new ControllerServiceException(
					ALREADY_ADDED_BLACKLIST_IDS_PARAMETER_NULL);
		}

		if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
			throw new ControllerServiceException(
					PROJECT_TARGET_LOCALES_NULL);
		}
		for (String locale : param.getProjectTargetLocales()) {
			if (!Locale.checkLocale(locale)) {
				// Unlike the other checks, this message names the offending locale by filling the
				// %s placeholder.
				String message = String.format(
						PROJECT_TARGET_LOCALES_INVALID, locale);
				throw new ControllerServiceException(message);
			}
		}
	}

	private LocaleWuiDataHandler getLocaleDataHandler() {
		return _localeDataHandler;
	}

	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	/**
	 * "readOnly" is put before putAll, so a "readOnly" key inside the given property would replace
	 * it. The result is a new mutable map even when the input is immutable, as the singletonMap
	 * below is.
	 */
	private Map<String, Object> packReadOnlyProperty(
			Map<String, String> property) {
		Map<String, Object> map = new HashMap<>();
		map.put("readOnly", Boolean.TRUE);
		map.putAll(property);
		return map;
	}

	private synchronized void setPcRegistryService(
			PcRegistryService pcRegistryService) {
		_pcRegistryService = pcRegistryService;
	}

	protected void addPcRegistryService(PcRegistryService pcRegistryService) {
		setPcRegistryService(pcRegistryService);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		PcLoadModifyLocalBlacklistParameter param = (PcLoadModifyLocalBlacklistParameter) parameter;

		checkParameters(param);

		String blacklistId = param.getBlacklistId();
		BlacklistConnectionDescriptor blacklistDesc = getPcRegistryService()
				.getBlacklistDescriptor(blacklistId);

		String errorMessage = checkBlacklistType(blacklistDesc);

		if (errorMessage != null) {
			throw new ControllerServiceException(errorMessage);
		}

		Locale targetLocale = blacklistDesc.getTargetLocale();
		String name = blacklistDesc.getSymbolicName();

		Map<String, String> targetLocaleData = getLocaleDataHandler()
				.prepareSingleLocale(targetLocale);

		// The location is shaped as {"value": ...} so it matches the value-style entry used for
		// the locale data.
		Map<String, String> location = Collections
				.singletonMap("value", blacklistDesc.getDescriptiveLocation());

		// Autoboxed so the model holds a Boolean; it defaults to false when the request never set
		// it.
		Boolean readOnly = param.isReadOnly();

		Map<String, Object> modelMap = new HashMap<>();

		modelMap.put("blacklistId", blacklistId);
		modelMap.put("name", name);

		// The target locale is sent as a one-element list of packed maps, while location is sent
		// as a single packed map.
		List<Map<String, Object>> targetLocaleDialogData = Collections
				.singletonList(packReadOnlyProperty(targetLocaleData));
		modelMap.put("targetLocale", targetLocaleDialogData);
		modelMap.put("location", packReadOnlyProperty(location));

		modelMap.put("readOnly", readOnly);

		modelMap.put("alreadyAddedBlacklistIds",
				param.getAlreadyAddedBlacklistIds());
		modelMap.put("projectTargetLocales", param.getProjectTargetLocales());

		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}

	/**
	 * Detaches only the matching instance; a null argument throws NullPointerException.
	 */
	protected void removePcRegistryService(PcRegistryService pcRegistryService) {
		if (pcRegistryService.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}
}
