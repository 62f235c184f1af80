/*
 * Builds the model for a glossary import dialog used while a project is created. internalHandle
 * casts the request to PcLoadImportGlossaryParameter and validates it with checkParams. It then
 * fills a map with the already added glossaries that are valid local ones, and with every
 * GlossaryImportType and TermImportPolicy as value/description maps. The map also gets the
 * request's locales and ids echoed back and the import file path from the current application's
 * project paths configuration. The registry service is set and cleared through
 * addPcRegistryService and removePcRegistryService, and the model is rendered with the
 * "simpleWuiView" view.
 */
package org.brarimex.editor.project.desktop.creation.glossary.imports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryImportType;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class PcLoadImportGlossaryController extends AbstractWuiController {

	protected static final String ALREADY_ADDED_GLOSSARY_IDS_IS_NULL = "alreadyAddedGlossaryIds is null";

	protected static final String INIT_DIALOG_DATA_IS_NULL = "initDialogData is null";

	protected static final String PROJECT_SOURCE_LOCALE_IS_NOT_CORRECT = "Project source locale (%s) is not correct";

	protected static final String PROJECT_TARGET_LOCALE_IS_NOT_CORRECT = "Project target locale is not correct.";

	protected static final String PROJECT_TARGET_LOCALES_ARE_NULL = "projectTargetLocales are null";

	/**
	 * Resolves glossary ids to connection descriptors; it is null until addPcRegistryService runs
	 * and after a matching removal, and it is read and written only through synchronized accessors
	 * so the callbacks and request handling see the same value.
	 */
	private PcRegistryService _pcRegistry;

	@Override
	public Class<?> getParameterClass() {
		return PcLoadImportGlossaryParameter.class;
	}

	/**
	 * Rejects the request before any model is built; checks run in order, so the first failing one
	 * decides the message, and a null source locale has no separate check but is handed straight
	 * to Locale.checkLocale.
	 */
	private void checkParams(PcLoadImportGlossaryParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_IS_NULL);
		}
		if (param.getAlreadyAddedGlossaryIds() == null) {
			throw new ControllerServiceException(ALREADY_ADDED_GLOSSARY_IDS_IS_NULL);
		}
		String projectSourceLocale = param.getProjectSourceLocale();
		if (!Locale.checkLocale(projectSourceLocale)) {
			throw new ControllerServiceException(
					String.format(PROJECT_SOURCE_LOCALE_IS_NOT_CORRECT, projectSourceLocale));
		}
		List<String> projectTargetLocales = param.getProjectTargetLocales();

		// CollectionUtils.isEmpty is true for both a null and an empty list, so either fails with
		// the same message.
		if (CollectionUtils.isEmpty(projectTargetLocales)) {
			throw new ControllerServiceException(PROJECT_TARGET_LOCALES_ARE_NULL);
		}
		// Every target locale must pass, and the message does not say which code failed.
		for (String locale : projectTargetLocales) {
			if (!Locale.checkLocale(locale)) {
				throw new ControllerServiceException(PROJECT_TARGET_LOCALE_IS_NOT_CORRECT);
			}
		}

	}

	/**
	 * Produces one map per TermImportPolicy constant, in enum declaration order, with keys "value"
	 * and "description" for the dialog's term import choices.
	 */
	private List<Object> getImportTuOptions() {
		List<Object> importOptions = new ArrayList<Object>();
		for (TermImportPolicy termImportPolicy : TermImportPolicy.values()) {
			Map<String, Object> importOption = new HashMap<String, Object>();
			importOption.put("value", termImportPolicy.getValue());
			importOption.put("description", termImportPolicy.getDescription());
			importOptions.add(importOption);
		}
		return importOptions;
	}

	private synchronized PcRegistryService getPcRegistry() {
		return _pcRegistry;
	}

	/**
	 * Taken from the global context on each call rather than stored in the controller.
	 */
	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();

	}

	/**
	 * Reads the project paths item from the current application configuration; it is used only to
	 * supply the import file location.
	 */
	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	/**
	 * Same shape as getImportTuOptions plus "supportedExtensions", which is a fixed-size list view
	 * over the type's extension array.
	 */
	private List<Object> getSupportedImportTypes() {
		List<Object> supportedImports = new ArrayList<Object>();

		for (GlossaryImportType importGlossaryType : GlossaryImportType.values()) {
			Map<String, Object> supportedImport = new HashMap<String, Object>();

			supportedImport.put("value", importGlossaryType.getValue());
			supportedImport.put("description", importGlossaryType.getDescription());
			supportedImport.put("supportedExtensions", Arrays.asList(importGlossaryType.getSupportedExtensions()));
			supportedImports.add(supportedImport);
		}

		return supportedImports;
	}

	/**
	 * A descriptor is offered only if it reports itself valid and is a local glossary; isValid is
	 * evaluated before the type test.
	 */
	private boolean isEligible(GlossaryConnectionDescriptor descriptor) {
		return descriptor.isValid() && (descriptor instanceof LocalGlossaryConnectionDescriptor);
	}

	/**
	 * Walks the already added ids in list order and keeps the symbolic name and id of each
	 * eligible descriptor. For example, ids [a, b] where b is not a
	 * LocalGlossaryConnectionDescriptor give one entry, for a, and a repeated id gives repeated
	 * entries.
	 */
	private List<Object> prepareDescriptorData(PcLoadImportGlossaryParameter param) {
		List<Object> glossaries = new ArrayList<Object>();
		for (String glossaryId : param.getAlreadyAddedGlossaryIds()) {
			GlossaryConnectionDescriptor descriptor = getPcRegistry().getGlossaryDescriptor(glossaryId);
			if (isEligible(descriptor)) {
				Map<String, Object> glossaryDescMap = new HashMap<String, Object>();
				glossaryDescMap.put("glossaryName", descriptor.getSymbolicName());
				glossaryDescMap.put("glossaryId", glossaryId);
				glossaries.add(glossaryDescMap);
			}
		}
		return glossaries;
	}

	private synchronized void setPcRegistry(PcRegistryService pcRegistry) {
		_pcRegistry = pcRegistry;
	}

	/**
	 * Called when a registry service becomes available; it replaces any service held before.
	 */
	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistry(service);
	}

	/**
	 * Validation runs before any registry or configuration lookup, so a bad request fails without
	 * touching them; the request's lists are put into the model as received.
	 */
	@Override
	protected ModelAndView internalHandle(Object parameter) {
		PcLoadImportGlossaryParameter param = (PcLoadImportGlossaryParameter) parameter;
		checkParams(param);
		Map<String, Object> modelMap = new HashMap<String, Object>();
		List<Object> glosaries = prepareDescriptorData(param);
		modelMap.put("glossaries", glosaries);
		modelMap.put("supportedImportTypes", getSupportedImportTypes());
		modelMap.put("tuImportOptions", getImportTuOptions());
		modelMap.put("projectSourceLocale", param.getProjectSourceLocale());
		modelMap.put("projectTargetLocales", param.getProjectTargetLocales());
		modelMap.put("alreadyAddedGlossaryIds", param.getAlreadyAddedGlossaryIds());
		String importGlossaryPath = getProjectPathsConfigurationItem().getImportGlossaryFilePath();
		modelMap.put("importFileLocation", importGlossaryPath);
		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());
		return new ModelAndView(modelMap, "simpleWuiView");
	}

	/**
	 * Clears the field only when the departing service is the one held, so removing some other
	 * service leaves the current one in place.
	 */
	protected void removePcRegistryService(PcRegistryService service) {
		if (service.equals(getPcRegistry())) {
			setPcRegistry(null);
		}
	}
}
