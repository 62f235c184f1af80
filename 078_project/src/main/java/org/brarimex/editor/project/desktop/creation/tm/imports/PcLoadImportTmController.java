/*
 * Builds the model for the dialog that imports into a translation memory. internalHandle casts and
 * validates the parameter, stopping at the first failed check, before anything is built. It then
 * collects the already-added TMs that the registry resolves to valid local descriptors, every
 * import type and TU import option as value/description maps, the request values echoed back, and
 * the import file path from the current application configuration. All of it goes to the generic
 * "simpleWuiView". The registry reference is swapped by the add/remove hooks through synchronized
 * accessors. It must be present whenever the already-added id list is non-empty, because
 * prepareDescriptorData calls it for each id.
 */
package org.brarimex.editor.project.desktop.creation.tm.imports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.ETmImportType;
import org.brarimex.editor.tm.services.ETuImportOption;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class PcLoadImportTmController extends AbstractWuiController {

	/**
	 * Messages for checkParams failures; the first failing check decides which one is thrown.
	 */
	protected static final String ALREADY_ADDED_TM_IDS_IS_NULL = "alreadyAddedTmIds is null";

	protected static final String INIT_DIALOG_DATA_IS_NULL = "initDialogData is null";

	protected static final String PRIMARY_TM_IDS_NULL = "primaryTmIds is null";

	protected static final String PROJECT_SOURCE_LOCALE_IS_NOT_CORRECT = "Project source locale is not correct";

	protected static final String PROJECT_TARGET_LOCALE_IS_NOT_CORRECT = "Project target locale is not correct.";

	protected static final String PROJECT_TARGET_LOCALES_ARE_NULL = "projectTargetLocales are null";

	/**
	 * Resolves TM ids to connection descriptors; read and written only through the synchronized
	 * accessors, and null until addPcRegistryService runs or after a matching
	 * removePcRegistryService.
	 */
	private PcRegistryService _pcRegistry;

	@Override
	public Class<?> getParameterClass() {
		// internalHandle casts its argument to this type, so the two must stay in step.
		return PcLoadImportTmParameter.class;
	}

	/**
	 * Checks run in a fixed order: dialog data, already-added ids, source locale, target locales,
	 * then primary ids. There is no separate null test for the source locale here; the value goes
	 * to Locale.checkLocale as is.
	 */
	private void checkParams(PcLoadImportTmParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_IS_NULL);
		}
		if (param.getAlreadyAddedTmIds() == null) {
			throw new ControllerServiceException(ALREADY_ADDED_TM_IDS_IS_NULL);
		}

		String projectSourceLocale = param.getProjectSourceLocale();
		if (!Locale.checkLocale(projectSourceLocale)) {
			throw new ControllerServiceException(PROJECT_SOURCE_LOCALE_IS_NOT_CORRECT);
		}

		List<String> projectTargetLocales = param.getProjectTargetLocales();
		// A null list and an empty list both fail here with the same message.
		if (CollectionUtils.isEmpty(projectTargetLocales)) {
			throw new ControllerServiceException(PROJECT_TARGET_LOCALES_ARE_NULL);
		}
		// One rejected entry fails the whole request, whatever its position in the list.
		for (String locale : projectTargetLocales) {
			if (!Locale.checkLocale(locale)) {
				throw new ControllerServiceException(PROJECT_TARGET_LOCALE_IS_NOT_CORRECT);
			}
		}

		// Only null is rejected; an empty list of primary ids passes.
		if (param.getPrimaryTmIds() == null) {
			throw new ControllerServiceException(PRIMARY_TM_IDS_NULL);
		}
	}

	/**
	 * One map per ETuImportOption constant, in declaration order, with keys "value" and
	 * "description".
	 */
	private List<Object> getImportTuOptions() {

		List<Object> importOptions = new ArrayList<>();

		for (ETuImportOption termAddingPolicy : ETuImportOption.values()) {
			Map<String, Object> importOption = new HashMap<>();
			importOption.put("value", termAddingPolicy.getValue());
			importOption.put("description", termAddingPolicy.getDescription());
			importOptions.add(importOption);
		}

		return importOptions;
	}

	/**
	 * Synchronized together with setPcRegistry, so a request thread sees the latest registry set
	 * or cleared by the binding hooks.
	 */
	private synchronized PcRegistryService getPcRegistry() {
		return _pcRegistry;
	}

	private ProjectManagerService getProjectManager() {
		// Fetched from the global context on every call rather than cached.
		return ContextHolder.getContext().getProjectManager();
	}

	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		return currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	/**
	 * One map per ETmImportType in declaration order; "supportedExtensions" wraps the type's
	 * single extension in a one-element list.
	 */
	private List<Object> getSupportedImportTypes() {

		List<Object> supportedImports = new ArrayList<>();

		for (ETmImportType importTmType : ETmImportType.values()) {
			Map<String, Object> supportedImport = new HashMap<>();
			supportedImport.put("value", importTmType.getValue());
			supportedImport.put("description", importTmType.getDescription());
			supportedImport.put("supportedExtensions",
					Arrays.asList(new String[] { importTmType.getSupportedExtension() }));
			supportedImports.add(supportedImport);
		}

		return supportedImports;
	}

	/**
	 * Only valid local TMs can be import targets.
	 */
	private boolean isEligible(TmConnectionDescriptor descriptor) {
		// isValid is called on the descriptor before the type test, so the descriptor must not be
		// null.
		return descriptor.isValid() && descriptor instanceof LocalTmConnectionDescriptor;
	}

	/**
	 * @return tms : [{"tmName" : "", "tmId" : ""}]
	 */
	private List<Object> prepareDescriptorData(PcLoadImportTmParameter param) {

		List<Object> tms = new ArrayList<>();

		// Keeps request order and silently drops ids that are not eligible; for example, three ids
		// where one is remote yield two entries. A duplicated id yields a duplicated entry.
		for (String tmId : param.getAlreadyAddedTmIds()) {

			TmConnectionDescriptor descriptor = getPcRegistry().getTmDescriptor(tmId);

			if (isEligible(descriptor)) {
				Map<String, Object> tmDescMap = new HashMap<>();
				tmDescMap.put("tmName", descriptor.getSymbolicName());
				tmDescMap.put("tmId", tmId);
				tms.add(tmDescMap);
			}
		}

		return tms;
	}

	private synchronized void setPcRegistry(PcRegistryService pcRegistry) {
		_pcRegistry = pcRegistry;
	}

	/**
	 * Binding hook; a second call replaces the service stored by the first.
	 */
	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistry(service);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {

		PcLoadImportTmParameter param = (PcLoadImportTmParameter) parameter;
		// Validation runs before any registry or configuration lookup, so a bad request fails
		// without side effects.
		checkParams(param);

		Map<String, Object> modelMap = new HashMap<>();

		List<Object> tms = prepareDescriptorData(param);
		modelMap.put("tms", tms);
		modelMap.put("supportedImportTypes", getSupportedImportTypes());
		modelMap.put("tuImportOptions", getImportTuOptions());
		modelMap.put("projectSourceLocale", param.getProjectSourceLocale());
		modelMap.put("projectTargetLocales", param.getProjectTargetLocales());
		modelMap.put("alreadyAddedTmIds", param.getAlreadyAddedTmIds());
		modelMap.put("primaryTmIds", param.getPrimaryTmIds());

		// Read fresh from the current application's project paths item on each request.
		String importTmPath = getProjectPathsConfigurationItem().getImportTmFilePath();
		modelMap.put("importFileLocation", importTmPath);

		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}

	protected void removePcRegistryService(PcRegistryService service) {
		// Clears the field only when the given service is the one held, so removing an older
		// service leaves a newer one in place. The argument must be non-null because equals is
		// called on it.
		if (service.equals(getPcRegistry())) {
			setPcRegistry(null);
		}
	}

}
