/*
 * Opens the dialog for choosing a new filter, filled with every filter configuration of the
 * factory filter settings. The factory settings service is bound and withdrawn from outside
 * through the add and remove methods. Its field is read and written only through synchronized
 * accessors, so a handling thread sees the latest bound instance. internalHandle needs that
 * service to be bound: it flattens the factory item to a list of maps, sorts the list with
 * FilterViewUtils and hands it to the dialog under the key filters.
 */
package org.brarimex.editor.filters.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.filters.services.FactoryFilterManagerSettingsService;
import org.brarimex.editor.filters.services.FilterConverterService;
import org.brarimex.editor.filters.services.FilterConverterServiceImpl;
import org.brarimex.editor.filters.services.FilterViewUtils;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadNewFilterDialogController extends AbstractWuiController {

   private FactoryFilterManagerSettingsService _factoryFilterManagerSettingsService;

   @Override
   public Class<?> getParameterClass() {
      return LoadNewFilterDialogParameter.class;
   }

   /**
    * Walks every filter type of the item and every key within it, turning each configuration into
    * a map; fake filters are not skipped here. The order follows the sets' iteration, so the
    * caller sorts the result afterwards. For example, two types holding two and three filters give
    * a list of five maps.
    */
   private List<Object> convertItemToList(FiltersProjectConfigurationItem tempItem) {
      List<Object> filterList = new ArrayList<Object>();

      Set<String> filterGroupKeys = tempItem.getFilterTypeNames();
      FilterConverterService filterConvertor = new FilterConverterServiceImpl();
      for (String filterGroupName : filterGroupKeys) {
         FilterTypeData filterGroupResponse = tempItem.getFilterTypeData(filterGroupName);
         Set<Long> filterKeys = filterGroupResponse.getKeysSet();

         for (Long filterKey : filterKeys) {
            FilterConfigurationData filter = filterGroupResponse.getFilter(filterKey);
            Map<String, Object> filterMap = filterConvertor.convertToMap(filter);

            filterList.add(filterMap);
         }
      }

      return filterList;
   }

   private synchronized FactoryFilterManagerSettingsService getFactoryFilterManagerSettingsService() {
      return _factoryFilterManagerSettingsService;
   }

   /**
    * The dialog is opened before its content is updated, and state is captured last so that it
    * includes both steps.
    */
   private void openDialog(InitDialogData initDialogData, Map<String, Object> response) {
      WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
      openDialog(dialog, initDialogData);

      updateDialog(dialog, response, initDialogData);

      createState(dialog);
   }
   
   private synchronized void setFactoryFilterManagerSettingsService(FactoryFilterManagerSettingsService service)
   {
      _factoryFilterManagerSettingsService = service;
   }
   
   protected void addFactoryFilterManagerSettingsService(FactoryFilterManagerSettingsService service)
   {
      setFactoryFilterManagerSettingsService(service);
   }
   
   @Override
   protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException
   {
      LoadNewFilterDialogParameter param = (LoadNewFilterDialogParameter) parameter;

      FiltersProjectConfigurationItem factoryFilter =
            getFactoryFilterManagerSettingsService().getFilterItem();
      List<Object> filterList = convertItemToList(factoryFilter);
      filterList = FilterViewUtils.sortFilterGuiMap(filterList);

      Map<String, Object> dialogMap = new HashMap<String, Object>();
      dialogMap.put("filters", filterList);

      openDialog(param.getInitDialogData(), dialogMap);

      return new ModelAndView(new HashMap<>(), "simpleWuiView");
   }

   /**
    * Clears the field only when the withdrawn service is the one currently held, so removing an
    * older instance does not drop a newer one bound in the meantime.
    */
   protected void removeFactoryFilterManagerSettingsService(FactoryFilterManagerSettingsService service)
   {
      if (service.equals(getFactoryFilterManagerSettingsService()))
      {
         setFactoryFilterManagerSettingsService(null);
      }
   }
}
