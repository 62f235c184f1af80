/*
 * Tests a Systran machine translation connection from an API key and gateway typed by the user.
 * checkParameter requires both. longProcess picks a locale pair, puts the key and gateway into a
 * fresh MtConfigurationItem and lets TmServiceDescriptionConverter build the connection info. It
 * then connects and disconnects through a repository provider and reports success in a dialog, or
 * a viewable failure on TmException.
 */
package org.brarimex.editor.tm.actions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.impl.TmServiceDescriptionConverter;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.brarimex.tm3.mt.MtTmConnectorProvider;

public class TestSystranMtAction extends AbstractWuiAction {

  protected static final String EMPTY_KEY_VIEWABLE                  = Messages.getString("TestSystranMtAction.0"); //$NON-NLS-1$
  protected static final String EMPTY_GATEWAY_VIEWABLE               = Messages.getString("TestSystranMtAction.5"); //$NON-NLS-1$
  protected static final String MESSAGE_TITLE_VIEWABLE               = Messages.getString("TestSystranMtAction.1"); //$NON-NLS-1$
  protected static final String CONNECTION_WAS_SUCCESSFULL_VIEWABLE  = Messages.getString("TestSystranMtAction.2"); //$NON-NLS-1$
  protected static final String TESTING_CONNECTION_VIEWABLE          = Messages.getString("TestSystranMtAction.3"); //$NON-NLS-1$
  protected static final String CONNECTION_FAILED_VIEWABLE           = Messages.getString("TestSystranMtAction.4"); //$NON-NLS-1$

  @Override
  public Class<?> getParameterClass() {
    return TestSystranMtParameter.class;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  private void openSimpleMessageDialog(ProgressActionData progressActionData) {
    displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO, MESSAGE_TITLE_VIEWABLE, CONNECTION_WAS_SUCCESSFULL_VIEWABLE);
  }

  /**
   * isEmpty here is the Apache Commons one, so only null or "" fails; a key or gateway of blanks
   * passes.
   */
  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
    TestSystranMtParameter param = (TestSystranMtParameter) parameter;

    if (StringUtils.isEmpty(param.getApiKey())) {
      throw new ActionServiceException(EMPTY_KEY_VIEWABLE, true);
    }

    if (StringUtils.isEmpty(param.getApiGateway())) {
      throw new ActionServiceException(EMPTY_GATEWAY_VIEWABLE, true);
    }
  }

  @Override
  protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
    TestSystranMtParameter parameter = (TestSystranMtParameter) progressActionData.getActionParam();

    String mlProjectId = parameter.getMlProjectId();
    Locale sourceLanguage;
    Locale targetLanguage;
    // A given project id must name an existing project; this check runs before notifyStart. Unlike
    // the other tests, the failure uses the message-only constructor.
    if (StringUtils.isNotEmpty(mlProjectId)) {
      MlProject mlProject = getProjectManager().getMlProject(mlProjectId);
      if (mlProject == null) {
        throw new ActionServiceException(String.format("MlProject %s does not exist", mlProjectId));
      }
      // Only the first BL project supplies the language pair.
      BlProject blProject = mlProject.getBlProjects().get(0);
      sourceLanguage = blProject.getSourceLanguage();
      targetLanguage = blProject.getTargetLanguage();
    } else {
      // Without a project id, English to Germany is tested.
      sourceLanguage = Locale.ENGLISH;
      targetLanguage = Locale.GERMANY;
    }

    notifyStart(progressActionData);

    ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
    monitor.started(TESTING_CONNECTION_VIEWABLE);

    // The item is new and holds only the two Systran values. The converter reads the connection
    // settings from it rather than from any stored project configuration.
    MtConfigurationItem mtItem = new MtConfigurationItem();
    mtItem.setApiKeySystran(parameter.getApiKey());
    mtItem.setApiGatewaySystran(parameter.getApiGateway());

    ConnectionInfo info = new TmServiceDescriptionConverter()
        .createMtSystranConnectionInfo(sourceLanguage, targetLanguage, mtItem);

    ConnectorProvider cp = new ConnectorProvider(null);
    cp.addConnectorProvider(new MtTmConnectorProvider());

    List<ConnectionInfo> infoList = new ArrayList<ConnectionInfo>(1);
    infoList.add(info);

    // No setMtEnabled call is made here, unlike the Microsoft test.
    try {
      TmRepositoriesProvider provider = new TmRepositoriesProvider(cp, infoList);
      // Connecting and disconnecting at once only tests that a connection opens; nothing is
      // translated.
      provider.connect();
      provider.disconnect();
    } catch (TmException e) {
      // TmException from either call becomes the failure text, with the cause chained.
      throw new ActionServiceException(CONNECTION_FAILED_VIEWABLE, e, true);
    }

    // Reached only when both connect and disconnect return normally.
    monitor.finished();
    openSimpleMessageDialog(progressActionData);
  }
}
