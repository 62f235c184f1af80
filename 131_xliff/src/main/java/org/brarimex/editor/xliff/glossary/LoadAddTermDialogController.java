/*
 * Handles a request to open the add-term dialog for the current XLIFF document's project.
 * extendedHandle only returns an empty model for "simpleWuiView", and the real work happens in
 * extendedPostHandle, which reads the project's writable glossary descriptors. If there are any,
 * they are converted into a view object and shown in the dialog under the "result" key. If there
 * are none, a strategy from the feature store may fill content for a no-writable-glossary dialog,
 * and a NoWritableGlossarySequencer then guides the user before resubmitting this same request;
 * otherwise a warning message is shown.
 */
package org.brarimex.editor.xliff.glossary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ExecutionFlow;
import org.brarimex.editor.actions.services.SequencerData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryJsonConvertorService;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.NoWritableGlossaryStrategy;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.strategies.services.AppFeatureStoreStrategyService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;

public class LoadAddTermDialogController extends AbstractXliffController {

  /**
   * Title and body of the warning shown when there is no writable glossary and the strategy
   * supplies no dialog content; both are loaded once from the message bundle when the class
   * initialises.
   */
  protected static final String NO_WRITABLE_GLOSSARY_TITLE_VIEWABLE;
  protected static final String NO_WRITABLE_GLOSSARY_VIEWABLE;
  /**
   * Key under which the writable glossaries' view object is placed in the dialog content map.
   */
  protected static final String RESULT_KEY = "result";

  static {
    NO_WRITABLE_GLOSSARY_TITLE_VIEWABLE = Messages
        .getString("LoadAddTermDialogController.1");
    NO_WRITABLE_GLOSSARY_VIEWABLE = Messages.getString("LoadAddTermDialogController.0");
  }

  /**
   * Set and cleared only through the add/remove methods below; the synchronized accessors give
   * threads a consistent view of the current binding.
   */
  private AppFeatureStoreStrategyService _appFeatureStoreStrategyService;
  private GlossaryJsonConvertorService _glossaryJsonConvertorService;

  @Override
  public Class<?> getParameterClass() {
    return LoadTermDialogParameters.class;
  }

  private synchronized AppFeatureStoreStrategyService getAppFeatureStoreStrategyService() {
    return _appFeatureStoreStrategyService;
  }

  private synchronized GlossaryJsonConvertorService getGlossaryJsonConvertorService() {
    return _glossaryJsonConvertorService;
  }

  /**
   * Looked up from the feature store on every call, so the strategy in use is whichever one the
   * store provides at that moment.
   */
  private NoWritableGlossaryStrategy getNoWritableGlossaryStrategy() {
    return getAppFeatureStoreStrategyService()
        .provideAppStrategy(NoWritableGlossaryStrategy.class);
  }

  /**
   * Requires the project to hold a glossary configuration item; whether the returned list is empty
   * decides which branch extendedPostHandle takes.
   */
  private List<GlossaryConnectionDescriptor> getWritableGlossaries(BlProject blProject) {
    GlossaryProjectConfigurationItem glossaryConfigurationItem = blProject
        .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
    return glossaryConfigurationItem.getWriteableDescriptors();
  }

  /**
   * Looks up the dialog element, opens it, fills it with the content map, then records a state for
   * it, in the same order the edit-term controller uses.
   */
  private void openAddTermDialog(
      LoadTermDialogParameters param,
      List<GlossaryConnectionDescriptor> writableGlossaries) {
    Map<String, Object> dialogContent = new HashMap<>();
    dialogContent.put(RESULT_KEY,
        getGlossaryJsonConvertorService().createViewObject(writableGlossaries));

    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    InitDialogData initDialogData = param.getInitDialogData();
    openDialog(dialog, initDialogData);
    updateDialog(dialog, dialogContent, initDialogData);
    createState(dialog);
  }

  private synchronized void setAppFeatureStoreStrategyService(AppFeatureStoreStrategyService appFeatureStoreStrategyService) {
    _appFeatureStoreStrategyService = appFeatureStoreStrategyService;
  }

  private synchronized void setGlossaryJsonConvertorService(GlossaryJsonConvertorService glossaryJsonConvertorService) {
    _glossaryJsonConvertorService = glossaryJsonConvertorService;
  }

