/*
 * Base controller that builds the data model for a blacklist dialog. It checks the request
 * parameters, finds the BlProject of an MlProject for the target locale, and returns a map in
 * which every UI field is wrapped by createProperty as value, readOnly and an optional
 * defaultValue. Subclasses decide through isEligible which connection descriptors are exposed.
 * That filter applies both when listing every blacklist of a project and when resolving a single
 * one from project or quick-tools scope. A connector registry is injected and removed through the
 * add/remove methods and is used to fetch connectors by blacklist id.
 */
package org.brarimex.editor.blacklistadmin.mvc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.blacklistadmin.services.BlacklistData;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.foundation.locale.Locale;

public abstract class AbstractLoadBlacklistDialogDataController extends AbstractWuiController {

	/**
	 * Message thrown by provideBlProject when the BlacklistData carries no BlProject.
	 */
	protected static final String BL_PROJECT_IS_NULL = "blProject is null"; // $NON-NLS-1$

	private BlacklistConnectorRegistryService _blacklistConnectorRegistryService;

	/**
	 * Fails with a localized message when no BlProject exists for the locale. It passes true as
	 * the extra exception flag, whereas the other checks here use the one-argument form.
	 */
	private void checkBlProject(BlProject blProject) {
		if (blProject == null) {
			throw new ControllerServiceException(Messages.getString("AbstractLoadBlacklistDialogDataController.0"), //$NON-NLS-1$
					true);
		}
	}

	/**
	 * Only validates the lookup. createModelList then asks the ProjectManagerService for the same
	 * MlProject again.
	 */
	private void checkMlProject(String mlProjectId, ProjectManagerService projectManagerService) {
		MlProject mlProject = projectManagerService.getMlProject(mlProjectId);

		if (mlProject == null) {
			throw new ControllerServiceException(String.format("MlProject for specified mlProjectId (%s) is null", //$NON-NLS-1$
					mlProjectId));
		}
	}

	private BlProject provideBlProject(BlacklistData data) {
		BlProject blProject = data.getBlProject();
		if (blProject == null) {
			throw new ControllerServiceException(BL_PROJECT_IS_NULL);
		}

		return blProject;
	}

	/**
	 * Kept private; subclasses and the injection framework go through
	 * addBlacklistConnectorRegistryService and removeBlacklistConnectorRegistryService.
	 */
	private void setBlacklistConnectorRegistryService(BlacklistConnectorRegistryService blacklistConnectorRegistryService) {
		_blacklistConnectorRegistryService = blacklistConnectorRegistryService;
	}

	protected void addBlacklistConnectorRegistryService(BlacklistConnectorRegistryService blacklistConnectorRegistryService) {
		setBlacklistConnectorRegistryService(blacklistConnectorRegistryService);
	}

	/**
	 * Target locale and blacklist id are required only when modifying an existing blacklist. A
	 * request that is not in modify mode passes with both fields empty. A parameter of any other
	 * class fails with ClassCastException.
	 */
	protected void checkParams(Object parameter) {
		LoadBlacklistAdminDialogDataParameters param = (LoadBlacklistAdminDialogDataParameters) parameter;

		boolean modify = param.isModify();
		if (modify) {
			String targetLocale = param.getTargetLocale();
			if (StringUtils.isEmpty(targetLocale)) {
				throw new ControllerServiceException("TargetLocale should be specified."); //$NON-NLS-1$
			}

			String blacklistId = param.getBlacklistId();
			if (StringUtils.isEmpty(blacklistId)) {
				throw new ControllerServiceException("Blacklist id is empty"); //$NON-NLS-1$
			}
		}
	}

	protected Map<String, Object> createModelList(LoadBlacklistAdminDialogDataParameters param, String targetLocaleCode,
			List<Locale> targetLocales) {
		Map<String, Object> modelMap = new HashMap<>();

		boolean modify = param.isModify();

		List<Object> targetLocaleData = LocaleUtils.createLocaleList(targetLocales);

		// Falls back to the first entry of targetLocales when no code is given, so an empty list
		// throws IndexOutOfBoundsException here.
		String defaultLocaleCode = (targetLocaleCode == null) ? targetLocales.get(0).getCode() : targetLocaleCode;

		// In modify mode the locale selector is read-only, so an existing blacklist cannot be
		// moved to another locale from this dialog.
		modelMap.put("targetLocale", createProperty(targetLocaleData, modify, defaultLocaleCode)); //$NON-NLS-1$

		if (modify) {
			String mlProjectId = param.getMlProjectId();

			ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();

			checkMlProject(mlProjectId, projectManagerService);

			// The BlProject is resolved from the targetLocaleCode argument, not from
			// param.getTargetLocale, so the caller must pass the same code that checkParams
			// validated.
			BlProject currentBlProject = projectManagerService.getMlProject(mlProjectId)
					.getBlProject(Locale.makeLocale(targetLocaleCode));

			checkBlProject(currentBlProject);

			BlacklistProjectConfigurationItem item = currentBlProject
					.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

			if (item == null) {
				throw new ControllerServiceException("BlacklistProjectConfigurationItem is null"); //$NON-NLS-1$
			}

			String blacklistId = param.getBlacklistId();
			// The cast requires a local descriptor. Any other BlacklistConnectionDescriptor type
			// with this id throws ClassCastException before the null check below.
			LocalBlacklistConnectionDescriptor connectionDescriptor = (LocalBlacklistConnectionDescriptor) item
					.getBlacklistConnectionDescriptorById(blacklistId);

			if (connectionDescriptor == null) {
				throw new ControllerServiceException("There isn't blacklist with specified id in current project "); //$NON-NLS-1$
			}

			// Only the parent directory of the descriptive location is shown. For example,
			// "/data/bl/terms.db" becomes "/data/bl". A location with no parent yields null.
			String location = new File(connectionDescriptor.getDescriptiveLocation()).getParent();

			modelMap.put("blacklistPath", createProperty(location, true)); //$NON-NLS-1$

			String symbolicName = connectionDescriptor.getSymbolicName();
			// The same symbolic name is stored twice: editable under blacklistSymbolicName and
			// read-only under initialBlacklistName.
			modelMap.put("blacklistSymbolicName", createProperty(symbolicName, Boolean.FALSE)); //$NON-NLS-1$

			modelMap.put("initialBlacklistName", createProperty(connectionDescriptor.getSymbolicName(), true)); //$NON-NLS-1$
		}

		// The same locale list, read-only flag and default are stored again under the plural key,
		// so both keys describe identical data.
		modelMap.put("targetLocales", createProperty(targetLocaleData, modify, defaultLocaleCode)); //$NON-NLS-1$

		return modelMap;
	}

