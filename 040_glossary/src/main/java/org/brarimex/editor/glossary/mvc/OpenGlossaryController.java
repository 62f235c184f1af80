/*
 * Handles opening the glossaries of an opened document. The docId is resolved through the XLIFF
 * registry to its BlProject, whose glossary configuration item supplies the connection
 * descriptors. With no descriptors a warning dialog is shown. A single Http descriptor is opened
 * in the browser through its direct-view URL, and any other single descriptor, or several, open
 * the terminology list dialog. The returned model is always empty, since output goes to dialogs or
 * the browser, and the four services are bound through add/remove methods and read through
 * synchronized getters.
 */
package org.brarimex.editor.glossary.mvc;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryJsonConvertorService;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.mastersettings.constants.TmgrGlossaryConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.workbench.services.URLOpenerService;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;

public class OpenGlossaryController extends AbstractWuiController {

  protected static final String NO_GLOSSARY_ASSIGNED_MESSAGE_VIEWABLE =  Messages.getString("OpenGlossaryController.1");

  protected static final String OPEN_GLOSSARY_WARNING_TITLE_VIEWABLE =  Messages.getString("OpenGlossaryController.2");

  protected static final String SOURCE_LOCALE = "sourceLocale";
  protected static final String TARGET_LOCALE = "targetLocale";

  protected static final String TMGR_DIRECT_VIEW_NOT_AVAILABLE_VIEWABLE =  Messages.getString("OpenGlossaryController.0");

  private GlossaryJsonConvertorService _glossaryJsonConvertorService;
  private MasterSettingsService _masterSettingsService;
  private URLOpenerService _URLOpenerService;
  private OpenedXliffRegistryService _xliffRegistry;

  public void addGlossaryJsonConvertorService(GlossaryJsonConvertorService service) {
    setGlossaryJsonConvertorService(service);
  }

  @Override
  public Class<?> getParameterClass() {
    return OpenGlossaryControllerParameter.class;
  }

  /**
   * Clears the binding only when the removed service equals the one held; the other remove methods
   * follow the same rule.
   */
  public void removeGlossaryJsonConvertorService(GlossaryJsonConvertorService service) {
    if (service.equals(getGlossaryJsonConvertorService())) {
      setGlossaryJsonConvertorService(null);
    }
  }

  /**
   * Only the docId is required; an empty one fails before any registry lookup.
   */
  private void checkParameter(OpenGlossaryControllerParameter param) {
    if (StringUtils.isEmpty(param.getDocId())) {
      throw new ControllerServiceException("Empty docId");
    }
  }

  private void displayNoGlossaryAssignedMessage() {
    displaySimpleMessage(
        WuiMessageDialogParam.DialogType.WARNING,
        OPEN_GLOSSARY_WARNING_TITLE_VIEWABLE,
        NO_GLOSSARY_ASSIGNED_MESSAGE_VIEWABLE);
  }

  private synchronized GlossaryJsonConvertorService getGlossaryJsonConvertorService() {
    return _glossaryJsonConvertorService;
  }

  private synchronized MasterSettingsService getMasterSettingsService() {
    return _masterSettingsService;
  }

  private synchronized URLOpenerService getURLOpenerService() {
    return _URLOpenerService;
  }

  private synchronized OpenedXliffRegistryService getXliffRegistry() {
    return _xliffRegistry;
  }

  /**
   * Opens the dialog with the terminology-list init data, then fills it with the response, and
   * only then creates its state.
   */
  private void openDialog(Map<String, Object> response) {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    InitDialogData initDialogData =
      getInitDialogDataCollector().getInitDialogData(FrequentDialog.TERMINOLOGY_LIST);

    openDialog(dialog, initDialogData);
    updateDialog(dialog, response, initDialogData);
    createState(dialog);
  }

