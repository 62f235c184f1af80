/*
 * Handles the copy-TM dialog request by passing the request's init dialog data unchanged to the
 * simple view, with no parameter check or project lookup. Its isEligible always returns false, so
 * provideTmDescriptors would yield an empty list for any project.
 */
package org.brarimex.editor.tm.mvc;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class LoadCopyTmDialogController extends AbstractLoadTmDialogDataContreller {
	
 
  public static final Locale DEFAULT_LOCALE = Locale.US;

  @Override
  public Class<?> getParameterClass() {
    return LoadTmDialogDataParameters.class;
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    LoadTmDialogDataParameters param = (LoadTmDialogDataParameters) parameter;

    Map<String, Object> modelMap = new HashMap<String, Object>();
    modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

    return new ModelAndView(modelMap, "simpleWuiView");
  }

  @Override
  protected boolean isEligible(TmConnectionDescriptor tcd) {
		return false;
  }

  @Override
  protected boolean isImportExport() {
    return false;

  }
}
