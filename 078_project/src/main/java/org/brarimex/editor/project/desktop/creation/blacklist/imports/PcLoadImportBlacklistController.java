/*
 * Builds the model for an import-blacklist dialog. It validates the request, then collects the
 * already-added blacklists that are valid local ones. It also lists every BlacklistImportType and
 * every BlacklistTermImportPolicy as value/description maps, and reads the default import file
 * path from the current application's project paths configuration. All of this goes into one map
 * rendered by the "simpleWuiView" view. The registry service is attached and detached through
 * add/remove methods and must be present before a request is handled.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.imports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class PcLoadImportBlacklistController extends AbstractWuiController {

	protected static final String ALREADY_ADDED_BLACKLIST_IDS_IS_NULL = "alreadyAddedBlacklistIds is null";

	protected static final String INIT_DIALOG_DATA_MUST_BE_SPECIFIED = "initDialogData must be specified";

	protected static final String PROJECT_TARGET_LOCALE_IS_NOT_CORRECT = "Project target locale is not correct.";

	protected static final String PROJECT_TARGET_LOCALES_ARE_NULL = "projectTargetLocales are null";

	/**
	 * Set by addPcRegistryService and cleared by removePcRegistryService; read and written only
	 * through the synchronized accessors, so a value set on one thread is visible to the thread
	 * handling a request.
	 */
	private PcRegistryService _pcRegistryService;

	@Override
	public Class<?> getParameterClass() {
		return PcLoadImportBlacklistParameter.class;
	}

	/**
	 * Produces one map per BlacklistTermImportPolicy constant, in values() order, with keys
	 * "value" and "description"; for example, two constants give a two-element list.
	 */
	private List<Object> getImportTuOptions() {
		List<Object> importOptions = new ArrayList<>();

		for (BlacklistTermImportPolicy termAddingPolicy : BlacklistTermImportPolicy
				.values()) {
			Map<String, Object> importOption = new HashMap<>();
			importOption.put("value", termAddingPolicy.getValue());
			importOption.put("description", termAddingPolicy.getDescription());
			importOptions.add(importOption);
		}
		return importOptions;
	}

	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		return currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

	}

	/**
	 * Like getImportTuOptions, but each map also carries "supportedExtensions", the type's
	 * extensions wrapped by Arrays.asList as a fixed-size list.
	 */
	private List<Object> getSupportedImportTypes() {
		List<Object> supportedImports = new ArrayList<>();
		for (BlacklistImportType importBlacklistType : BlacklistImportType
				.values()) {
			Map<String, Object> supportedImport = new HashMap<>();
			supportedImport.put("value", importBlacklistType.getValue());
			supportedImport.put("description",
					importBlacklistType.getDescription());
			supportedImport.put("supportedExtensions",
					Arrays.asList(importBlacklistType.getSupportedExtensions()));
			supportedImports.add(supportedImport);
		}
		return supportedImports;
	}

	/**
	 * Looks up each id in the registry and keeps only those isEligible accepts, keeping the order
	 * of the ids; e.g. ids ["a","b"] where only "a" resolves to a valid
	 * LocalBlacklistConnectionDescriptor give [{name: a's symbolic name, blacklistId: "a"}]. An
	 * empty id list gives an empty list. Needs the registry service to be set.
	 */
	private List<Object> prepareDescriptorData(
			PcLoadImportBlacklistParameter param) {
		List<Object> blacklists = new ArrayList<>();

		for (String blacklistId : param.getAlreadyAddedBlacklistIds()) {
			BlacklistConnectionDescriptor descriptor = getPcRegistryService()
					.getBlacklistDescriptor(blacklistId);

			if (isEligible(descriptor)) {
				Map<String, Object> blacklistDescMap = new HashMap<>();
				blacklistDescMap.put("name", descriptor.getSymbolicName());
				blacklistDescMap.put("blacklistId", blacklistId);
				blacklists.add(blacklistDescMap);
			}
		}
		return blacklists;
	}

	private synchronized void setPcRegistryService(
			PcRegistryService pcRegistryService) {
		_pcRegistryService = pcRegistryService;
	}

	/**
	 * Attaches the registry used by prepareDescriptorData.
	 */
	protected void addPcRegistryService(PcRegistryService pcRegistryService) {
		setPcRegistryService(pcRegistryService);
	}

	/**
	 * Runs before any model building, so later code can use these lists without null checks. The
	 * first failing check throws a ControllerServiceException. An empty alreadyAddedBlacklistIds
	 * passes, but an empty projectTargetLocales list is rejected with the same message as null.
	 */
	protected void checkParams(PcLoadImportBlacklistParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_MUST_BE_SPECIFIED);
		}

		if (param.getAlreadyAddedBlacklistIds() == null) {
			throw new ControllerServiceException(ALREADY_ADDED_BLACKLIST_IDS_IS_NULL);
		}

		List<String> projectTargetLocales = param.getProjectTargetLocales();

		if (CollectionUtils.isEmpty(projectTargetLocales)) {
			throw new ControllerServiceException(PROJECT_TARGET_LOCALES_ARE_NULL);
		}

		// Stops at the first locale that Locale.checkLocale rejects; the message does not name
		// which one.
		for (String locale : projectTargetLocales) {
			if (!Locale.checkLocale(locale)) {
				throw new ControllerServiceException(PROJECT_TARGET_LOCALE_IS_NOT_CORRECT);
			}
		}
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		// The cast matches getParameterClass; any other parameter type raises ClassCastException.
		PcLoadImportBlacklistParameter param = (PcLoadImportBlacklistParameter) parameter;

		checkParams(param);

		Map<String, Object> modelMap = new HashMap<>();

		List<Object> blacklists = prepareDescriptorData(param);
		modelMap.put("blacklists", blacklists);

		modelMap.put("supportedImportTypes", getSupportedImportTypes());

		modelMap.put("tuImportOptions", getImportTuOptions());

		// The incoming locale and id lists are put back into the model as given, next to the
		// filtered "blacklists".
		modelMap.put("projectTargetLocales", param.getProjectTargetLocales());
		modelMap.put("alreadyAddedBlacklistIds",
				param.getAlreadyAddedBlacklistIds());

		// Goes through ContextHolder to the project manager's current application configuration,
		// so the path reflects whatever configuration is current at request time.
		String importBlacklistPath = getProjectPathsConfigurationItem()
				.getImportBlacklistFilePath();

		modelMap.put("importFileLocation", importBlacklistPath);

		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}

	/**
	 * Protected so subclasses can widen or narrow the filter. isValid is called first, so the
	 * descriptor must not be null.
	 */
	protected boolean isEligible(BlacklistConnectionDescriptor descriptor) {
		return descriptor.isValid()
				&& descriptor instanceof LocalBlacklistConnectionDescriptor;
	}

	/**
	 * Clears the field only when the given service equals the attached one, so detaching a
	 * different instance leaves the current one in place; a null argument throws
	 * NullPointerException.
	 */
	protected void removePcRegistryService(PcRegistryService pcRegistryService) {
		if (pcRegistryService.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}

}