  /**
   * Sends the source and target language codes of the BlProject, together with the tree object the
   * JSON convertor builds from all descriptors, under the data key.
   */
  private void openTerminologyListDialog(
      BlProject blProject,
      Collection<GlossaryConnectionDescriptor> descriptors) {
    Map<String, Object> result = new HashMap<String, Object>();
    result.put(SOURCE_LOCALE, blProject.getSourceLanguage().getCode());
    result.put(TARGET_LOCALE, blProject.getTargetLanguage().getCode());
    result.putAll(getGlossaryJsonConvertorService().createViewTreeObject(descriptors));
    Map<String, Object> dialogMap = new HashMap<String, Object>();
    dialogMap.put("data", result);
    openDialog(dialogMap);
  }

  /**
   * Opens the URL only when the ENABLE_DIRECT_VIEW master setting is on and the descriptor offers
   * a direct view; otherwise the request ends with the localized not-available message.
   */
  private void openTMGRDirectViewUrl(HttpGlossaryConnectionDescriptor descriptor) {
    if (getMasterSettingsService().getConfiguration(TmgrGlossaryConfig.ENABLE_DIRECT_VIEW) &&
        descriptor.isDirectViewAvailable()) {
      getURLOpenerService().openUrl(descriptor.getDirectViewUrl(), new WuiContext(this));
    } else {
      throw new ControllerServiceException(TMGR_DIRECT_VIEW_NOT_AVAILABLE_VIEWABLE ,true);
    }
  }

  private synchronized void setGlossaryJsonConvertorService(GlossaryJsonConvertorService glossaryJsonConvertorService) {
    _glossaryJsonConvertorService = glossaryJsonConvertorService;
  }

  private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
    _masterSettingsService = masterSettingsService;
  }

  private synchronized void setURLOpenerService(URLOpenerService uRLOpenerService) {
    _URLOpenerService = uRLOpenerService;
  }

  private synchronized void setXliffRegistry(OpenedXliffRegistryService xliffRegistry) {
    _xliffRegistry = xliffRegistry;
  }

  protected void addMasterSettingsService(MasterSettingsService service) {
    setMasterSettingsService(service);
  }

  protected void addURLOpenerService(URLOpenerService uRLOpenerService) {
    setURLOpenerService(uRLOpenerService);
  }

  protected void addXliffRegistryService(OpenedXliffRegistryService service) {
    setXliffRegistry(service);
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    OpenGlossaryControllerParameter param = (OpenGlossaryControllerParameter) parameter;

    checkParameter(param);

    // The document holder is used as returned; only a null BlProject gets its own error.
    BlProject blProject = getXliffRegistry().getDocumentHolder(param.getDocId()).getBlProject();
    if (blProject == null) {
      throw new ControllerServiceException("There is no blProject connected to this docId");
    }

    GlossaryProjectConfigurationItem glossaryItem =
      blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

    Collection<GlossaryConnectionDescriptor> descriptors = glossaryItem.getGlossaryConnectionDescriptors();

    // CollectionUtils.isEmpty counts a null collection as empty, so null and empty both lead to
    // the warning.
    if (CollectionUtils.isEmpty(descriptors)) {
      displayNoGlossaryAssignedMessage ();
    } else if (descriptors.size() == 1) {
      Object o = descriptors.iterator().next();
      if (o instanceof HttpGlossaryConnectionDescriptor) {
        HttpGlossaryConnectionDescriptor nextDescriptor = (HttpGlossaryConnectionDescriptor)o;
        openTMGRDirectViewUrl(nextDescriptor);
      } else {
        openTerminologyListDialog (blProject, descriptors);
      }
    } else {
      openTerminologyListDialog (blProject, descriptors);
    }

    return new ModelAndView (new HashMap<String, Object>(), "simpleWuiView");
  }

  protected void removeMasterSettingsService(MasterSettingsService service) {
    if (service.equals(getMasterSettingsService())) {
      setMasterSettingsService(null);
    }
  }

  protected void removeURLOpenerService(URLOpenerService uRLOpenerService) {
    if (uRLOpenerService.equals(getURLOpenerService())) {
      setURLOpenerService(null);
    }
  }

  protected void removeXliffRegistryService(OpenedXliffRegistryService service) {
    if (service.equals(getXliffRegistry())) {
      setXliffRegistry(null);
    }
  }
}
