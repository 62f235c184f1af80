/*
 * Immutable value that describes a filter by type name, numeric id and configuration name.
 * Equality and hashing use only the type name and the configuration name. So two instances that
 * differ only in their id compare equal and share a hash bucket, and either can stand for the
 * other as a map key or set element.
 */
package org.brarimex.editor.project.services;

public class FilterData {

   private final String _filterConfigurationName;

   private final Long _filterId;

   private final String _filterTypeName;

   public FilterData(String filterTypeName, Long filterId, String filterConfigurationName) {
      _filterTypeName = filterTypeName;
      _filterId = filterId;
      _filterConfigurationName = filterConfigurationName;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }

      if (obj == null) {
         return false;
      }

      // Compares exact classes instead of using instanceof, so an instance of a subclass never
      // equals a plain FilterData.
      if (getClass() != obj.getClass()) {
         return false;
      }

      FilterData other = (FilterData) obj;

      // Null-safe comparison: two null names match, but a null name against a non-null one does
      // not.
      if (_filterConfigurationName == null) {
         if (other._filterConfigurationName != null) {
            return false;
         }
      }
      else if (!_filterConfigurationName.equals(other._filterConfigurationName)) {
         return false;
      }

      if (_filterTypeName == null) {
         if (other._filterTypeName != null) {
            return false;
         }
      }
      else if (!_filterTypeName.equals(other._filterTypeName)) {
         return false;
      }

      return true;
   }

   public String getFilterConfigurationName() {
      return _filterConfigurationName;
   }

   public Long getFilterId() {
      return _filterId;
   }

   public String getFilterTypeName() {
      return _filterTypeName;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Worked example: with both names null, result is 31*1+0 = 31, then 31*31+0 = 961.
      result = prime * result + ((_filterConfigurationName == null) ? 0 : _filterConfigurationName.hashCode());
      result = prime * result + ((_filterTypeName == null) ? 0 : _filterTypeName.hashCode());
      return result;
   }
}
