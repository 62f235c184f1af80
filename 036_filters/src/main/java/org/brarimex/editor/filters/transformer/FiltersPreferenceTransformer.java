/*
 * Converts the filter settings of a project configuration item to and from the JSON form used by
 * preferences. getPreferences reads the item and emits a map with the non-fake filters under
 * filters and the filter manager properties under config. updatePreferences takes the same two
 * arrays back, rebuilds the item on top of the primary configurations of the cloneable filter
 * groups, and stores it in the holder. The cloneable filters register service is bound from
 * outside and shared through synchronized accessors; only USER and DEFAULT updates use it.
 */
package org.brarimex.editor.filters.transformer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.filters.services.CloneableFiltersRegisterService;
import org.brarimex.editor.filters.services.FilterConverterService;
import org.brarimex.editor.filters.services.FilterConverterServiceImpl;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterProperties;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;

public class FiltersPreferenceTransformer extends AbstractSinglePreferenceTransformer
{

   private CloneableFiltersRegisterService _cloneableRegisterService;

   @Override
   public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
         throws PreferencesTransformerException
   {
      ConfigurationItemHolder itemHolder = config.getItemHolder();
      FiltersProjectConfigurationItem item;

      item =
            itemHolder
                  .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);

      Map<String, Object> filters = new HashMap<>();
      List<Object> filterSet = new ArrayList<Object>();
      FilterTypeData filterGroup;

      FilterConverterService filterConvertor = new FilterConverterServiceImpl();

      Set<String> filterGroupKeys = item.getFilterTypeNames();
      for (String filterGroupName : filterGroupKeys)
      {
         filterGroup = item.getFilterTypeData(filterGroupName);
         Set<Long> filterKeys = filterGroup.getKeysSet();

         for (Long filterKey : filterKeys)
         {
            FilterConfigurationData filter = filterGroup.getFilter(filterKey);

            // Fake filters are left out of the preferences.
            if (!filter.isFakeFilter())
            {
               Map<String, Object> filterMap = filterConvertor.convertToMap(filter);

               filterSet.add(filterMap);
            }
         }
      }

      // The result has two keys: filters, a list of filter maps, and config, the manager
      // properties as a list. updatePreferences reads the same two keys back.
      filters.put("filters", filterSet);

      List<Object> filterManagerProperties =
            filterConvertor.convertToSet(item.getFilterManagerProperties());
      filters.put("config", filterManagerProperties);
      
      return filters;
   }

   @Override
   public List<TransformerErrorMessageHolder> updatePreferences(
         TransformerUpdatePreferencesConfiguration config)
         throws PreferencesTransformerException
   {

      UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
      Object rawPreferences = config.getJsonPreferences();
      PreferencesType type = config.getType();
      // The item is reset before any incoming filter is read, so the JSON replaces the stored
      // filters instead of merging with them; only the primary configurations of cloneable groups
      // are carried over.
      FiltersProjectConfigurationItem item = prepareItemBase(itemHolder);

      FilterConverterService filterConvertor = new FilterConverterServiceImpl();
      FilterConfigurationData filter;
      JsonObject filterObject;

      // Precondition: the raw preferences are a JSON object with a filters array and a config
      // array, in the shape getPreferences produces; any other shape fails on the cast or while
      // reading the arrays.
      JsonObject jsonPreferences = (JsonObject) rawPreferences;
      JsonArray jsonArrayFilters = jsonPreferences.getAsJsonArray("filters");
      Iterator<JsonElement> filterIterator = jsonArrayFilters.iterator();
      while (filterIterator.hasNext())
      {
         filterObject = filterIterator.next().getAsJsonObject();
         FilterConfigurationData filterTemp = filterConvertor.convertToFilter(filterObject);

         // Only the type name, configuration name, properties, and the primary and cloneable flags
         // of the converted filter go into a fresh instance, so no other state set by
         // convertToFilter reaches the item.
         filter =
               new FilterConfigurationData(filterTemp.getFilterTypePrettyName(),
                     filterTemp.getFilterConfigurationPrettyName(),
                     filterTemp.getProperties(), filterTemp.isPrimary(),
                     filterTemp.isCloneable());

         item.addFilterConfiguration(filter);

      }

      JsonArray propertyArray = jsonPreferences.getAsJsonArray("config");
      FilterProperties filterProperties =
            filterConvertor
                  .convertToFilterProperties(propertyArray);

      item.setFilterManagerProperties(filterProperties);

      // For user or default preferences the content detectors of the
      // cloneable filters are registered anew.
      if (PreferencesType.USER == type || PreferencesType.DEFAULT == type)
      {
         // Unregister is called before register, and both receive the updated item. The service
         // must be bound for these two types; other types never reach it.
         getCloneableRegisterService()
               .unregisterCloneableContentDetectors(item);
         getCloneableRegisterService().registerCloneableContentDetectors(item);
      }

      itemHolder.updateProjectConfigurationItem(item);

      // An empty list is returned on every path that completes; problems arise only as thrown
      // exceptions.
      return Collections.emptyList();
   }

   private synchronized CloneableFiltersRegisterService getCloneableRegisterService()
   {
      return _cloneableRegisterService;
   }

   /**
    * Empties the item while keeping, for each cloneable group, a fresh FilterTypeData that holds
    * only that group's primary configuration. The primaries are read before clearItem runs and
    * added back after it. Example: take a cloneable group with a primary P and clones C1 and C2,
    * plus a non-cloneable group G. After clearItem, only that group with P is added back; G and
    * the clones are not re-added.
    */
   private FiltersProjectConfigurationItem prepareItemBase(UpdatableConfigurationItemHolder itemHolder)
   {
      FiltersProjectConfigurationItem item =
            itemHolder
                  .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);

      List<String> cloneableFilterGroupNames = item.provideClonableFilterGroupNames();
      Map<String, FilterTypeData> cloneableFilterTypeData = new HashMap<String, FilterTypeData>();

      for (String groupName : cloneableFilterGroupNames)
      {
         // Create custom filter data holding only the primary
         // filter configuration
         FilterTypeData filterDataWithPrimaryFilterConfig =
               new FilterTypeData(groupName, true);
         filterDataWithPrimaryFilterConfig
               .addFilterConfigurationData(item.getFilterTypeData(groupName)
                     .getPrimaryConfiguration());

         cloneableFilterTypeData.put(groupName,
               filterDataWithPrimaryFilterConfig);
      }

      item.clearItem();

      // Fill the item with a filter data containing only the primary
      // configuration of the cloneable filters
      for (String groupName : cloneableFilterGroupNames)
      {
         item.addFilterTypeData(cloneableFilterTypeData.get(groupName));
      }

      return item;
   }

   private synchronized void setCloneableRegisterService(CloneableFiltersRegisterService cloneableRegisterService)
   {
      _cloneableRegisterService = cloneableRegisterService;
   }

   protected void addCloneableFiltersRegisterService(CloneableFiltersRegisterService service)
   {
      setCloneableRegisterService(service);
   }

   /**
    * Clears the field only if the withdrawn service is the one held, so an outdated removal leaves
    * a newer binding intact.
    */
   protected void removeCloneableFiltersRegisterService(CloneableFiltersRegisterService service)
   {
      if (service.equals(getCloneableRegisterService()))
      {
         setCloneableRegisterService(null);
      }
   }

}
