/*
 * Declares access to a project's filter configuration item and to the properties of a given
 * factory filter service.
 */
package org.brarimex.editor.filters.services;

import org.brarimex.editor.filters.services.config.FilterProperties;
import org.brarimex.filters3.filterservice.FilterService;

public interface FactoryFilterManagerSettingsService {
  static final long ONE = 1L;

  FilterProperties getFactoryFilterProperties(FilterService factoryFilter);

  FiltersProjectConfigurationItem getFilterItem();
}
