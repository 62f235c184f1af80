/*
 * Builds the model for the dialog that shows or edits one local TM attached to a project.
 * internalHandle validates the parameter, resolves tmId through the registry, and rejects
 * descriptors that are not local. It then fills the model with the TM's name, plus its source
 * locale, target locale and location, each flagged read-only. It also adds per-target-locale
 * priority entries and the echoed request values. The priority entries are built in steps: every
 * project target locale starts as editable and primary, then locales matched by other primary TMs
 * are overwritten as read-only and non-primary.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.project.desktop.creation.LocaleWuiDataHandler;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class PcLoadModifyLocalTmController extends AbstractWuiController {

	/**
	 * Messages for checkParameters and checkTmType; the two containing %s are filled with the
	 * offending code through String.format.
	 */
	protected static final String ALREADY_ADDED_TM_IDS_NULL = "Parameter alreadyAddedTmIds is null.";

	protected static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified";

	protected static final String PRIMARY_TM_IDS_NULL = "Parameter primaryTmIds is null.";

	protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";

	protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";

	protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";

	protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

	protected static final String TM_ID_NULL = "Parameter tmId is null.";

	protected static final String TM_TYPE_NOT_LOCAL = "tmDescriptor is not Local type!";

	/**
	 * One handler per controller; it turns a Locale into the string map the dialog shows.
	 */
	private final LocaleWuiDataHandler _localeDataHandler = new LocaleWuiDataHandler();

	/**
	 * Read and written only through the synchronized accessors; null until addPcRegistryService
	 * runs or after a matching remove.
	 */
	private PcRegistryService _pcRegistryService;

	@Override
	public Class<?> getParameterClass() {
		return PcLoadModifyLocalTmParameter.class;
	}

	/**
	 * Checks stop at the first failure, in this order: tmId, dialog data, already-added ids,
	 * source locale (null first, then validity), target locales, then primary ids. A code "abc"
	 * that checkLocale rejects yields "abc projectSourceLocale is invalid."
	 */
	private void checkParameters(PcLoadModifyLocalTmParameter param) {

		if (param.getTmId() == null) {
			throw new ControllerServiceException(TM_ID_NULL);
		}
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_NOT_SPECIFIED);
		}
		if (param.getAlreadyAddedTmIds() == null) {
			throw new ControllerServiceException(ALREADY_ADDED_TM_IDS_NULL);
		}

		String sourceLocaleCode = param.getProjectSourceLocale();
		if (sourceLocaleCode == null) {
			throw new ControllerServiceException(PROJECT_SOURCE_LOCALE_NULL);
		}
		if (!Locale.checkLocale(sourceLocaleCode)) {
			String message = String.format(PROJECT_SOURCE_LOCALE_INVALID, sourceLocaleCode);
			throw new ControllerServiceException(message);
		}

		// A null list and an empty list both fail with the same message.
		if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
			throw new ControllerServiceException(PROJECT_TARGET_LOCALES_NULL);
		}
		for (String locale : param.getProjectTargetLocales()) {
			if (!Locale.checkLocale(locale)) {
				String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
				throw new ControllerServiceException(message);
			}
		}

		if (param.getPrimaryTmIds() == null) {
			throw new ControllerServiceException(PRIMARY_TM_IDS_NULL);
		}
	}

	/**
	 * Returns a message instead of throwing so the caller decides; a null descriptor also fails
	 * instanceof and gets the same message.
	 */
	private String checkTmType(TmConnectionDescriptor tmDesc) {

		String errorMessage = null;
		if (!(tmDesc instanceof LocalTmConnectionDescriptor)) {
			errorMessage = TM_TYPE_NOT_LOCAL;
		}
		return errorMessage;
	}

	private LocaleWuiDataHandler getLocaleDataHandler() {
		return _localeDataHandler;
	}

	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	/**
	 * Builds one priority entry per project target locale.
	 */
	private List<Object> packBlProjectsTmPriorities(PcLoadModifyLocalTmParameter param) {

		String currentTmId = param.getTmId();

		// Keyed by Locale, so entries rely on Locale equality. Codes that produce equal Locale
		// objects share one entry, and output order follows HashMap iteration rather than request
		// order.
		Map<Locale, Map<String, Boolean>> blProjectsTmPriorities = new HashMap<>();
		List<Locale> targetLocalesList = new ArrayList<>();

		param.getProjectTargetLocales().forEach(targetLocaleCode -> {
			targetLocalesList.add(Locale.makeLocale(targetLocaleCode));
		});

		// The defaults must be written first; running them after the primary-TM step would erase
		// the read-only marks.
		prepareAllBlProjectsTmPriorities(blProjectsTmPriorities, targetLocalesList);

		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		populateBlProjectsTmPrioritiesForExistingPrimaryTms(projectLocalesChecker, blProjectsTmPriorities,
				targetLocalesList, param.getPrimaryTmIds(), currentTmId);

		populateBlProjectsTmPrioritiesForCurrentTm(projectLocalesChecker, blProjectsTmPriorities, targetLocalesList,
				currentTmId);

		List<Object> blProjectsTmPrioritiesMap = new ArrayList<>();
		// Each entry is flattened into one map. For example, a locale covered by another primary
		// TM becomes {"blProjectTargetLocale": its code, "readOnly": true, "isPrimary": false}.
		for (Map.Entry<Locale, Map<String, Boolean>> blTmPriority : blProjectsTmPriorities.entrySet()) {
			Map<String, Object> blProjectTmProrityStatus = new HashMap<>();
			blProjectTmProrityStatus.put("blProjectTargetLocale", blTmPriority.getKey().getCode());
			blProjectTmProrityStatus.putAll(blTmPriority.getValue());
			blProjectsTmPrioritiesMap.add(blProjectTmProrityStatus);
		}

		return blProjectsTmPrioritiesMap;
	}

	/**
	 * Builds a new map, so the caller's property map is not modified. readOnly is put before
	 * putAll, so a "readOnly" key in the property would win.
	 */
	private Map<String, Object> packReadOnlyProperty(Map<String, String> property) {

		Map<String, Object> map = new HashMap<>();
		map.put("readOnly", Boolean.TRUE);
		map.putAll(property);

		return map;
	}

	private void populateBlProjectsTmPrioritiesForCurrentTm(ProjectLocalesChecker projectLocalesChecker,
			Map<Locale, Map<String, Boolean>> blProjectsTmPriorities, List<Locale> targetLocalesList,
			String currentTmId) {

		TmConnectionDescriptor currentTmDesc = getPcRegistryService().getTmDescriptor(currentTmId);
		Locale targetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(targetLocalesList,
				currentTmDesc.getTargetLocale());
		// If the matched locale is absent from the map, nothing is stored for it.
		Map<String, Boolean> blTmData = blProjectsTmPriorities.get(targetLocale);
		if (blTmData != null) {
			blProjectsTmPriorities.put(targetLocale, blTmData);
		}
	}

	/**
	 * Locales already covered by another primary TM become read-only and
	 * non-primary.
	 */
	private void populateBlProjectsTmPrioritiesForExistingPrimaryTms(ProjectLocalesChecker projectLocalesChecker,
			Map<Locale, Map<String, Boolean>> blProjectsTmPriorities, List<Locale> targetLocalesList,
			List<String> primaryTmIds, String currentTmId) {

		for (String primaryTmId : primaryTmIds) {
			// The TM being edited is skipped even when listed as primary, so it never marks a
			// locale read-only on its own behalf. With targets [de, fr] and another primary TM
			// targeting fr, fr becomes read-only non-primary and de keeps the editable primary
			// default.
			if (!currentTmId.equals(primaryTmId)) {
				TmConnectionDescriptor tmDesc = getPcRegistryService().getTmDescriptor(primaryTmId);
				Locale targetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(targetLocalesList,
						tmDesc.getTargetLocale());

				Map<String, Boolean> blTmData = new HashMap<>();
				blTmData.put("readOnly", Boolean.TRUE);
				blTmData.put("isPrimary", Boolean.FALSE);
				// Replaces the default map for that locale; a second primary TM on the same locale
				// writes identical content.
				blProjectsTmPriorities.put(targetLocale, blTmData);
			}
		}
	}

	/**
	 * A card is created for each locale that is a target locale in the project
	 * this tm will be attached to
	 */
	private void prepareAllBlProjectsTmPriorities(Map<Locale, Map<String, Boolean>> blProjectsTmPriorities,
			List<Locale> targetLocalesList) {

		for (Locale targetLocale : targetLocalesList) {
			// A fresh map per locale, so a later override replaces one locale's entry without
			// touching the others.
			Map<String, Boolean> blTmData = new HashMap<>();
			blTmData.put("readOnly", Boolean.FALSE);
			blTmData.put("isPrimary", Boolean.TRUE);
			blProjectsTmPriorities.put(targetLocale, blTmData);
		}

	}

	/**
	 * Synchronized together with getPcRegistryService for visibility across request and binding
	 * threads.
	 */
	private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
		_pcRegistryService = pcRegistryService;
	}

	protected void addPcRegistryService(PcRegistryService service) {
		// Binding hook; a later call replaces the stored service.
		setPcRegistryService(service);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {

		PcLoadModifyLocalTmParameter param = (PcLoadModifyLocalTmParameter) parameter;
		// Validation precedes the registry lookup, so tmId is known to be non-null there.
		checkParameters(param);

		String tmId = param.getTmId();
		TmConnectionDescriptor tmDesc = getPcRegistryService().getTmDescriptor(tmId);

		String errorMessage = checkTmType(tmDesc);
		// Only local TMs can be shown; any other descriptor type ends the request here.
		if (errorMessage != null) {
			throw new ControllerServiceException(errorMessage);
		}

		Locale sourceLocale = tmDesc.getSourceLocale();
		Locale targetLocale = tmDesc.getTargetLocale();
		String name = tmDesc.getSymbolicName();

		Map<String, String> sourceLocaleData = getLocaleDataHandler().prepareSingleLocale(sourceLocale);
		Map<String, String> targetLocaleData = getLocaleDataHandler().prepareSingleLocale(targetLocale);
		// Wrapped under "value" so the location goes through packReadOnlyProperty in the same way
		// as the locale maps.
		Map<String, String> location = Collections.singletonMap("value", tmDesc.getDescriptiveLocation());

		// Request-level flag, kept separate from the per-property readOnly flags, which are always
		// true.
		Boolean readOnly = param.isReadOnly();

		Map<String, Object> modelMap = new HashMap<>();
		modelMap.put("tmId", tmId);
		modelMap.put("name", name);

		// Source and target are sent as one-element lists, while location is sent as a bare map.
		List<Map<String, Object>> sourceLocaleDialogData = Collections
				.singletonList(packReadOnlyProperty(sourceLocaleData));
		modelMap.put("sourceLocale", sourceLocaleDialogData);
		List<Map<String, Object>> targetLocaleDialogData = Collections
				.singletonList(packReadOnlyProperty(targetLocaleData));
		modelMap.put("targetLocale", targetLocaleDialogData);
		modelMap.put("location", packReadOnlyProperty(location));
		modelMap.put("tmPrioritiesMlProject", packBlProjectsTmPriorities(param));

		modelMap.put("readOnly", readOnly);
		modelMap.put("projectSourceLocale", param.getProjectSourceLocale());
		modelMap.put("projectTargetLocales", param.getProjectTargetLocales());
		modelMap.put("alreadyAddedTmIds", param.getAlreadyAddedTmIds());
		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}

	protected void removePcRegistryService(PcRegistryService service) {
		// Clears the field only if the given service is the one held; the argument must be
		// non-null because equals is called on it.
		if (service.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}
}
