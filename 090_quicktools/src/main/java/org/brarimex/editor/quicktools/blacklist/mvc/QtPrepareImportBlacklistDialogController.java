/*
 * Builds the model for the blacklist import dialog without changing any configuration.
 * internalHandle puts together lists of plain maps for the view: the importable file types with
 * their extensions, the quick-tools blacklists that can take imported terms, and the term import
 * policies. It adds the configured import file location and passes the request's dialog init data
 * through as is. Each enum-driven list keeps the enum's declaration order because it is built from
 * values().
 */
package org.brarimex.editor.quicktools.blacklist.mvc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ModelAndView;

public class QtPrepareImportBlacklistDialogController extends AbstractWuiController

{

	/**
	 * Map keys used inside the per-entry maps; renaming one changes the key the view receives.
	 */
	private static final String BLACKLIST_ID = "blacklistId";

	private static final String BLACKLIST_NAME = "blacklistName";

	private static final String DESCRIPTION = "description";

	private static final String IMPORT_OPTIONS = "importOptions";

	private static final String SUPPORTED_EXTENSIONS = "supportedExtensions";

	private static final String VALUE = "value";

	@Override
	public Class<?> getParameterClass() {
		return QtPrepareImportBlacklistDialogParameter.class;
	}

	/**
	 * One map per import policy with its value and description; a policy enum with three constants
	 * gives a list of three maps.
	 */
	private List<Object> getImportOptions() {
		List<Object> importOptions = new ArrayList<>();
		for (BlacklistTermImportPolicy termAddingPolicy : BlacklistTermImportPolicy.values()) {
			Map<String, Object> importOption = new HashMap<String, Object>();

			importOption.put(VALUE, termAddingPolicy.getValue());
			importOption.put(DESCRIPTION, termAddingPolicy.getDescription());

			importOptions.add(importOption);
		}
		return importOptions;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Reads the path settings from the current application configuration, which supply the import
	 * file location.
	 */
	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		return currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	/**
	 * Works like getImportOptions, but each entry also carries the type's extensions, turned from
	 * an array into a list for the model.
	 */
	private List<Object> getSupportedImportTypes() {
		List<Object> supportedImports = new ArrayList<>();
		for (BlacklistImportType importBlacklistType : BlacklistImportType.values()) {
			Map<String, Object> supportedImport = new HashMap<String, Object>();

			supportedImport.put(VALUE, importBlacklistType.getValue());
			supportedImport.put(DESCRIPTION, importBlacklistType.getDescription());
			supportedImport.put(SUPPORTED_EXTENSIONS, Arrays.asList(importBlacklistType.getSupportedExtensions()));

			supportedImports.add(supportedImport);
		}
		return supportedImports;
	}

	/**
	 * A blacklist is offered as an import target only when it is valid, writable, selected and
	 * local, and its URL names an existing file; a selected writable local blacklist whose file
	 * was deleted is left out.
	 */
	private boolean isEligible(BlacklistConnectionDescriptor descriptor) {
		return descriptor.isValid() && !descriptor.isReadOnly() && descriptor.isSelected()
				&& descriptor instanceof LocalBlacklistConnectionDescriptor
				&& new File(descriptor.getUrl()).exists();
	}

	/**
	 * Keeps only eligible descriptors and exposes just their symbolic name and id, so an item with
	 * no eligible descriptors yields an empty list rather than an error.
	 */
	private List<Object> prepareDescriptorData(BlacklistConfigurationItem blacklistItem) {
		List<Object> blacklists = new ArrayList<Object>();

		for (BlacklistConnectionDescriptor descriptor : blacklistItem.getBlacklistConnectionDescriptors()) {
			if (isEligible(descriptor)) {
				Map<String, Object> blacklistDescMap = new HashMap<>();

				blacklistDescMap.put(BLACKLIST_NAME, descriptor.getSymbolicName());
				blacklistDescMap.put(BLACKLIST_ID, descriptor.getBlacklistId());
				blacklists.add(blacklistDescMap);
			}
		}
		return blacklists;
	}

	protected ModelAndView internalHandle(Object parameter) {

		QtPrepareImportBlacklistDialogParameter param = (QtPrepareImportBlacklistDialogParameter) parameter;
		// The path is taken as stored in the path settings and placed in the model unchanged.
		String importBlacklistPath = getProjectPathsConfigurationItem().getImportBlacklistFilePath();

		HashMap<String, Object> modelMap = new HashMap<>();
		modelMap.put("supportedImportTypes", getSupportedImportTypes());

		// Import targets come from the application-wide quick-tools item, not from any project.
		modelMap.put("blacklists", prepareDescriptorData(getProjectManager()
				.getCurrentApplicationConfigurationItemHolder()
				.getProjectConfigurationItem(QtBlacklistConfigurationItem.class)));

		modelMap.put(IMPORT_OPTIONS, getImportOptions());

		modelMap.put("importFileLocation", importBlacklistPath);
		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());
		return new ModelAndView(modelMap, "simpleWuiView");
	}
}