	protected Map<String, Object> createProperty(Object propertyValue, boolean readOnly) {
		return createProperty(propertyValue, readOnly, null);
	}

	/**
	 * The defaultValue key is present only when a non-null default is supplied. The two-argument
	 * overload therefore never adds it.
	 */
	protected Map<String, Object> createProperty(Object propertyValue, boolean readOnly, String defaultValue) {
		Map<String, Object> propertyMap = new HashMap<>();

		propertyMap.put("value", propertyValue); //$NON-NLS-1$
		propertyMap.put("readOnly", readOnly); //$NON-NLS-1$

		if (defaultValue != null) {
			propertyMap.put("defaultValue", defaultValue); //$NON-NLS-1$
		}

		return propertyMap;
	}

	/**
	 * Throws NullPointerException when the registry has been removed and the field is null.
	 */
	protected BlacklistConnector getBlacklistConnector(String blacklistId) {
		return getBlacklistConnectorRegistryService().getConnector(blacklistId);
	}

	protected BlacklistConnectorRegistryService getBlacklistConnectorRegistryService() {
		return _blacklistConnectorRegistryService;
	}

	/**
	 * Walks every blacklist id of the project's configuration item and keeps only the descriptors
	 * that isEligible accepts. The result follows the iteration order of the id set.
	 */
	protected List<BlacklistConnectionDescriptor> getBlacklistList(BlProject blProject) {
		BlacklistProjectConfigurationItem item = blProject
				.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

		if (item == null) {
			throw new ControllerServiceException("No BlacklistProjectConfigurationItem found"); //$NON-NLS-1$
		}

		Set<String> blacklistKeys = item.getBlacklistIds();

		List<BlacklistConnectionDescriptor> result = new ArrayList<>();

		for (String blacklistId : blacklistKeys) {
			BlacklistConnectionDescriptor descriptor = item.getBlacklistConnectionDescriptorById(blacklistId);
			if (isEligible(descriptor)) {
				result.add(descriptor);
			}
		}

		return result;
	}

	/**
	 * May receive null, because provideBlacklistConnectionDescriptors passes the lookup result
	 * unchecked and an unknown id yields no descriptor.
	 */
	protected abstract boolean isEligible(BlacklistConnectionDescriptor descriptor);

	/**
	 * Returns a list of zero or one descriptor. It resolves the id in the project configuration or
	 * in the quick-tools application configuration, depending on the data's ancestor. It then
	 * applies the same eligibility filter as getBlacklistList.
	 */
	protected List<BlacklistConnectionDescriptor> provideBlacklistConnectionDescriptors(BlacklistData data) {

		BlacklistConnectionDescriptor descriptor = null;

		ResourceAncestorsEnum blacklistAncestor = data.getBlacklistAncestor();

		// A null ancestor throws NullPointerException at the switch. Enum values other than
		// PROJECT and QUICKTOOLS reach the default case and fail.
		switch (blacklistAncestor) {
		case PROJECT:
			BlProject blProject = provideBlProject(data);
			BlacklistProjectConfigurationItem item = blProject
					.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
			descriptor = item.getBlacklistConnectionDescriptorById(data.getBlacklistId());
			break;

		case QUICKTOOLS:
			ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

			QtBlacklistConfigurationItem qtItem = projectManager.getCurrentApplicationConfigurationItemHolder()
					.getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

			descriptor = qtItem.getBlacklistConnectionDescriptorById(data.getBlacklistId());
			break;

		default:
			throw new ControllerServiceException(
					String.format("Unsuported ResourcesAncestorType for %s", blacklistAncestor)); //$NON-NLS-1$
		}

		List<BlacklistConnectionDescriptor> blacklistList = new ArrayList<>();

		if (isEligible(descriptor)) {
			blacklistList.add(descriptor);
		}

		return blacklistList;
	}

	/**
	 * Clears the field only when the departing service equals the one currently held, so removing
	 * another instance leaves it in place.
	 */
	protected void removeBlacklistConnectorRegistryService(
			BlacklistConnectorRegistryService blacklistConnectorRegistryService) {
		if (blacklistConnectorRegistryService.equals(getBlacklistConnectorRegistryService())) {
			setBlacklistConnectorRegistryService(null);
		}
	}

}
