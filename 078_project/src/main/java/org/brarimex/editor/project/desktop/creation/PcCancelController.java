/*
 * Handles cancelling project creation by reading the filter item held by the PC registry,
 * unregistering its cloneable content detectors, clearing the registry, and then closing the
 * project creation dialog if it is open and recording the dialog state. The two services are bound
 * and unbound through the add and remove methods and read through synchronized accessors, so a
 * handle call sees whichever instances are set at that moment. Both services must be bound before
 * a cancel request arrives, since internalHandle calls methods on them directly.
 */
package org.brarimex.editor.project.desktop.creation;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.filters.services.CloneableFiltersRegisterService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class PcCancelController extends AbstractWuiController {

  /**
   * Both service fields are read and written only through the synchronized getters and setters, so
   * they share this object's monitor.
   */
  private CloneableFiltersRegisterService _cloneableFiltersRegisterService;

  private PcRegistryService _pcRegistryService;

  @Override
  public Class<?> getParameterClass() {
    return PcCancelParameter.class;
  }

  private void closePcDialog() {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    InitDialogData initDialogData = getInitDialogDataCollector()
        .getInitDialogData(FrequentDialog.PROJECT_CREATION);
    String dialogId = initDialogData.getDialogId();
    // Closing and createState happen only when the dialog is open; cancelling while it is already
    // closed leaves the dialog state untouched.
    if (dialog.isDialogOpened(dialogId)) {
      dialog.closeDialog(dialogId);
      createState(dialog);
    }
  }

  private synchronized CloneableFiltersRegisterService getCloneableFiltersRegisterService() {
    return _cloneableFiltersRegisterService;
  }

  private synchronized PcRegistryService getPcRegistryService() {
    return _pcRegistryService;
  }

  private synchronized void setCloneableFiltersRegisterService(
      CloneableFiltersRegisterService cloneableFiltersRegisterService) {
    _cloneableFiltersRegisterService = cloneableFiltersRegisterService;
  }

  private synchronized void setPcRegistryService(
      PcRegistryService pcRegistryService) {
    _pcRegistryService = pcRegistryService;
  }

  protected void addCloneableFiltersRegisterService(
      CloneableFiltersRegisterService cloneableFiltersRegisterService) {
    setCloneableFiltersRegisterService(cloneableFiltersRegisterService);
  }

  protected void addPcRegistryService(PcRegistryService pcRegistryService) {
    setPcRegistryService(pcRegistryService);
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    // The item is read before clear() so that the detectors unregistered belong to the
    // configuration the registry held when the cancel began.
    FiltersProjectConfigurationItem oldFilterItem = getPcRegistryService()
        .getFilterItem();
    getCloneableFiltersRegisterService()
        .unregisterCloneableContentDetectors(oldFilterItem);
    getPcRegistryService().clear();
    closePcDialog();
    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
  }

  protected void removeCloneableFiltersRegisterService(
      CloneableFiltersRegisterService cloneableFiltersRegisterService) {
    // The field is cleared only when the departing service equals the bound one; unbinding some
    // other instance leaves the current service in place.
    if (cloneableFiltersRegisterService
        .equals(getCloneableFiltersRegisterService())) {
      setCloneableFiltersRegisterService(null);
    }
  }

  protected void removePcRegistryService(PcRegistryService pcRegistryService) {
    if (pcRegistryService.equals(getPcRegistryService())) {
      setPcRegistryService(null);
    }
  }
}
