package org.brarimex.editor.filters.mvc;

import com.google.gson.JsonObject;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

/**
 * Request body for adding a filter: the dialog to close, the filter JSON and the preferences type
 * text.
 */
public class AddNewFilterParameter extends AbstractWuiControllerParameter
{

   private String _dialogId;
   private JsonObject _newFilter;
   /**
    * Kept as text; AddNewFilterController parses it and rejects unknown, FACTORY and DUMMY values.
    */
   private String _preferencesType;

   /**
    * @return the _dialogId
    */
   public String getDialogId()
   {
      return _dialogId;
   }

   /**
    * @return the _newFilter
    */
   public JsonObject getNewFilter()
   {
      return _newFilter;
   }

   /**
    * @return the _preferencesType
    */
   public String getPreferencesType()
   {
      return _preferencesType;
   }

   /**
    * @param dialogId
    *           the dialogId to set
    */
   public void setDialogId(String dialogId)
   {
      _dialogId = dialogId;
   }

   /**
    * @param newFilter
    *           the newFilter to set
    */
   public void setNewFilter(JsonObject newFilter)
   {
      _newFilter = newFilter;
   }

   /**
    * @param preferencesType
    *           the preferencesType to set
    */
   public void setPreferencesType(String preferencesType)
   {
      _preferencesType = preferencesType;
   }

}
