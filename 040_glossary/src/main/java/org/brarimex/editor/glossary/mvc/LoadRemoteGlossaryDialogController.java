/*
 * Builds the model for the dialog that connects a remote glossary: blank defaults for a new
 * connection, or values pre-filled from an existing remote descriptor when the parameter's modify
 * flag is set. internalHandle validates the LoadRemoteGlossaryParameter and resolves the
 * MlProject. In modify mode it also finds the BlProject for the target locale, that project's
 * glossary configuration item and the descriptor with the given glossaryId, and it may connect to
 * the server to read its read-only flag. Both modes then add locale lists and dialog data and
 * return the map under the simpleWuiView view.
 */
package org.brarimex.editor.glossary.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.RemoteGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ServerInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadRemoteGlossaryDialogController extends AbstractLoadGlossaryDialogDataController {

  private static final Logger LOG = LoggerFactory.getLogger(LoadRemoteGlossaryDialogController.class);

  protected static final String GLOSSARY_ID_EMPTY = "glossaryId is empty";
  protected static final String INIT_DIALOG_IS_NULL = "Init dialog data must not be null.";
  protected static final String ML_PROJECT_NOT_SPECIFIED = "MlProjectId should be specified";
  /**
   * Initial readOnly value for a new connection, and the result of provideServerInfoReadOnly when
   * the server's flag cannot be obtained.
   */
  protected static final boolean READONLY_DEFAULT = false;
  protected static final boolean SELECTED_DEFAULT = true;
  protected static final String TARGET_LOCALE_NOT_SPECIFIED = "TargetLocale should be specified.";

  private GlossaryService _glossaryService;

  @Override
  public Class<?> getParameterClass() {
    return LoadRemoteGlossaryParameter.class;
  }

  /**
   * The ML project id and the init dialog data are required in both modes. The target locale and
   * glossary id are checked only when modifying, because only that path looks up an existing
   * descriptor. A missing value ends the request with a ControllerServiceException before any
   * project lookup.
   */
  private void checkParameters(LoadRemoteGlossaryParameter param) {
    final String mlProjectId = param.getMlProjectId();
    if (StringUtils.isEmpty(mlProjectId)) {
      throw new ControllerServiceException(ML_PROJECT_NOT_SPECIFIED);
    }

    final InitDialogData initDialogData = param.getInitDialogData();
    if (initDialogData == null) {
      throw new ControllerServiceException(INIT_DIALOG_IS_NULL);
    }

    if (param.isModify()) {
      final String targetLocale = param.getTargetLocale();
      if (StringUtils.isEmpty(targetLocale)) {
        throw new ControllerServiceException(TARGET_LOCALE_NOT_SPECIFIED);
      }

      final String glossaryId = param.getGlossaryId();
      if (StringUtils.isEmpty(glossaryId)) {
        throw new ControllerServiceException(GLOSSARY_ID_EMPTY);
      }
    }
  }

  private synchronized GlossaryService getGlossaryService() {
    return _glossaryService;
  }

  /**
   * The user's stored choice for creating a blacklist becomes the initial value of the
   * createBlacklist property.
   */
  private boolean isCreateBlacklistChecked(MlProject mlProject) {
    final UserSelectionsConfigurationItem userSelectionsItem = mlProject.getProjectConfigurationItem(UserSelectionsConfigurationItem.class);
    return userSelectionsItem.isCreateBlacklistFromGlossaryDialog();
  }

  @Override
  protected boolean isEligible(GlossaryConnectionDescriptor descriptor) {
    return false;
  }

  /**
   * Maps the descriptor's class to the type code sent to the dialog; for example, an Http
   * descriptor gives "http". The checks run in order, so the first match wins, and any other class
   * raises IllegalArgumentException.
   */
  private String prepareGlossaryType(GlossaryConnectionDescriptor glossaryConnectionDescriptor) {
    String glossaryType;

    if (glossaryConnectionDescriptor instanceof LocalGlossaryConnectionDescriptor) {
      glossaryType = "local";
    } else if (glossaryConnectionDescriptor instanceof GlGlossaryConnectionDescriptor) {
      glossaryType = "gl";
    } else if (glossaryConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
      glossaryType = "http";
    } else if (glossaryConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
      glossaryType = "wfa";
    } else {
      throw new IllegalArgumentException(String.format(
          "Unknown glossaryType for GlossaryConnectionDescriptor: %s", glossaryConnectionDescriptor.getClass().getName()));
    }
    return glossaryType;
  }

  /**
   * Only remote descriptors can be edited here. An unknown glossaryId and a descriptor that is not
   * a RemoteGlossaryConnectionDescriptor both fail the request.
   */
  private GlossaryConnectionDescriptor provideDescriptor(final String glossaryId,
      final GlossaryProjectConfigurationItem item) {
    GlossaryConnectionDescriptor descriptor = item.getGlossaryConnectionDescriptorById(glossaryId);

    if (descriptor == null) {
      throw new ControllerServiceException("GlossaryConnectionDescriptor is null.");
    }

    if (!(descriptor instanceof RemoteGlossaryConnectionDescriptor)) {
      throw new ControllerServiceException("Descriptor should be instance of RemoteGlossaryConnectionDescriptor.");
    }
    return descriptor;
  }

  /**
   * The target locale code selects which BlProject of the ML project holds the glossary settings,
   * and checkBlProject is called on it before it is used.
   */
  private GlossaryProjectConfigurationItem provideGlossaryProjectConfigurationItem(final MlProject mlProject,
      final String targetLocale) {
    BlProject blProject = mlProject.getBlProject(Locale.makeLocale(targetLocale));
    checkBlProject(blProject);

    GlossaryProjectConfigurationItem item = blProject.getProjectConfigurationItem(
        GlossaryProjectConfigurationItem.class);
    if (item == null) {
      throw new ControllerServiceException("GlossaryProjectConfigurationItem is null.");
    }

    return item;
  }

  /**
   * Returns the server's read-only flag, or READONLY_DEFAULT when it cannot be found. A connection
   * is only made when no connection info is cached for the glossary; cached info is used directly
   * for the lookup.
   */
  private boolean provideServerInfoReadOnly(String glossaryId, GlossaryProjectConfigurationItem item) {
    ConnectionInfo connectionInfo = item.getConnectionInfo(glossaryId);
    boolean disableReadOnly = READONLY_DEFAULT;

    // No connection info is cached, so this connects once through the glossary service and then
    // reads the info from the item again.
    if (connectionInfo == null) {
      ProcessMonitor monitor = null;

      GlossaryServiceResult<GlossaryRepositoryHolder> connectionResult =
        getGlossaryService().glossaryConnect(item, monitor);

      // Connection errors are only logged, joined one per line. The method then returns
      // READONLY_DEFAULT, so the dialog still opens.
      if (connectionResult.isErrorOccurred()) {
        List<String> errorMessages = new ArrayList<String>();
        connectionResult.getErrors().forEach(error -> errorMessages.add(error.getErrorMessage()));

        LOG.error(String.join("\n", errorMessages));
      } else {
        connectionInfo = item.getConnectionInfo(glossaryId);

        if (connectionInfo == null) {
          LOG.error("ConnectionInfo is null.");
        }
      }
    }
    if (connectionInfo != null) {
      ServerInfo serverInfo = item.getRepositoriesProvider().getServerInfo(connectionInfo);

      if (serverInfo == null) {
        LOG.error("ServerInfo is null.");
      } else {
        disableReadOnly = serverInfo.isReadOnly();
      }
    }
    return disableReadOnly;
  }

  private synchronized void setGlossaryService(GlossaryService glossaryService) {
    _glossaryService = glossaryService;
  }

  /**
   * validateCommandId is called with the expected command id before saveCommandId stores it from
   * the same map.
   */
  @Override
  protected void activate(Map<String, Object> map) {
    validateCommandId("loadConnectToRemoteGlossaryDialogData", map);
    saveCommandId(map);
  }

  protected void addGlossaryService(GlossaryService service) {
    setGlossaryService(service);
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    LoadRemoteGlossaryParameter param = (LoadRemoteGlossaryParameter) parameter;
    checkParameters(param);

    Map<String, Object> map = new HashMap<String, Object>();

    MlProject mlProject = provideMlProject(param.getMlProjectId(), provideProjectManager());

    if (param.isModify()) {
      GlossaryProjectConfigurationItem item = provideGlossaryProjectConfigurationItem(
          mlProject,
          param.getTargetLocale());
      String glossaryId = param.getGlossaryId();
      GlossaryConnectionDescriptor descriptor = provideDescriptor(glossaryId, item);

      // Http descriptors may hide the real URL; WFA descriptors carry the URL and API key in one string.
      boolean useObfuscatedUrl = false;

      if (descriptor instanceof HttpGlossaryConnectionDescriptor) {
        HttpGlossaryConnectionDescriptor httpDescriptor = (HttpGlossaryConnectionDescriptor) descriptor;
        useObfuscatedUrl = httpDescriptor.isUseObfuscatedUrl();
        map.put("obfuscatedConnection", useObfuscatedUrl);
      } else if (descriptor instanceof WfaGlossaryConnectionDescriptor) {
        String connectionString = descriptor.getUrl();
        map.put("wfaUrl", WfaGlossaryUrlHelper.extractUrl(connectionString));
        map.put("apiKey", WfaGlossaryUrlHelper.extractApiKey(connectionString));
      }

      // When the Http descriptor's flag is set, its descriptive location is sent instead of the
      // URL, with TRUE as createProperty's second argument. All other descriptors send their URL
      // with FALSE.
      if (useObfuscatedUrl) {
        map.put("url", createProperty(descriptor.getDescriptiveLocation(), Boolean.TRUE));
      } else {
        map.put("url", createProperty(descriptor.getUrl(), Boolean.FALSE));
      }

      map.put("glossaryType", createProperty(prepareGlossaryType(descriptor), Boolean.FALSE));
      map.put("glossaryName", createProperty(descriptor.getSymbolicName(), Boolean.FALSE));
      map.put("isSelected", createProperty(descriptor.isSelected(), Boolean.FALSE));

      final boolean serverInfoReadOnly = provideServerInfoReadOnly(glossaryId, item);

      // A read-only descriptor stays read-only; otherwise the server's flag decides. For example,
      // descriptor false and server true gives true, and descriptor true gives true whatever the
      // server reports. Only the server flag is passed as the second argument.
      final boolean readOnlyValue = descriptor.isReadOnly() ? descriptor.isReadOnly() : serverInfoReadOnly;
      map.put("readOnly", createProperty(readOnlyValue, serverInfoReadOnly));
      // The target locale code is also sent as blProjectId; it is the same code that selected the
      // BlProject above.
      map.put("blProjectId", createProperty(param.getTargetLocale(), Boolean.TRUE));
    } else {
      // New connection: only defaults are sent, with no url, glossaryType or glossaryName entries.
      map.put("wfaUrl", "https://anywherebeta.wordfast.com/");
      map.put("isSelected", createProperty(SELECTED_DEFAULT, Boolean.FALSE));
      map.put("readOnly", createProperty(READONLY_DEFAULT, Boolean.FALSE));
    }

    String targetLocaleCode = param.getTargetLocale();
    List<Locale> targetLocales;

    // An empty target locale is possible only when not modifying; the dialog is then offered every
    // target locale of the ML project, and otherwise a one-element list holding the given locale.
    if (StringUtils.isEmpty(targetLocaleCode)) {
      targetLocales = mlProject.getTargetLocales();
    } else {
      targetLocales = Arrays.asList(Locale.makeLocale(targetLocaleCode));
    }

    List<Object> sourceLocaleData = LocaleUtils.createLocaleList(new Locale[] { mlProject.getSourceLocale() });
    List<Object> targetLocaleData = LocaleUtils.createLocaleList(targetLocales);
    map.put("sourceLocale", createProperty(sourceLocaleData, Boolean.TRUE));
    // targetLocale and createBlacklist take the modify flag as their second argument, while
    // sourceLocale always takes TRUE.
    map.put("targetLocale", createProperty(targetLocaleData, param.isModify()));
    map.put("createBlacklist", createProperty(isCreateBlacklistChecked(mlProject), param.isModify()));
    map.put("additionalServerData", param.getAdditionalServerData());
    map.put("simpleWuiOpenDialogData", param.getInitDialogData());

    return new ModelAndView(map, "simpleWuiView");
  }

  /**
   * Clears the field only when the departing service equals the one bound, so removing an older
   * service does not drop a newer binding.
   */
  protected void removeGlossaryService(GlossaryService service) {
    if (service.equals(getGlossaryService())) {
      setGlossaryService(null);
    }
  }
}
