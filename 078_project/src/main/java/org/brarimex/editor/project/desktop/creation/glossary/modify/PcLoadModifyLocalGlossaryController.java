/*
 * Builds the model for a dialog that shows one local glossary while a project is created.
 * internalHandle validates the PcLoadModifyLocalGlossaryParameter, looks the glossary id up in the
 * registry and rejects descriptors that are not local. It then turns the descriptor's source and
 * target locales into maps through LocaleWuiDataHandler and wraps them and the location as
 * read-only entries. The request's locales, already added ids, init data and readOnly flag are
 * copied into the model for the "simpleWuiView" view. The registry is set and cleared through the
 * add/remove callbacks.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.project.desktop.creation.LocaleWuiDataHandler;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class PcLoadModifyLocalGlossaryController extends AbstractWuiController {

	protected static final String ALREADY_ADDED_GLOSSARY_IDS_NULL = "Parameter alreadyAddedGlossaryIds is null.";
	protected static final String GLOSSARY_ID_NULL = "Parameter glossaryId is null.";
	protected static final String GLOSSARY_TYPE_NOT_LOCAL = "glossaryDescriptor is not Local type!";
	protected static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified";
	protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";
	protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";
	protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";
	protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

	/**
	 * One handler is created per controller instance and reused for every request.
	 */
	private final LocaleWuiDataHandler _localeDataHandler = new LocaleWuiDataHandler();

	/**
	 * Null until addPcRegistryService runs and after a matching removal; it is accessed only
	 * through the synchronized getter and setter.
	 */
	private PcRegistryService _pcRegistryService;

	@Override
	public Class<?> getParameterClass() {
		return PcLoadModifyLocalGlossaryParameter.class;
	}

	/**
	 * Returns a message instead of throwing so the caller raises the exception; null means the
	 * descriptor is local, and a null descriptor fails instanceof and so also yields the message.
	 */
	private String checkGlossaryType(GlossaryConnectionDescriptor glossaryDesc) {

		String errorMessage = null;
		if (!(glossaryDesc instanceof LocalGlossaryConnectionDescriptor)) {
			errorMessage = GLOSSARY_TYPE_NOT_LOCAL;
		}

		return errorMessage;
	}

	/**
	 * Checks run in order: glossary id, init data, already added ids, source locale null and then
	 * validity, non-empty targets, then each target; the first failure decides the message, and
	 * the locale messages include the offending code.
	 */
	private void checkParameters(PcLoadModifyLocalGlossaryParameter param) {
		if (param.getGlossaryId() == null) {
			throw new ControllerServiceException(GLOSSARY_ID_NULL);
		}

		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_NOT_SPECIFIED);
		}

		if (param.getAlreadyAddedGlossaryIds() == null) {
			throw new ControllerServiceException(ALREADY_ADDED_GLOSSARY_IDS_NULL);
		}

		String sourceLocaleCode = param.getProjectSourceLocale();
		if (sourceLocaleCode == null) {
			throw new ControllerServiceException(PROJECT_SOURCE_LOCALE_NULL);
		}
		if (!Locale.checkLocale(sourceLocaleCode)) {
			String message = String.format(PROJECT_SOURCE_LOCALE_INVALID, sourceLocaleCode);
			throw new ControllerServiceException(message);
		}

		// CollectionUtils.isEmpty covers both a null and an empty list with one message.
		if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
			throw new ControllerServiceException(PROJECT_TARGET_LOCALES_NULL);
		}

		for (String locale : param.getProjectTargetLocales()) {
			if (!Locale.checkLocale(locale)) {
				String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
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
	 * Puts "readOnly" = true first and then copies the given entries, so a "readOnly" key in
	 * property would replace the flag.
	 */
	private Map<String, Object> packReadOnlyProperty(Map<String, String> property) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("readOnly", Boolean.TRUE);
		map.putAll(property);
		return map;

	}

	private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
		_pcRegistryService = pcRegistryService;
	}

	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistryService(service);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		PcLoadModifyLocalGlossaryParameter param = (PcLoadModifyLocalGlossaryParameter) parameter;

		checkParameters(param);
		String glossaryId = param.getGlossaryId();
		// Looked up only after validation has ensured the id is non-null.
		GlossaryConnectionDescriptor glossaryDesc = getPcRegistryService().getGlossaryDescriptor(glossaryId);

		String errorMessage = checkGlossaryType(glossaryDesc);
		if (errorMessage != null) {
			throw new ControllerServiceException(errorMessage);
		}

		Locale sourceLocale = glossaryDesc.getSourceLocale();
		Locale targetLocale = glossaryDesc.getTargetLocale();
		String name = glossaryDesc.getSymbolicName();

		Map<String, String> sourceLocaleData = getLocaleDataHandler().prepareSingleLocale(sourceLocale);

		Map<String, String> targetLocaleData = getLocaleDataHandler().prepareSingleLocale(targetLocale);

		// singletonMap is immutable; packReadOnlyProperty copies it into a new map, so {"value":
		// loc} becomes {"readOnly": true, "value": loc}.
		Map<String, String> location = Collections.singletonMap("value", glossaryDesc.getDescriptiveLocation());

		// The dialog-level flag comes from the request and is separate from the per-field readOnly
		// entries, which are always true.
		Boolean readOnly = param.isReadOnly();

		Map<String, Object> modelMap = new HashMap<String, Object>();
		modelMap.put("glossaryId", glossaryId);
		modelMap.put("name", name);
		// Each locale is sent as a one-element list of maps, while the location is a bare map.
		List<Map<String, Object>> sourceLocaleDialogData = Collections
				.singletonList(packReadOnlyProperty(sourceLocaleData));
		modelMap.put("sourceLocale", sourceLocaleDialogData);
		List<Map<String, Object>> targetLocaleDialogData = Collections
				.singletonList(packReadOnlyProperty(targetLocaleData));
		modelMap.put("targetLocale", targetLocaleDialogData);
		modelMap.put("location", packReadOnlyProperty(location));
		modelMap.put("readOnly", readOnly);
		modelMap.put("projectSourceLocale", param.getProjectSourceLocale());
		modelMap.put("projectTargetLocales", param.getProjectTargetLocales());
		modelMap.put("alreadyAddedGlossaryIds", param.getAlreadyAddedGlossaryIds());
		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}

	/**
	 * Clears the field only when the departing service equals the one held, leaving any other
	 * current service in place.
	 */
	protected void removePcRegistryService(PcRegistryService service) {
		if (service.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}
}