  @Override
  protected void activate(Map<String, Object> map) {
    // Refuses activation unless the command id is the shared add/remove/update term command, then
    // stores it so getCommandId can hand it to the sequencer as the command to re-run.
    validateCommandId("loadAddRemoveUpdateTermDialogData", map);
    saveCommandId(map);
  }

  @SuppressWarnings("unused")
  protected void addAppFeatureStoreStrategyService(AppFeatureStoreStrategyService appFeatureStoreStrategyService) {
    setAppFeatureStoreStrategyService(appFeatureStoreStrategyService);
  }

  @SuppressWarnings("unused")
  protected void addGlossaryJsonConvertorService(GlossaryJsonConvertorService service) {
    setGlossaryJsonConvertorService(service);
  }

  @Override
  protected void checkParam(
      AbstractXliffControllerParameters parameter,
      Bilingment document)
      throws ControllerServiceException {
    LoadTermDialogParameters param = (LoadTermDialogParameters) parameter;
    // Only the dialog init data is checked, because everything else this controller uses is read
    // from the project.
    if (param.getInitDialogData() == null) {
      throw new ControllerServiceException("initDialogData is null");
    }
  }

  @Override
  protected ModelAndView extendedHandle(
      AbstractXliffControllerParameters parameter,
      XliffDocumentHolderExtended xliffHolder)
      throws ControllerServiceException {
    // No view data is produced here; the dialog is driven from extendedPostHandle, so the response
    // is an empty model with the simple view name.
    return new ModelAndView(new HashMap<String, Object>(0), "simpleWuiView");
  }

  @Override
  protected void extendedPostHandle(
      AbstractXliffControllerParameters parameter,
      XliffDocumentHolderExtended xliffHolder,
      ExecutionFlow executionFlow,
      SequencerData sequencerData) {
    LoadTermDialogParameters param = (LoadTermDialogParameters) parameter;
    BlProject blProject = xliffHolder.getBlProject();
    List<GlossaryConnectionDescriptor> writableGlossaries = getWritableGlossaries(blProject);
    // Three outcomes: with writable glossaries the add-term dialog opens directly; without them
    // there is either a sequencer-driven flow or a plain warning.
    boolean noWritableGlossaries = writableGlossaries.isEmpty();
    if (noWritableGlossaries) {
      GlossaryProjectConfigurationItem glossaryConfigurationItem = blProject
          .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
      Map<String, Object> noWritableDialogContent = new HashMap<>();
      // The strategy fills noWritableDialogContent and reports whether it did; false means there
      // is nothing to show in a guided dialog, so the warning is used instead.
      boolean noWritableDialogContentPopulated = getNoWritableGlossaryStrategy()
          .populateDialogContent(glossaryConfigurationItem, noWritableDialogContent);
      if (noWritableDialogContentPopulated) {
        // The sequencer receives this controller's command id and the original parameters, so it
        // can resubmit the same request once a writable glossary exists.
        prepareSequence(param,
            new NoWritableGlossarySequencer(getCommandId(), param, blProject,
                noWritableDialogContent),
            executionFlow);
      } else {
        displaySimpleMessage(WuiMessageDialogParam.DialogType.WARNING, NO_WRITABLE_GLOSSARY_TITLE_VIEWABLE,
            NO_WRITABLE_GLOSSARY_VIEWABLE);
      }
    } else {
      openAddTermDialog(param, writableGlossaries);
    }
  }

  @SuppressWarnings("unused")
  protected void removeAppFeatureStoreStrategyService(AppFeatureStoreStrategyService appFeatureStoreStrategyService) {
    // The field is cleared only when the departing service is the one currently held, so removing
    // a stale instance does not drop a newer binding.
    if (appFeatureStoreStrategyService.equals(getAppFeatureStoreStrategyService())) {
      setAppFeatureStoreStrategyService(null);
    }
  }

  @SuppressWarnings("unused")
  protected void removeGlossaryJsonConvertorService(GlossaryJsonConvertorService service) {
    if (service.equals(getGlossaryJsonConvertorService())) {
      setGlossaryJsonConvertorService(null);
    }
  }
}
