/*
 * Keeps the filter manager's content detectors in step with a project's filter configuration. For
 * each filter of a cloneable type that is not a fake filter, registering takes the detector
 * registered under the type's pretty name and makes a new instance. It configures that instance
 * from the filter's current property values, registers it and stores it on the filter; every other
 * filter gets the shared detector. Unregistering walks the same entries and removes the stored
 * clones, so it relies on an earlier register call for the same item.
 */
package org.brarimex.editor.filters;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.filters.services.CloneableFiltersRegisterService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterProperties;
import org.brarimex.editor.filters.services.config.FilterProperty;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.ContentDetector;
import org.brarimex.filters3.filterservice.FilterService;

public class CloneableFiltersRegisterServiceImpl implements
		CloneableFiltersRegisterService {

	/**
	 * Set by the binding callback and null before binding or after the bound instance is removed.
	 */
	private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;

	/**
	 * Keeps, in the manager's order, the registered detectors that report themselves as clones and
	 * that this item also lists among its content detectors.
	 */
	public List<FilterService> getClonedFilterServices(
			FiltersProjectConfigurationItem configurationData) {

		List<FilterService> clonedFilterServices = new ArrayList<FilterService>();
		List<FilterService> filterServices = getFilterManagerServiceOSGi()
				.getRegisteredContentDetectors();
		for (FilterService filterService : filterServices) {
			if (isClone(configurationData, filterService)) {
				clonedFilterServices.add(filterService);
			}
		}

		return clonedFilterServices;
	}

	public void registerCloneableContentDetectors(
			FiltersProjectConfigurationItem configurationData) {

		for (String filterTypeName : configurationData.getFilterTypeNames()) {
			FilterTypeData filterTypeData = configurationData
					.getFilterTypeData(filterTypeName);
			// Every configuration key of the type gets a detector assigned, so a later
			// getContentDetector call on that filter returns it.
			for (Long filterConfigurationKey : filterTypeData.getKeysSet()) {
				FilterConfigurationData filterConfigurationData = filterTypeData
						.getFilter(filterConfigurationKey);
				// Cloneable types get a detector per configuration, so two configurations of one
				// type can run with different property values.
				if (filterTypeData.isCloneable()) {
					if (filterConfigurationData.isFakeFilter()) {
						// Fake filters reuse the registered detector instead of a new clone.
						FilterService filterService = getFilterManagerServiceOSGi()
								.getContentDetectorByPrettyName(filterTypeName);
						filterConfigurationData.setContentDetector(filterService);
						continue;
					}

					FilterService filterService = getFilterManagerServiceOSGi()
							.getContentDetectorByPrettyName(filterTypeName);
					// The registered detector acts as a prototype, and the new instance is
					// configured below without touching the shared one.
					ContentDetector<FilterService> newFilterService = filterService
							.getNewInstance();

					Configuration configuration = provideConfiguration(filterConfigurationData);
					// The clone is initialized before registration, so it is configured by the
					// time the manager receives it.
					newFilterService.initializeContentDetection(configuration);

					getFilterManagerServiceOSGi().registerContentDetectorService(
							newFilterService);

					// Storing the clone lets unregisterCloneableContentDetectors find it later.
					filterConfigurationData.setContentDetector(newFilterService);
				} else {
					FilterService filterService = getFilterManagerServiceOSGi()
							.getContentDetectorByPrettyName(filterTypeName);
					filterConfigurationData.setContentDetector(filterService);
				}
			}
		}
	}

	public void unregisterCloneableContentDetectors(
			FiltersProjectConfigurationItem configurationData) {

		for (String filterTypeName : configurationData.getFilterTypeNames()) {
			FilterTypeData filterTypeData = configurationData
					.getFilterTypeData(filterTypeName);
			// Non-cloneable types only share the registered detector, so none of their entries is
			// unregistered.
			if (filterTypeData.isCloneable()) {
				for (Long filterConfigurationKey : filterTypeData.getKeysSet()) {
					FilterConfigurationData filterConfigurationData = filterTypeData
							.getFilter(filterConfigurationKey);

					if (filterConfigurationData.isFakeFilter()) {
						// No need to unregister a content detector that was not
						// registered.
						continue;
					}

					ContentDetector<FilterService> contentDetector = filterConfigurationData
							.getContentDetector();
					// A filter that was never given a detector, for example when register was not
					// called for this item, is skipped.
					if (contentDetector != null) {
						getFilterManagerServiceOSGi().unregisterContentDetectorService(
								contentDetector);
					}
				}
			}
		}
	}

	private FilterManagerServiceOSGi<FilterService> getFilterManagerServiceOSGi() {
		return _filterManagerServiceOSGi;
	}

	private boolean isClone(FiltersProjectConfigurationItem configurationData,
			FilterService filterService) {

		// The detector must both be a clone and belong to this item; contains relies on the
		// detectors' equals.
		return filterService.isClone()
				&& configurationData.getContentDetectors().contains(filterService);
	}

	/**
	 * One entry per property key, valued with the property's current value; an empty property set
	 * yields an empty configuration.
	 */
	private Configuration provideConfiguration(
			FilterConfigurationData filterConfigurationData) {

		FilterProperties filterProperties = filterConfigurationData.getProperties();
		Configuration configuration = new BaseConfiguration();
		Set<String> filterPropertyKeys = filterProperties.getFilterPropertyKeys();
		for (String filterPropertyKey : filterPropertyKeys) {
			FilterProperty filterProperty = filterProperties
					.getProperty(filterPropertyKey);
			configuration.setProperty(filterPropertyKey,
					filterProperty.getCurrentValue());
		}
		return configuration;
	}

	private void setFilterManagerServiceOSGi(
			FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
		_filterManagerServiceOSGi = filterManagerServiceOSGi;
	}

	protected void addFilterManagerServiceOSGi(
			FilterManagerServiceOSGi<FilterService> service) {
		setFilterManagerServiceOSGi(service);
	}

	protected void removeFilterManagerServiceOSGi(
			FilterManagerServiceOSGi<FilterService> service) {
		// The field is cleared only when the departing service is the bound one, so removing a
		// stale service keeps a newer binding.
		if (service.equals(getFilterManagerServiceOSGi())) {
			setFilterManagerServiceOSGi(null);
		}
	}

}
