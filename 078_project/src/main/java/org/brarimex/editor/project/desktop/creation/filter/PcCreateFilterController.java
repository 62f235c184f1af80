/*
 * Creates a new filter configuration from the filter dialog and adds it to the project being
 * created. internalHandle validates the parameter, builds FilterConfigurationData in prepare from
 * the chosen filter type's first configuration and the submitted values, registers it through
 * PcRegistryService.addFilter, and re-registers cloneable content detectors for the filter item.
 * It then closes the filter dialog and sends only the new filter to the project-creation dialog.
 * Both services arrive through the add and remove methods and are read through synchronized
 * accessors, so they must be added before a request is handled.
 */
package org.brarimex.editor.project.desktop.creation.filter;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.filters.services.CloneableFiltersRegisterService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterProperties;
import org.brarimex.editor.filters.services.config.FilterProperty;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.impl.FilterDescriptor;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class PcCreateFilterController extends AbstractWuiController {
    protected static final String EMPTY_DIALOG_ID = "dialogId is empty";
    protected static final String FILTER_CONFIGURATION_IS_NULL = "filterConfiguration is null";
    protected static final String UNKNOWN_FILTER_CONFIGURATION = "Unknown filter configuration for specified filter id";

    private CloneableFiltersRegisterService _cloneableRegisterService;
    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcCreateFilterParameter.class;
    }

    /**
     * Does nothing when the dialog is no longer open, so createState runs only after an actual
     * close.
     */
    private void closeDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
    }

    private synchronized CloneableFiltersRegisterService getCloneableRegisterService() {
        return _cloneableRegisterService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * The submitted filterTypeId must name a type known to the filter item, else an unchecked
     * IllegalStateException is thrown rather than ControllerServiceException. The type's first
     * existing configuration serves as the template for property names, types and supported
     * values; the type pretty name comes from the type and the configuration pretty name from the
     * form.
     */
    private FilterConfigurationData prepare(FiltersProjectConfigurationItem filterItem,
            PcFilterConfigurationParameter filterConfigurationParameter) {
        String filterTypeId = filterConfigurationParameter.getFilterTypeId();
        FilterTypeData existingFilterTypeData = filterItem.getFilterTypeData(filterTypeId);
        if (existingFilterTypeData == null) {
            throw new IllegalStateException(UNKNOWN_FILTER_CONFIGURATION);
        }

        String filterTypePrettyName = existingFilterTypeData.getFilterTypePrettyName();
        String filterConfigurationPrettyName = filterConfigurationParameter.getFilterConfigurationPrettyName();

        FilterConfigurationData existingFilterConfigurationData = existingFilterTypeData.getFirstFilter();
        FilterProperties existingFilterProperties = existingFilterConfigurationData.getProperties();
        FilterProperties filterProperties = provideFilterProperties(existingFilterProperties,
                filterConfigurationParameter.getConfig());

        return new FilterConfigurationData(filterTypePrettyName, filterConfigurationPrettyName, filterProperties,
                false, false, null, false);
    }

    /**
     * Builds one property per submitted entry, in submitted order: pretty name, type and supported
     * values come from the template property of the same name, and only the current value comes
     * from the form. Example: submitted name a with value 5 and template a of type INT labelled A
     * give a property a, A, INT, 5. Template properties not submitted are left out, and a null
     * template gives an empty result. The submitted array must be non-null, as the loop reads it
     * directly.
     */
    private FilterProperties provideFilterProperties(FilterProperties existingFilterProperties,
            PcFilterPropertyParameter[] propertiesConfig) {
        FilterProperties filterProperties = new FilterProperties();

        for (PcFilterPropertyParameter propertyConfig : propertiesConfig) {
            String propertyId = propertyConfig.getName();

            if (existingFilterProperties != null) {
                FilterProperty existingFilterProperty = existingFilterProperties.getProperty(propertyId);

                FilterProperty filterProperty = new FilterProperty(propertyId,
                        existingFilterProperty.getPropertyPrettyName(), existingFilterProperty.getPropertyType(),
                        propertyConfig.getCurrentValue(), existingFilterProperty.getSupportedValues());

                filterProperties.addFilterProperty(filterProperty);
            }
        }

        return filterProperties;
    }

    private synchronized void setCloneableFiltersRegisterService(
            CloneableFiltersRegisterService cloneableFiltersRegisterService) {
        _cloneableRegisterService = cloneableFiltersRegisterService;
    }

    private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    /**
     * Targets the project-creation dialog found through the init dialog data, not the dialog id
     * from the request.
     */
    private void updatePcDialog(Map<String, Object> dialogContent) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROJECT_CREATION);
        dialog.updateDialog(initDialogData.getDialogId(), dialogContent);
        createState(dialog);
    }

    protected void addCloneableFiltersRegisterService(
            CloneableFiltersRegisterService cloneableFiltersRegisterService) {
        setCloneableFiltersRegisterService(cloneableFiltersRegisterService);
    }

    protected void addPcRegistryService(PcRegistryService pcRegistryService) {
        setPcRegistryService(pcRegistryService);
    }

    /**
     * Only the dialog id and the presence of a filter configuration are checked here; the filter
     * type id is checked later in prepare, after the filter item has been read.
     */
    protected void checkParameter(Object parameter) throws ControllerServiceException {
        PcCreateFilterParameter param = (PcCreateFilterParameter) parameter;

        String dialogId = param.getDialogId();
        if (StringUtils.isEmpty(dialogId)) {
            throw new ControllerServiceException(EMPTY_DIALOG_ID, false);
        }

        PcFilterConfigurationParameter filterConfigurationParameter = param.getFilterConfiguration();
        if (filterConfigurationParameter == null) {
            throw new ControllerServiceException(FILTER_CONFIGURATION_IS_NULL);
        }
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
        checkParameter(parameter);
        PcCreateFilterParameter param = (PcCreateFilterParameter) parameter;

        PcFilterConfigurationParameter filterConfigurationParameter = param.getFilterConfiguration();

        // create filter configuration data and register it to the filter items
        FiltersProjectConfigurationItem filterItem = getPcRegistryService().getFilterItem();
        FilterConfigurationData filterConfigurationData = prepare(filterItem, filterConfigurationParameter);
        String filterId = getPcRegistryService().addFilter(filterConfigurationData);

        // Detectors are unregistered and registered again after addFilter, so they are registered
        // anew for the filter item once the new filter has been added.
        getCloneableRegisterService().unregisterCloneableContentDetectors(filterItem);
        getCloneableRegisterService().registerCloneableContentDetectors(filterItem);

        FilterDescriptor filterDescriptor = getPcRegistryService().getFilter(filterId);
        // The map holds only the new filter, keyed by the id addFilter returned, so the
        // project-creation dialog receives just this one entry.
        Map<String, FilterDescriptor> filters = new HashMap<String, FilterDescriptor>();
        filters.put(filterId, filterDescriptor);

        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setFilters(filters);
        Map<String, Object> dialogContent = pcDialogBuilder.build();

        // The filter dialog from the request is closed first, then the project-creation dialog is
        // updated; the returned view carries an empty model.
        closeDialog(param.getDialogId());
        updatePcDialog(dialogContent);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Each remove method clears its field only when the given instance equals the one held, so
     * removing a different instance keeps the current service.
     */
    protected void removeCloneableFiltersRegisterService(
            CloneableFiltersRegisterService cloneableFiltersRegisterService) {
        if (cloneableFiltersRegisterService.equals(getCloneableRegisterService())) {
            setCloneableFiltersRegisterService(null);
        }
    }

    protected void removePcRegistryService(PcRegistryService pcRegistryService) {
        if (pcRegistryService.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }
}
