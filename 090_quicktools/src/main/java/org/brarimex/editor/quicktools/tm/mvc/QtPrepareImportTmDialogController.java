/*
 * Builds the model for the TM import dialog. It lists the eligible TMs from the application-level
 * Qt TM configuration, every import type with its extensions and every TU import option. It also
 * adds the configured import file path and passes the dialog's init data through. No state is kept
 * between requests; the configuration is read again on each call.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.ETmImportType;
import org.brarimex.editor.tm.services.ETuImportOption;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConfigurationItem;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.webserver.services.ModelAndView;

public class QtPrepareImportTmDialogController extends AbstractWuiController {
	
	/**
	 * DESCRIPTION and VALUE are the keys shared by the maps for import types and import options.
	 */
	private static final String DESCRIPTION = "description";

    private static final String IMPORT_OPTIONS = "importOptions";

    private static final String SUPPORTED_EXTENSIONS = "supportedExtensions";

    private static final String TM_ID = "tmId";

    private static final String TM_NAME = "tmName";
    
    private static final String TMS = "tms";
    
    private static final String VALUE = "value";

    @Override
    public Class<?> getParameterClass() {
        return QtPrepareImportTmDialogParameter.class;
    }

    /**
     * Returns one map per ETuImportOption, in values() order, each holding the option's value and
     * description.
     */
    private List<Object> getImportTuOptions() {
        List<Object> importOptions = new ArrayList<>();

        for (ETuImportOption termAddingPolicy : ETuImportOption.values()) {
            Map<String, Object> importOption = new HashMap<>();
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
     * Reads the path settings from the current application holder, not from a specific project.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager()
                        .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder
                .getProjectConfigurationItem(
                        ProjectPathsConfigurationItem.class);
    }

    /**
     * Each import type becomes a map of value, description and the list from Arrays.asList of its
     * supported extensions. For example, a type with two extensions yields a supportedExtensions
     * list of two entries.
     */
    private List<Object> getSupportedImportTypes() {
        List<Object> supportedImports = new ArrayList<>();
        ETmImportType[] importTmTypes = ETmImportType.values();
        for (ETmImportType importTmType : importTmTypes) {
            Map<String, Object> supportedImport = new HashMap<>();
            supportedImport.put(VALUE, importTmType.getValue());
            supportedImport.put(DESCRIPTION, importTmType.getDescription());
            supportedImport.put(SUPPORTED_EXTENSIONS, Arrays
                    .asList(importTmType.getSupportedExtension()));

            supportedImports.add(supportedImport);
        }
        return supportedImports;
    }

    /**
     * The conditions short-circuit, so the file-existence check runs only for valid, writable,
     * selected local descriptors, and their URL is treated as a file path. A descriptor that
     * passes all flag checks but whose file no longer exists is left out.
     */
    private boolean isEligible(TmConnectionDescriptor descriptor) {
        return descriptor.isValid() && !descriptor.isReadOnly()
                && descriptor.isSelected() && descriptor instanceof LocalTmConnectionDescriptor
                && new File(descriptor.getUrl()).exists();
    }

    /**
     * Only the symbolic name and TM id of each eligible descriptor are sent, in configuration
     * order.
     */
    private List<Object> prepareDescriptorsData(TmConfigurationItem tmItem) {
        List<Object> tms = new ArrayList<>();
        for (TmConnectionDescriptor descriptor : tmItem
                .getTmConnectionDescriptors()) {
            if (isEligible(descriptor)) {
                Map<String, Object> tmDescMap = new HashMap<>();
                tmDescMap.put(TM_NAME, descriptor.getSymbolicName());
                tmDescMap.put(TM_ID, descriptor.getTmId());
                tms.add(tmDescMap);
            }
        }
        return tms;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        QtPrepareImportTmDialogParameter param =
                (QtPrepareImportTmDialogParameter) parameter;

        String importTmPath = getProjectPathsConfigurationItem()
                .getImportTmFilePath();

        Map<String, Object> modelMap = new HashMap<>();
        // The TM list comes from the application-level QtTmConfigurationItem, so project-level TMs
        // appear only after they have been added there.
        modelMap.put(TMS, prepareDescriptorsData(getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtTmConfigurationItem.class)));
        modelMap.put("supportedImportTypes", getSupportedImportTypes());
        modelMap.put(IMPORT_OPTIONS, getImportTuOptions());
        modelMap.put("importFileLocation", importTmPath);
        // The init dialog data is copied unchanged; this controller does not check it for null.
        modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

        return new ModelAndView(modelMap, "simpleWuiView");
    }
	
}
