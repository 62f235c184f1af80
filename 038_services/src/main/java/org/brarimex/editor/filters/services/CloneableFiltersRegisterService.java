/*
 * Declares the operations for handling cloneable filters of one project configuration item:
 * listing cloned filter services, and registering or unregistering their content detectors.
 */
package org.brarimex.editor.filters.services;

import java.util.List;

import org.brarimex.filters3.filterservice.FilterService;

public interface CloneableFiltersRegisterService {
  List<FilterService> getClonedFilterServices(FiltersProjectConfigurationItem filterItem);

  void registerCloneableContentDetectors(FiltersProjectConfigurationItem filterItem);

  void unregisterCloneableContentDetectors(FiltersProjectConfigurationItem filterItem);
}
