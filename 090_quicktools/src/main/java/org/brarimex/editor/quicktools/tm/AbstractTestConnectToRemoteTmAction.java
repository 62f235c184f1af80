/*
 * Tests whether a remote TM of type http, gltm or wfa can be opened, then reports the outcome to a
 * dialog. checkParameter rejects a missing dialog id and unknown types. longProcess validates the
 * type-specific fields, builds a throwaway descriptor through TmService and opens it with the
 * project's TM options. It then writes the test mode and success flags back to the dialog. A
 * failure of any kind is logged and shown as an unsuccessful test; it never surfaces as an error.
 */
package org.brarimex.editor.quicktools.tm;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.tm.services.RemoteTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;

public abstract class AbstractTestConnectToRemoteTmAction extends AbstractWuiAction {

  public static final String CONNECTION_TYPE_EMPTY =
      "Connection type is empty.";
  public static final String DIALOG_ID_NOT_SPECIFIED =
      "Dialog id must be specified";
  /**
   * Keys of the map sent to the dialog in wuiProcessing.
   */
  public static final String TEST_MODE = "testMode";
  public static final String TEST_SUCCESS = "testSuccess";
  public static final String UNKNOWN_REMOTE_TM_TYPE =
      "%s is unknown remote tm type";
  public static final String UNSUPPORTED_TM_TYPE =
      "Tm type %s is not supported";
  public static final String URL_IS_EMPTY =
      "TM connection URL is missing and must be entered.";
  private static final Log LOG =
      LogFactory.getLog(AbstractTestConnectToRemoteTmAction.class);

  protected static final String API_KEY_IS_EMPTY =
      "TM connection Api key is missing and must be entered.";
  private TmService _tmService;

  public void addTmService(TmService service) {
    setTmService(service);
  }

  public void removeTmService(TmService service) {
    if (service.equals(getTmService())) {
      setTmService(null);
    }
  }

  /**
   * For "wfa" only the API key matters and the URL is ignored. Every other type needs a URL. For
   * example, type "http" with an empty URL logs URL_IS_EMPTY and returns false. Invalid fields are
   * not thrown; they make the test report failure.
   */
  private boolean areFieldsValid(AbstractTestConnectToRemoteTmParameter param) {
    boolean validFields = true;
    final String url = param.getUrl();
    if ("wfa".equals(param.getConnectionType())) {
      if (StringUtils.isEmpty(param.getApiKey())) {
        LOG.error(API_KEY_IS_EMPTY);
        validFields = false;
      }
    } else if (StringUtils.isEmpty(url)) {
      LOG.error(URL_IS_EMPTY);
      validFields = false;
    }
    return validFields;
  }

  private synchronized TmService getTmService() {
    return _tmService;
  }

  /**
   * These three strings match the three branches in proceedTest.
   */
  private boolean isRemote(String tmType) {
    return "http".equals(tmType) || "wfa".equals(tmType)
        || "gltm".equals(tmType);
  }

  private void proceedTest(AbstractTestConnectToRemoteTmParameter param,
      ProcessMonitor monitor) throws TmServiceException {
    String symbolicName = "";
    Locale sourceLocale = null;
    Locale targetLocale = null;
    String url = param.getUrl();
    final boolean readOnly = false;
    final boolean selected = true;
    final boolean primary = false;
    final boolean useObfuscatedUrl = false;
    final boolean encryptConnection = false;
    String cleanupPassword = null;
    RemoteTmConnectionDescriptor remoteDescriptor = null;

    String connectionType = param.getConnectionType();
    if ("http".equals(connectionType)) {
      remoteDescriptor =
          getTmService().createHttpTmDescriptor(url, symbolicName,
              sourceLocale, targetLocale, readOnly, selected, primary,
              cleanupPassword, useObfuscatedUrl);
    } else if ("gltm".equals(connectionType)) {
      remoteDescriptor =
          getTmService().createGlTmDescriptor(url, symbolicName, sourceLocale,
              targetLocale, readOnly, selected, primary, encryptConnection,
              cleanupPassword, useObfuscatedUrl);
    } else if ("wfa".equals(connectionType)) {
      String apiKey = param.getApiKey();
      // For wfa the connection string is derived from the API key and replaces whatever URL the
      // parameter carried.
      url = WfaTmUrlHelper.createConnectionString(apiKey);
      remoteDescriptor =
          getTmService().createWfaTmDescriptor(url, symbolicName, sourceLocale,
              targetLocale, readOnly, selected, primary);
    } else {
      // When this runs from longProcess, the exception is caught by the generic handler there and
      // reported as a failed test.
      throw new ActionServiceException(String.format(UNSUPPORTED_TM_TYPE,
          connectionType));
    }
    // Opening uses the TM options item from the project manager's default configuration holder, so
    // the test sees the same options as the project.
    getTmService().openDescriptor((TmConnectionDescriptor) remoteDescriptor,
        true, monitor, ContextHolder.getContext().getProjectManager()
            .getDefaultConfigurationItemHolder()
            .getProjectConfigurationItem(TmOptionsConfigurationItem.class));
  }

  private synchronized void setTmService(TmService tmService) {
    _tmService = tmService;
  }

  /**
   * Always sets testMode to true, with testSuccess carrying the result. After updating the dialog,
   * createState records the dialog's new state.
   */
  private void wuiProcessing(String dialogId, boolean success) {
    Map<String, Object> updateDialogMap = new HashMap<String, Object>();
    updateDialogMap.put(TEST_MODE, Boolean.TRUE);
    updateDialogMap.put(TEST_SUCCESS, success);
    WuiDialog dialog =
        getWuiElementHolder().getElement(WuiDialog.class);
    dialog.updateDialog(dialogId, updateDialogMap);
    createState(dialog);
  }

  /**
   * Checks the dialog id first, then that the type is present, then that isRemote accepts it.
   */
  @Override
  protected void checkParameter(Object parameter) {
    AbstractTestConnectToRemoteTmParameter param =
        (AbstractTestConnectToRemoteTmParameter) parameter;
    String dialogId = param.getDialogId();
    if (StringUtils.isEmpty(dialogId)) {
      throw new ActionServiceException(DIALOG_ID_NOT_SPECIFIED);
    }

    String connectionType = param.getConnectionType();
    if (StringUtils.isEmpty(connectionType)) {
      throw new ActionServiceException(CONNECTION_TYPE_EMPTY);
    }

    if (!isRemote(connectionType)) {
      throw new ActionServiceException(String.format(UNKNOWN_REMOTE_TM_TYPE,
          connectionType));
    }
  }

  /**
   * Because both handlers swallow every exception, monitor.finished and the dialog update always
   * run. They also run when validation fails, in which case success stays false.
   */
  @Override
  protected void longProcess(ProgressActionData data) {
    AbstractTestConnectToRemoteTmParameter param =
        (AbstractTestConnectToRemoteTmParameter) data.getActionParam();
    ProcessMonitor monitor = createDefaultProcessMonitor(data);
    notifyStart(data);
    boolean success = false;
    boolean validFields = areFieldsValid(param);
    if (validFields) {
      try {
        proceedTest(param, monitor);
        success = true;
      } catch (TmServiceException e) {
        LOG.error(e, e);
      } catch (Exception e) {
        LOG.error(e, e);
      }
    }
    monitor.finished();
    String dialogId = param.getDialogId();
    wuiProcessing(dialogId, success);
  }
}
