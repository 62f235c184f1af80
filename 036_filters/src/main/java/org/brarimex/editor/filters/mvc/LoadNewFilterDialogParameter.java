/*
 * Carries the init data of the dialog to open; LoadNewFilterDialogController reads it to open and
 * fill the new-filter dialog.
 */
package org.brarimex.editor.filters.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadNewFilterDialogParameter extends AbstractWuiControllerParameter
{
   private InitDialogData _initDialogData;

   public InitDialogData getInitDialogData()
   {
      return _initDialogData;
   }

   public void setInitDialogData(InitDialogData initDialogData)
   {
      _initDialogData = initDialogData;
   }
}
