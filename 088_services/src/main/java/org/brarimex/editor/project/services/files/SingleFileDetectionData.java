/*
 * Holds the outcome of checking one file against the filters. A supported result carries the
 * filter service with its type and configuration names. An unsupported result carries an error
 * message instead. Both public constructors go through one private constructor that fixes the
 * supported flag, so the two cases cannot be mixed.
 */
package org.brarimex.editor.project.services.files;

import org.brarimex.filters3.filterservice.FilterService;

public class SingleFileDetectionData {

  private static final String UNDEFINED_VIEWABLE = Messages.getString("SingleFileDetectionData.0"); //$NON-NLS-1$

  private final String _errorMessage;
  private final String _filterConfigurationName;
  private final FilterService _filterService;
  private final String _filterTypeName;

  private final boolean _supported;

  public SingleFileDetectionData(FilterService filterService, String filterTypeName, String filterConfigurationName) {
    this(filterService, filterTypeName, filterConfigurationName, true, null);
  }

  /**
   * In the unsupported case the filter service is null and both names get the same
   * UNDEFINED_VIEWABLE text, so check isSupported before using getFilterService.
   */
  public SingleFileDetectionData(String errorMessage) {
    this(null, UNDEFINED_VIEWABLE, UNDEFINED_VIEWABLE, false, errorMessage);
  }

  private SingleFileDetectionData(FilterService filterService, String filterTypeName,
      String filterConfigurationName, boolean supported, String errorMessage) {
    _filterService = filterService;
    _filterTypeName = filterTypeName;
    _filterConfigurationName = filterConfigurationName;
    _supported = supported;
    _errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return _errorMessage;
  }

  public String getFilterConfigurationName() {
    return _filterConfigurationName;
  }

  public FilterService getFilterService() {
    return _filterService;
  }

  public String getFilterTypeName() {
    return _filterTypeName;
  }

  public boolean isSupported() {
    return _supported;
  }
}
