/*
 * Builds the model for the quick-tools import-glossary dialog. internalHandle reads the import
 * file path from the project paths configuration item. It lists every GlossaryImportType and
 * TermImportPolicy as value and description maps. It lists the quick-tools glossaries that can
 * receive an import, each as name and id, after filtering them through isEligible. The dialog init
 * data from the parameter goes into the model unchanged for the view.
 */
package org.brarimex.editor.quicktools.glossary.mvc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryImportType;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ModelAndView;

/**
 * For managing various data set for "Import glossary" dialog.
 */
public class QtPrepareImportGlossaryDialogController extends AbstractWuiController {
	/**
	 * Keys shared by the option and glossary maps, so the view reads the same names in each list.
	 */
	private static final String DESCRIPTION = "description";
	private static final String GLOSSARY_ID = "glossaryId";
	private static final String GLOSSARY_NAME = "glossaryName";
	private static final String IMPORT_OPTIONS = "importOptions";
	private static final String SUPPORTED_EXTENSIONS = "supportedExtensions";
	private static final String VALUE = "value";

	@Override
	public Class<?> getParameterClass() {
		return QtPrepareImportGlossaryDialogParameter.class;
	}

	/**
	 * Produces one value and description map per policy, in the enum's declaration order.
	 */
	private List<Object> getImportOptions() {
		List<Object> importOptions = new ArrayList<Object>();

		for (TermImportPolicy termAddingPolicy : TermImportPolicy.values()) {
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

	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
		return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	/**
	 * Same map shape as the import options, plus the type's extensions wrapped as a list under
	 * supportedExtensions.
	 */
	private List<Object> getSupportedImportTypes() {
		List<Object> supportedImports = new ArrayList<Object>();

		for (GlossaryImportType importGlossaryType : GlossaryImportType.values()) {
			Map<String, Object> supportedImport = new HashMap<String, Object>();

			supportedImport.put(VALUE, importGlossaryType.getValue());
			supportedImport.put(DESCRIPTION, importGlossaryType.getDescription());
			supportedImport.put(SUPPORTED_EXTENSIONS,
			        Arrays.asList(importGlossaryType.getSupportedExtensions()));
			supportedImports.add(supportedImport);
		}

		return supportedImports;
	}

	/**
	 * All conditions must hold. The instanceof test comes first, so the url is only turned into a
	 * file for local descriptors. A local descriptor whose file no longer exists is dropped even
	 * if it is valid, writable and selected.
	 */
	private boolean isEligible(GlossaryConnectionDescriptor descriptor) {
		boolean isLocalAndExisting = descriptor instanceof LocalGlossaryConnectionDescriptor
				&& new File(descriptor.getUrl()).exists();
		return isLocalAndExisting && descriptor.isValid() && !descriptor.isReadOnly() && descriptor.isSelected();
	}

	/**
	 * Ineligible descriptors leave no entry, and the order follows the configuration item's
	 * descriptor collection.
	 */
	private List<Object> prepareDescriptorData(GlossaryConfigurationItem glossaryItem) {
		List<Object> glossaries = new ArrayList<Object>();

		for (GlossaryConnectionDescriptor descriptor : glossaryItem.getGlossaryConnectionDescriptors()) {
			if (!isEligible(descriptor)) {
				continue;
			}

			Map<String, Object> glossaryDescMap = new HashMap<String, Object>();
			glossaryDescMap.put(GLOSSARY_NAME, descriptor.getSymbolicName());
			glossaryDescMap.put(GLOSSARY_ID, descriptor.getGlossaryId());

			glossaries.add(glossaryDescMap);
		}

		return glossaries;
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		QtPrepareImportGlossaryDialogParameter param = (QtPrepareImportGlossaryDialogParameter) parameter;

		String importGlossaryPath = getProjectPathsConfigurationItem().getImportGlossaryFilePath();

		HashMap<String, Object> modelMap = new HashMap<String, Object>();
		modelMap.put("supportedImportTypes", getSupportedImportTypes());
		// Reads the quick-tools glossary item from the current application configuration holder,
		// not from a project.
		modelMap.put("glossaries",
		        prepareDescriptorData(getProjectManager().getCurrentApplicationConfigurationItemHolder()
		                .getProjectConfigurationItem(QtGlossaryConfigurationItem.class)));
		modelMap.put(IMPORT_OPTIONS, getImportOptions());
		modelMap.put("importFileLocation", importGlossaryPath);
		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}
}
