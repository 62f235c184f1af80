/*
 * Tests whether an edited server glossary connection can be opened, without registering anything.
 * longProcess validates the fields and joins URL and API key into a connection string through
 * WfaGlossaryUrlHelper. It then opens a descriptor built from them and writes the success or
 * failure into the dialog. Only a missing dialogId throws; every other problem is logged and shown
 * as a failed test.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcTestModifiedGlossaryAnywhereServerConnectionAction
  extends AbstractWuiAction {

  protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";
  protected static final String GLOSSARY_API_KEY_SHOULD_BE_SET = "apiKey should be set!";
  protected static final String GLOSSARY_URL_SHOULD_BE_SET = "url should be set!";
  protected static final String INVALID_SOURCE_LOCALE_CODE_LOG = "Invalid source locale code ({}).";
  protected static final String INVALID_TARGET_LOCALE_CODE_LOG = "Invalid target locale code ({}).";
  protected static final Logger LOG = LoggerFactory
    .getLogger(PcTestModifiedGlossaryAnywhereServerConnectionAction.class);

  private GlossaryService _glossaryService;

  /**
   * @see org.brarimex.editor.actions.commons.AbstractWuiAction#getParameterClass()
   */
  @Override
  public Class<?> getParameterClass() {
    return PcTestModifiedGlossaryAnywhereServerConnectionParameter.class;
  }

  /**
   * The URL and API key are both checked, so both errors can be logged together. The locale checks
   * run only if everything before them passed; with an empty URL and a bad source code, only the
   * URL error is logged.
   */
  private boolean areFieldsValid(
    PcTestModifiedGlossaryAnywhereServerConnectionParameter param) {
    boolean validFields = true;

    if (StringUtils.isEmpty(param.getUrl())) {
      LOG.error(GLOSSARY_URL_SHOULD_BE_SET);
      validFields = false;
    }

    if (StringUtils.isEmpty(param.getApiKey())) {
      LOG.error(GLOSSARY_API_KEY_SHOULD_BE_SET);
      validFields = false;
    }

    String glossarySourceLocale = param.getGlossarySourceLocale();
    if (validFields && !Locale.checkLocale(glossarySourceLocale)) {
      LOG.error(INVALID_SOURCE_LOCALE_CODE_LOG, glossarySourceLocale);
      validFields = false;
    }

    String glossaryTargetLocale = param.getGlossaryTargetLocale();
    if (validFields && !Locale.checkLocale(glossaryTargetLocale)) {
      LOG.error(INVALID_TARGET_LOCALE_CODE_LOG, glossaryTargetLocale);
      validFields = false;
    }

    return validFields;
  }

  private synchronized GlossaryService getGlossaryService() {
    return _glossaryService;
  }

  /**
   * Uses a fixed name, readOnly false and selected true. The descriptor is only opened with
   * connect set to true, and any GlossaryServiceException propagates to longProcess.
   */
  private void proceedTestConnection(
    PcTestModifiedGlossaryAnywhereServerConnectionParameter param,
    ProcessMonitor monitor) throws GlossaryServiceException {
    Locale targetLocale = Locale.makeLocale(param.getGlossaryTargetLocale());
    Locale sourceLocale = Locale.makeLocale(param.getGlossarySourceLocale());
    boolean readOnly = false;
    boolean selected = true;
    String url = WfaGlossaryUrlHelper.createConnectionString(param.getUrl(),
      param.getApiKey());

    WfaGlossaryConnectionDescriptor descriptor = getGlossaryService()
      .createWfaGlossaryDescriptor(url, "testName", sourceLocale, targetLocale,
        readOnly, selected);

    getGlossaryService().openDescriptor(descriptor, true, monitor);
  }

  private synchronized void setGlossaryService(GlossaryService service) {
    _glossaryService = service;
  }

  /**
   * The map always sets testMode to TRUE and carries the outcome and the dialog id. It is applied
   * to the dialog named by the parameter's dialogId.
   */
  private void updateDialog(String dialogId, boolean testSuccess) {
    Map<String, Object> testResultMap = new HashMap<>();
    testResultMap.put("testMode", Boolean.TRUE);
    testResultMap.put("testSuccess", testSuccess);
    testResultMap.put("dialogId", dialogId);

    WuiDialog dialog = getWuiElementHolder()
      .getElement(WuiDialog.class);

    dialog.updateDialog(dialogId, testResultMap);

    createState(dialog);
  }

  protected void addGlossaryService(GlossaryService service) {
    setGlossaryService(service);
  }

  /**
   * @see org.brarimex.editor.actions.commons.AbstractWuiAction#checkParameter(java.lang.Object)
   */
  @Override
  protected void checkParameter(Object parameter)
    throws ActionServiceException {
    // Only the dialog id is required here, because longProcess reports other field problems as a
    // failed test rather than as an exception.
    PcTestModifiedGlossaryAnywhereServerConnectionParameter param = (PcTestModifiedGlossaryAnywhereServerConnectionParameter) parameter;

    if (StringUtils.isEmpty(param.getDialogId())) {
      throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
    }
  }

  /**
   * @see org.brarimex.editor.actions.commons.AbstractWuiAction#longProcess(org.brarimex.editor.actions.services.ProgressActionData)
   */
  @Override
  protected void
    longProcess(ProgressActionData progressActionData) throws ActionServiceException {
    PcTestModifiedGlossaryAnywhereServerConnectionParameter param = (PcTestModifiedGlossaryAnywhereServerConnectionParameter) progressActionData
      .getActionParam();
    ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
    notifyStart(progressActionData);

    // Stays false unless proceedTestConnection returns normally; invalid fields skip the attempt
    // entirely.
    boolean success = false;
    boolean validFields = areFieldsValid(param);

    if (validFields) {
      try {
        proceedTestConnection(param, monitor);
        success = true;
      } catch (Exception e) {
        LOG.error(e.getMessage(), e);
      }
    }

    // The monitor is finished before the dialog update on both success and failure.
    monitor.finished();
    updateDialog(param.getDialogId(), success);
  }

  /**
   * Clears the service only when the given instance is the one currently held, so removing a
   * different instance leaves it in place.
   */
  protected void removeGlossaryService(GlossaryService service) {
    if (service.equals(getGlossaryService())) {
      setGlossaryService(null);
    }
  }
}
