/*
 * Tests a Microsoft machine translation connection from a key and region typed by the user.
 * checkParameter rejects an empty key or region. longProcess picks a locale pair, turns the region
 * text into a MicrosoftRegion, builds one connection info, then connects and at once disconnects
 * through a repository provider. A TmException becomes a viewable failure; otherwise an info
 * dialog reports success.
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
import org.brarimex.editor.tm.project.MicrosoftRegionUIPreferenceType;
import org.brarimex.editor.tm.project.MicrosoftRegionUIPreferenceTypeUtils;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.brarimex.tm3.mt.MtTmConnectorProvider;
import org.brarimex.tm3.mt.model.MicrosoftRegion;
import org.brarimex.tm3.mt.translationservice.TranslationServiceTmConnectionInfo;
import org.brarimex.tm3.mt.translationservice.TranslationServiceType;

public class TestMicrosoftMtAction extends AbstractWuiAction {

  /**
   * User-facing texts, resolved from the Messages bundle once when the class loads.
   */
  protected static final String CONNECTION_FAILED_VIEWABLE           = Messages.getString("TestMicrosoftMtAction.5"); //$NON-NLS-1$
  protected static final String CONNECTION_WAS_SUCCESSFULL_VIEWABLE  = Messages.getString("TestMicrosoftMtAction.1"); //$NON-NLS-1$
  protected static final String EMPTY_KEY_VIEWABLE                   = Messages.getString("TestMicrosoftMtAction.2"); //$NON-NLS-1$
  protected static final String EMPTY_REGION_VIEWABLE                = Messages.getString("TestMicrosoftMtAction.3"); //$NON-NLS-1$
  protected static final String MESSAGE_TITLE_VIEWABLE               = Messages.getString("TestMicrosoftMtAction.0"); //$NON-NLS-1$
  protected static final String TESTING_CONNECTION_VIEWABLE          = Messages.getString("TestMicrosoftMtAction.4"); //$NON-NLS-1$

  @Override
  public Class<?> getParameterClass() {
    return TestMicrosoftMtParameter.class;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  private void openSimpleMessageDialog(ProgressActionData progressActionData) {
    displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO, MESSAGE_TITLE_VIEWABLE, CONNECTION_WAS_SUCCESSFULL_VIEWABLE);
  }

  /**
   * Only checks that the key and region are neither null nor empty; the region text is not
   * interpreted until longProcess parses it.
   */
  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
    TestMicrosoftMtParameter param = (TestMicrosoftMtParameter) parameter;

    if (StringUtils.isEmpty(param.getApiKey())) {
      throw new ActionServiceException(EMPTY_KEY_VIEWABLE, true);
    }

    if (StringUtils.isEmpty(param.getMicrosoftRegion())) {
      throw new ActionServiceException(EMPTY_REGION_VIEWABLE, true);
    }
  }

  @Override
  protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
    TestMicrosoftMtParameter parameter = (TestMicrosoftMtParameter) progressActionData.getActionParam();
    ProjectManagerService pm = getProjectManager();

    String mlProjectId = parameter.getMlProjectId();

    Locale sourceLanguage = null;
    Locale targetLanguage = null;
    // A given project id must name an existing project. The lookup runs before notifyStart, so a
    // wrong id fails before any progress is reported.
    if (StringUtils.isNotEmpty(mlProjectId)) {
      MlProject mlProject = pm.getMlProject(mlProjectId);
      if (mlProject == null) {
        throw new ActionServiceException("MlProject " + mlProjectId + " does not exist", false);
      }
      // Only the first BL project's language pair is tested, even when the project holds several.
      BlProject blProject = mlProject.getBlProjects().get(0);
      sourceLanguage = blProject.getSourceLanguage();
      targetLanguage = blProject.getTargetLanguage();
    } else {
      // Without a project id, a fixed pair from English to Germany is used, so no project is
      // needed to run the test.
      sourceLanguage = Locale.ENGLISH;
      targetLanguage = Locale.GERMANY;
    }

    notifyStart(progressActionData);

    ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
    monitor.started(TESTING_CONNECTION_VIEWABLE);

    // Two steps: the raw string is parsed into the UI preference type, which is then converted to
    // the MicrosoftRegion the connection info takes.
    MicrosoftRegionUIPreferenceType microsoftRegionTypePreferencesOption =
        MicrosoftRegionUIPreferenceType.parse(parameter.getMicrosoftRegion());

    MicrosoftRegion microsoftRegion =
        MicrosoftRegionUIPreferenceTypeUtils.convertToConfigItemMicrosoftRegionType(microsoftRegionTypePreferencesOption);

    // The key goes in as the Azure key, next to the service type, the locale pair and the region.
    TranslationServiceTmConnectionInfo info = new TranslationServiceTmConnectionInfo(TranslationServiceType.MICROSOFT);
    info.setSource(sourceLanguage);
    info.setTarget(targetLanguage);
    info.setAzureKey(parameter.getApiKey());
    info.setMicrosoftRegion(microsoftRegion);

    // Built with null and with only the MT connector provider added.
    ConnectorProvider cp = new ConnectorProvider(null);
    cp.addConnectorProvider(new MtTmConnectorProvider());

    List<ConnectionInfo> infoList = new ArrayList<ConnectionInfo>(1);
    infoList.add(info);

    try {
      TmRepositoriesProvider provider = new TmRepositoriesProvider(cp, infoList);
      // MT is switched on before connect; the Systran and WordLingo tests make no such call.
      provider.setMtEnabled(true);
      // Disconnecting right after connecting means no text is translated; only opening the
      // connection is tested.
      provider.connect();
      provider.disconnect();
    } catch (TmException e) {
      throw new ActionServiceException(CONNECTION_FAILED_VIEWABLE, e, true);
    }

    // Reached only when both connect and disconnect return normally.
    monitor.finished();

    openSimpleMessageDialog(progressActionData);
  }

}
