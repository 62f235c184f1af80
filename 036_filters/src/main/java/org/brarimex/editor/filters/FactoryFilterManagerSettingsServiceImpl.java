/*
 * Builds the factory filter configuration from what the filter manager and its detectors
 * advertise. getFilterItem creates one filter type for each pretty name of each registered
 * detector. Each type holds one primary configuration with key 1 and the detector's factory
 * properties, and for cloneable detectors that entry is also marked fake. Properties are built
 * from ConfigurationValueHolder maps: only UI-visible entries are kept, each becoming a
 * FilterProperty with a string default and a list of allowed values. Shared manager settings come
 * from FilterServiceUtils, and both service references go through synchronized accessors set by
 * the binding callbacks.
 */
package org.brarimex.editor.filters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.filters.services.FactoryFilterManagerSettingsService;
import org.brarimex.editor.filters.services.FilterServiceProofer;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterProperties;
import org.brarimex.editor.filters.services.config.FilterProperty;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.ConfigurationTypesEnum;
import org.brarimex.filters3.filterservice.ConfigurationValueHolder;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceUtils;

public class FactoryFilterManagerSettingsServiceImpl implements
		FactoryFilterManagerSettingsService {

	private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;

	private FilterServiceProofer _filterServiceProofer;

	/**
	 * The detector's possible configurations are filtered and converted by
	 * getFactoryPropertiesFromValueHolders.
	 */
	public FilterProperties getFactoryFilterProperties(FilterService filterService) {
		Map<String, ConfigurationValueHolder> propertyValueHolders = filterService
				.getPossibleConfigurations();
		return getFactoryPropertiesFromValueHolders(propertyValueHolders);
	}

	public FiltersProjectConfigurationItem getFilterItem() {

		FilterManagerServiceOSGi<FilterService> filterManager = getFilterManagerServiceOSGi();
		FiltersProjectConfigurationItem configurationData = 
				new FiltersProjectConfigurationItem();

		List<FilterService> filterServices = filterManager
				.getRegisteredContentDetectors();
		for (FilterService filterService : filterServices) {
			List<String> filterNames = filterService.getPrettyNames();
			// A detector with several pretty names yields one filter type per name, each with its
			// own freshly built properties. For example, a detector named A and B gives types A
			// and B, both fake if the detector is cloneable.
			for (String filterName : filterNames) {
				FilterProperties filterProperties = 
						getFactoryFilterProperties(filterService);
				addFilterGroup(configurationData, filterName, filterProperties, 
					    true, filterService.isClonable());
			}
		}

		// Shared manager settings are attached after all filter types are added and go through the
		// same UI filtering.
		configurationData.setFilterManagerProperties(getFactoryFilterManagerSettings());
		return configurationData;
	}

	/**
	 * Passing cloneable as fakeFilter marks the factory entry of a cloneable type as fake, so
	 * registering it reuses the shared detector instead of making a clone.
	 */
	private void addFilterGroup(FiltersProjectConfigurationItem configurationData,
			String filterName, FilterProperties filterProperties, boolean primary,
			boolean cloneable) {

		addFilterGroup(configurationData, filterName, filterProperties, primary,
				cloneable, cloneable);
	}

	private void addFilterGroup(FiltersProjectConfigurationItem configurationData,
			String filterName, FilterProperties filterProperties, boolean primary,
			boolean cloneable, boolean fakeFilter) {

		// The group's cloneable flag decides whether registration clones a detector for its
		// entries.
		FilterTypeData filterGroup = new FilterTypeData(filterName, 
				cloneable);
		// Both names of the configuration are the type name, and its key is 1, the only key in the
		// new group.
		FilterConfigurationData filter = new FilterConfigurationData(
				filterName, filterName, 
				filterProperties,primary, cloneable, 1L, fakeFilter);
		filterGroup.addFilterConfigurationData(filter);
		configurationData.addFilterTypeData(filterGroup);
	}
	
	private FilterProperties getFactoryFilterManagerSettings() {
		Map<String, ConfigurationValueHolder> filterManagerSettings = 
				FilterServiceUtils.getFiltersSharedConfiguration();
		return getFactoryPropertiesFromValueHolders(filterManagerSettings);
	}

	private FilterProperties getFactoryPropertiesFromValueHolders(
			Map<String, ConfigurationValueHolder> propertyValueHolders) {

		FilterProperties filterProperties = new FilterProperties();
		// A null or empty map gives an empty FilterProperties rather than null.
		if (propertyValueHolders != null && propertyValueHolders.size() != 0) {
			for (Map.Entry<String, ConfigurationValueHolder> propertyValueEntry 
						: propertyValueHolders.entrySet()) {
				ConfigurationValueHolder propertyValueHolder = propertyValueEntry.getValue();
				// Entries not shown on the UI are dropped and never appear in the factory
				// properties.
				if (propertyValueHolder.showOnUI()) {
					FilterProperty filterProperty = getProperty(
							propertyValueEntry.getKey(), propertyValueHolder);
					filterProperties.addFilterProperty(filterProperty);
				}
			}
		}
		return filterProperties;
	}

	/**
	 * Accessors synchronize on this object, so a reference set by a binding callback on one thread
	 * is visible to callers on another.
	 */
	private synchronized FilterManagerServiceOSGi<FilterService> getFilterManagerServiceOSGi() {
		return _filterManagerServiceOSGi;
	}

	private synchronized FilterServiceProofer getFilterServiceProofer() {
		return _filterServiceProofer;
	}

	private FilterProperty getProperty(String propertyUglyName, 
			ConfigurationValueHolder propertyValueHolder) {
		
		ConfigurationTypesEnum propertyType = propertyValueHolder.getType();
		String propertyDisplayName = propertyValueHolder.getPrettyName();
		Object propertyValue = null;
		List supportedValues = null;
		// The type picks the typed getters that supply allowed values and the default; FILE and
		// any other unlisted type get an empty list and an empty-string default.
		switch (propertyType) {
		case BOOLEAN:
			supportedValues = propertyValueHolder.getAllowedValuesAsBoolean();
			propertyValue = propertyValueHolder.getDefaultValueAsBoolean();
			break;
		case DOUBLE:
			supportedValues = propertyValueHolder.getAllowedValuesAsDouble();
			propertyValue = propertyValueHolder.getDefaultValueAsDouble();
			break;
		case INT:
			supportedValues = propertyValueHolder.getAllowedValuesAsInt();
			propertyValue = propertyValueHolder.getDefaultValueAsInt();
			break;
		case SHORT:
			supportedValues = propertyValueHolder.getAllowedValuesAsShort();
			propertyValue = propertyValueHolder.getDefaultValueAsShort();
			break;
		case STRING:
			supportedValues = propertyValueHolder.getAllowedValuesAsString();
			propertyValue = propertyValueHolder.getDefaultValueAsString();
			break;
		case FILE:
			supportedValues = new ArrayList<String>();
			propertyValue = "";
			break;
		default:
			propertyValue = "";
			supportedValues = new ArrayList<String>();
			break;
		}

		// A typed getter may return null allowed values, and the empty list keeps FilterProperty
		// from receiving null.
		if (supportedValues == null) {
			supportedValues = new ArrayList<String>();
		}

		// The type and the default are stored as strings; for example, an int default of 5 becomes
		// the string 5.
		return new FilterProperty(propertyUglyName, propertyDisplayName,
				propertyType.toString(), propertyValue.toString(), 
				supportedValues);

	}

	private synchronized void setFilterManagerServiceOSGi(
			FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
		_filterManagerServiceOSGi = filterManagerServiceOSGi;
	}

	private synchronized void setFilterServiceProofer(
			FilterServiceProofer filterServiceProofer) {
		_filterServiceProofer = filterServiceProofer;
	}

	protected void addFilterManagerServiceOSGi(
			FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
		setFilterManagerServiceOSGi(filterManagerServiceOSGi);
	}

	protected void addFilterServiceProofer(
			FilterServiceProofer filterServiceProofer) {
		setFilterServiceProofer(filterServiceProofer);
	}

	protected void removeFilterManagerServiceOSGi(
			FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {

		// The field is cleared only if the departing manager is the bound one, so a newer binding
		// survives removal of an old one.
		if (filterManagerServiceOSGi.equals(getFilterManagerServiceOSGi())) {
			setFilterManagerServiceOSGi(null);
		}
	}

	protected void removeFilterServiceProofer(
			FilterServiceProofer filterServiceProofer) {
		// Same guard as for the manager: a stale proofer's removal keeps the current one.
		if (filterServiceProofer.equals(getFilterServiceProofer())) {
			setFilterServiceProofer(null);
		}
	}

}
