/*
 * Tests a WordLingo machine translation connection, which needs no user key. longProcess picks a
 * locale pair, builds the connection info from an empty MtConfigurationItem and opens and closes a
 * connection through a repository provider. A TmException is logged in full and replaced by a
 * viewable failure message; success ends in an info dialog.
 */
package org.brarimex.editor.tm.actions;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestWordLingoMtAction extends AbstractWuiAction {

  /**
   * Keeps the TmException details, because the exception thrown to the user does not carry them.
   */
  private final static Logger LOG = LoggerFactory.getLogger(TestWordLingoMtAction.class);

  protected static final String MESSAGE_TITLE_VIEWABLE              = Messages.getString("TestWordLingoMtAction.0"); //$NON-NLS-1$
  protected static final String CONNECTION_WAS_SUCCESSFULL_VIEWABLE = Messages.getString("TestWordLingoMtAction.1"); //$NON-NLS-1$

  @Override
  public Class<?> getParameterClass() {
    return TestWordLingoMtParameter.class;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  private void openSimpleMessageDialog(ProgressActionData progressActionData) {
    displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO, MESSAGE_TITLE_VIEWABLE, CONNECTION_WAS_SUCCESSFULL_VIEWABLE);
  }

  /**
   * Nothing to validate: the parameter holds only an optional project id, which longProcess
   * checks.
   */
  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
  }

  @Override
  protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
    TestWordLingoMtParameter parameter = (TestWordLingoMtParameter) progressActionData.getActionParam();

    ProjectManagerService pm = getProjectManager();
    String mlProjectId = parameter.getMlProjectId();

    Locale sourceLanguage = null;
    Locale targetLanguage = null;
    // A given project id must name an existing project; this is checked before notifyStart.
    if (StringUtils.isNotEmpty(mlProjectId)) {
      MlProject mlProject = pm.getMlProject(mlProjectId);
      if (mlProject == null) {
        throw new ActionServiceException("MlProject " + mlProjectId + " does not exist.", false);
      }

      // Only the first BL project's language pair is tested.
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
    monitor.started(Messages.getString("TestWordLingoMtAction.2")); //$NON-NLS-1$

    // An empty MtConfigurationItem is passed, so the connection info rests on the locale pair
    // alone.
    ConnectionInfo info = new TmServiceDescriptionConverter()
        .createMtWordLingoConnectionInfo(sourceLanguage, targetLanguage, new MtConfigurationItem());

    ConnectorProvider cp = new ConnectorProvider(null);
    cp.addConnectorProvider(new MtTmConnectorProvider());

    List<ConnectionInfo> infoList = new ArrayList<ConnectionInfo>(1);
    infoList.add(info);
    // No setMtEnabled call is made, unlike the Microsoft test.
    try {
      TmRepositoriesProvider provider = new TmRepositoriesProvider(cp, infoList);
      provider.connect();
      provider.disconnect();
    } catch (TmException e) {
      // Logs the message and stack trace, then throws a viewable text without the cause attached.
      LOG.error(e.getMessage(), e);
      throw new ActionServiceException(Messages.getString("TestWordLingoMtAction.3"), true); //$NON-NLS-1$
    }

    // Reached only when connect and disconnect both return normally.
    monitor.finished();
    openSimpleMessageDialog(progressActionData);
  }

}
