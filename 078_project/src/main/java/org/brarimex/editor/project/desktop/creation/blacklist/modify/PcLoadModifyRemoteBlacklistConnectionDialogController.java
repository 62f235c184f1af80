/*
 * Builds the model for a dialog that shows a blacklist connection chosen by currentBlacklistId. It
 * validates the request, fetches the descriptor from the registry, and packs its id, name, URL,
 * type tag, read-only flag and target locale into a nested "descriptor" map. The type tag is
 * "http" or "local" by descriptor class, and any other class fails. The locale and id lists from
 * the request are echoed into the model beside it, and the result is rendered by "simpleWuiView".
 * The registry must be attached before use.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.modify;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.desktop.creation.LocaleWuiDataHandler;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class PcLoadModifyRemoteBlacklistConnectionDialogController
		extends
			AbstractWuiController {

	protected static final String ALREADY_ADDED_BLACKLIST_IDS_MUST_BE_SPECIFIED = "alreadyAddedBlacklistIds must be specified";

	protected static final String CURRENT_BLACKLIST_ID_MUST_BE_SPECIFIED = "currentBlacklistId must be specified!";

	protected static final String INIT_DIALOG_DATA_MUST_BE_SPECIFIED = "initDialogData must be specified";

	protected static final String INVALID_LOCALE_CODE = "Invalid locale code.";

	protected static final String TARGET_LOCALES_MUST_BE_SPECIFIED = "projectTargetLocales must be specified";

	private final LocaleWuiDataHandler _localeDataHandler = new LocaleWuiDataHandler();

	/**
	 * Guarded by the synchronized getPcRegistry/setPcRegistry pair, so attach and detach on one
	 * thread are seen by request threads.
	 */
	private PcRegistryService _pcRegistry;

	@Override
	public Class<?> getParameterClass() {
		return PcLoadModifyRemoteBlacklistConnectionDialogParameter.class;
	}

	/**
	 * Unlike the import controller, an empty alreadyAddedBlacklistIds is rejected here, not just a
	 * null one. currentBlacklistId is checked last with StringUtils.isEmpty.
	 */
	private void checkParameters(
			PcLoadModifyRemoteBlacklistConnectionDialogParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_MUST_BE_SPECIFIED);
		}

		List<String> projectTargetLocales = param.getProjectTargetLocales();

		if (CollectionUtils.isEmpty(projectTargetLocales)) {
			throw new ControllerServiceException(TARGET_LOCALES_MUST_BE_SPECIFIED);
		}

		// The first locale rejected by Locale.checkLocale stops validation, with a generic
		// message.
		for (String projectTargetLocale : projectTargetLocales) {
			if (!Locale.checkLocale(projectTargetLocale)) {
				throw new ControllerServiceException(INVALID_LOCALE_CODE);
			}
		}

		List<String> alreadyAddedBlacklistIds = param
				.getAlreadyAddedBlacklistIds();

		if (CollectionUtils.isEmpty(alreadyAddedBlacklistIds)) {
			throw new ControllerServiceException(ALREADY_ADDED_BLACKLIST_IDS_MUST_BE_SPECIFIED);
		}

		if (StringUtils.isEmpty(param.getCurrentBlacklistId())) {
			throw new ControllerServiceException(CURRENT_BLACKLIST_ID_MUST_BE_SPECIFIED);
		}
	}

	private LocaleWuiDataHandler getLocaleDataHandler() {
		return _localeDataHandler;
	}

	private synchronized PcRegistryService getPcRegistry() {
		return _pcRegistry;
	}

	/**
	 * Wraps the single locale in a one-element list, because prepareLocaleList works on lists, and
	 * flags the entry read-only for the dialog.
	 */
	private Map<String, Object> packLocale(Locale locale) {
		Map<String, Object> map = new HashMap<>();

		map.put("readOnly", Boolean.TRUE);
		map.put("value",
				getLocaleDataHandler().prepareLocaleList(Arrays.asList(locale)));
		return map;
	}

	/**
	 * The Http check comes first; a descriptor of neither class raises IllegalArgumentException
	 * naming its runtime class, which aborts the request.
	 */
	private String prepareBlacklistType(
			BlacklistConnectionDescriptor blacklistConnectionDescriptor) {

		String blacklistType;

		if (blacklistConnectionDescriptor instanceof HttpBlacklistConnectionDescriptor) {
			blacklistType = "http";
		} else if (blacklistConnectionDescriptor instanceof LocalBlacklistConnectionDescriptor) {
			blacklistType = "local";
		} else {
			throw new IllegalArgumentException(String.format(
					"Unknown blacklistType for BlacklistConnectionDescriptor: %s",
					blacklistConnectionDescriptor.getClass().getName()));
		}
		return blacklistType;
	}

	/**
	 * Requires the registry to be attached; "location" comes from getUrl here, while the local
	 * dialog uses getDescriptiveLocation. For example, an http descriptor with readOnly false
	 * yields blacklistType "http" and readOnly false, plus a read-only targetLocale entry.
	 */
	private Map<String, Object> prepareDescriptorData(
			PcLoadModifyRemoteBlacklistConnectionDialogParameter param) {

		String blacklistId = param.getCurrentBlacklistId();
		BlacklistConnectionDescriptor blacklistDesc = getPcRegistry()
				.getBlacklistDescriptor(blacklistId);

		Map<String, Object> descMap = new HashMap<>();

		descMap.put("blacklistId", blacklistId);
		descMap.put("name", blacklistDesc.getSymbolicName());
		descMap.put("location", blacklistDesc.getUrl());
		descMap.put("blacklistType", prepareBlacklistType(blacklistDesc));
		descMap.put("readOnly", param.isReadOnly());

		Locale targetLocale = blacklistDesc.getTargetLocale();
		descMap.put("targetLocale", packLocale(targetLocale));
		return descMap;
	}

	private synchronized void setPcRegistry(PcRegistryService pcRegistry) {
		_pcRegistry = pcRegistry;
	}

	protected void addPcRegistryService(PcRegistryService pcRegistry) {
		setPcRegistry(pcRegistry);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		PcLoadModifyRemoteBlacklistConnectionDialogParameter param = (PcLoadModifyRemoteBlacklistConnectionDialogParameter) parameter;

		checkParameters(param);

		// The nested descriptor map is built after validation, so currentBlacklistId is known to
		// be non-empty when it is looked up.
		Map<String, Object> modelMap = new HashMap<>();

		modelMap.put("projectTargetLocales", param.getProjectTargetLocales());
		modelMap.put("alreadyAddedBlacklistIds",
				param.getAlreadyAddedBlacklistIds());
		modelMap.put("descriptor", prepareDescriptorData(param));

		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}

	/**
	 * Clears the registry only if the given one equals the attached one; passing null throws
	 * NullPointerException.
	 */
	protected void removePcRegistryService(PcRegistryService pcRegistry) {
		if (pcRegistry.equals(getPcRegistry())) {
			setPcRegistry(null);
		}
	}
}
