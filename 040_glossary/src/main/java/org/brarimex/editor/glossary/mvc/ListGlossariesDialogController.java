/*
 * Opens the terminology list dialog for an open document. The docId is resolved through the xliff
 * registry to its BlProject, and that project's source and target language codes plus the glossary
 * tree from the JSON convertor service make up the dialog's data. Both collaborating services are
 * bound through add and remove methods and held in fields that are only read and written through
 * synchronized accessors, so binding and request handling can happen on different threads. The
 * returned model is empty; the content reaches the client through the WuiDialog.
 */
package org.brarimex.editor.glossary.mvc;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryJsonConvertorService;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;

public class ListGlossariesDialogController extends AbstractWuiController
{

  private static final String SOURCE_LOCALE = "sourceLocale";

  private static final String TARGET_LOCALE = "targetLocale";

  private GlossaryJsonConvertorService _glossaryJsonConvertorService;

  private OpenedXliffRegistryService _xliffRegistry;

  public void addGlossaryJsonConvertorService(GlossaryJsonConvertorService service)
  {
    setGlossaryJsonConvertorService(service);
  }

  public Class<?> getParameterClass()
  {
    return ListGlossariesParameter.class;
  }

  /**
   * Clears the field only when the service being removed is the one currently held, so removing a
   * stale instance leaves a newer binding in place.
   */
  public void removeGlossaryJsonConvertorService(GlossaryJsonConvertorService service)
  {
    if (service.equals(getGlossaryJsonConvertorService())) {
      setGlossaryJsonConvertorService(null);
    }
  }

  private synchronized GlossaryJsonConvertorService getGlossaryJsonConvertorService()
  {
    return _glossaryJsonConvertorService;
  }

  private synchronized OpenedXliffRegistryService getXliffRegistry()
  {
    return _xliffRegistry;
  }

  /**
   * The order matters: the dialog is opened with the TERMINOLOGY_LIST init data, then filled with
   * the response, and only then is its state created.
   */
  private void openDialog(Map<String, Object> response)
  {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

    InitDialogData initDialogData =
        getInitDialogDataCollector().getInitDialogData(FrequentDialog.TERMINOLOGY_LIST);

    openDialog(dialog, initDialogData);

    updateDialog(dialog, response, initDialogData);

    createState(dialog);
  }

  private synchronized void setGlossaryJsonConvertorService(GlossaryJsonConvertorService glossaryJsonConvertorService)
  {
    _glossaryJsonConvertorService = glossaryJsonConvertorService;
  }

  private synchronized void setXliffRegistry(OpenedXliffRegistryService xliffRegistry)
  {
    _xliffRegistry = xliffRegistry;
  }

  protected void addXliffRegistryService(OpenedXliffRegistryService service)
  {
    setXliffRegistry(service);
  }

  /**
   * Requests without a docId fail before any lookup. sourceLocale and targetLocale are language
   * codes, and the convertor's tree entries are merged in afterwards at the top level, so a tree
   * key with either of those names would replace that code.
   */
  protected ModelAndView internalHandle(Object parameter)
  {
    ListGlossariesParameter param = (ListGlossariesParameter) parameter;
    String docId = param.getDocId();

    if (StringUtils.isEmpty(docId)) {
      throw new ControllerServiceException("Empty docId");
    }

    BlProject blProject = getXliffRegistry().getDocumentHolder(docId).getBlProject();

    if (blProject == null) {
      throw new ControllerServiceException(Messages.getString("ListGlossariesDialogController.0"), true);
    }

    GlossaryProjectConfigurationItem glossaryItem =
        blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

    Map<String, Object> result = new HashMap<>();
    result.put(SOURCE_LOCALE, blProject.getSourceLanguage().getCode());
    result.put(TARGET_LOCALE, blProject.getTargetLanguage().getCode());
    result.putAll(getGlossaryJsonConvertorService().createViewTreeObject(glossaryItem.getGlossaryConnectionDescriptors()));

    // The payload is wrapped under the data key before it is handed to the dialog.
    Map<String, Object> dialogMap = new HashMap<>();
    dialogMap.put("data", result);
    openDialog(dialogMap);

    // The model is empty because the dialog has already been updated directly.
    return new ModelAndView(new HashMap<>(), "simpleWuiView");
  }

  /**
   * Same removal rule as for the convertor service: only the currently held registry is cleared.
   */
  protected void removeXliffRegistryService(OpenedXliffRegistryService service)
  {
    if (service.equals(getXliffRegistry())) {
      setXliffRegistry(null);
    }
  }

}
