/*
 * Changes an existing remote glossary connection (HTTP, GL or WFA descriptor) stored in a BL
 * project. longProcess asks the restrictions service whether remote glossaries may be used and
 * shows its message if not. Otherwise proceedModify validates the request, resolves the ML project
 * and matching BL project, and derives the new URL and descriptive URL from the old descriptor and
 * the parameter. A descriptor of the old descriptor's type is built and opened, reconnecting only
 * when the service says so. processModify then validates it, stores it, finishes the monitor,
 * closes the dialog and refreshes the grid and editor.
 */
package org.brarimex.editor.glossary.actions;

import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.glossary.validation.GlossaryValidator;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.commonlayer.util.ConnectionStringHelper;

public class ModifyRemoteGlossaryAction extends AbstractAddOrModifyGlossaryAction {
  // Messages
  public static final String GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE = Messages
    .getString("ModifyRemoteGlossaryAction.4"); //$NON-NLS-1$

  private static final String INVALID_URL_VIEWABLE = Messages.getString("ModifyRemoteGlossaryAction.3"); //$NON-NLS-1$
  // Constants
  private static final String PWD = "pwd"; //$NON-NLS-1$
  private static final String USR = "usr"; //$NON-NLS-1$
  // Validation Messages
  protected static final String GLOSSARY_ID_NOT_SPECIFIED = "GlossaryId must be specified."; //$NON-NLS-1$
  protected static final String GLOSSARY_NAME_EMPTY_VIEWABLE = Messages.getString("ModifyRemoteGlossaryAction.0"); //$NON-NLS-1$
  protected static final String GLOSSARY_TYPE_UNKNOWN = "Unknown remote glossary type"; //$NON-NLS-1$
  protected static final String GLOSSARY_URL_EMPTY_VIEWABLE = Messages.getString("ModifyRemoteGlossaryAction.2"); //$NON-NLS-1$
  protected static final String TARGET_CODE_EMPTY_VIEWALE = Messages.getString("ModifyRemoteGlossaryAction.1"); //$NON-NLS-1$
  /*
   * Fields
   */
  private final GlossaryValidator _glossaryValidator;

  /*
   * Constructors
   */
  public ModifyRemoteGlossaryAction() {
    // Passes null, so the protected constructor creates a default GlossaryValidator.
    this(null);
  }

  /**
   * Allows a different validator to be supplied; null falls back to a new GlossaryValidator, so
   * _glossaryValidator is never null.
   */
  protected ModifyRemoteGlossaryAction(GlossaryValidator glossaryValidator) {
    _glossaryValidator = glossaryValidator != null ? glossaryValidator : new GlossaryValidator();
  }

  /*
   * Public Methods
   */
  @Override
  public Class<?> getParameterClass() {
    return ModifyRemoteGlossaryActionParameter.class;
  }

  /*
   * Private Methods
   */
  private BlProject getBlProject(Locale blprojectId, MlProject mlProject) {
    // We are looking for matching Business Project
    Locale suggestedProjectLocale = new ProjectLocalesChecker().findMatchingLocaleInSupportedLocales(
      mlProject.getTargetLocales(), blprojectId);
    // The requested locale is first matched against the ML project's target locales by
    // ProjectLocalesChecker, and the matched locale selects the BL project, which is passed to
    // checkBlProject before it is returned.
    BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);
    checkBlProject(currentBlProject);
    return currentBlProject;
  }

  private GlossaryProjectConfigurationItem getGlossaryProjectConfigurationItem(BlProject currentBlProject) {
    GlossaryProjectConfigurationItem glossaryConfigurationItem = currentBlProject
      .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
    // A BL project without a glossary configuration item ends the action; note the flag is false
    // here, while the other messages in this class pass true.
    if (glossaryConfigurationItem == null) {
      throw new ActionServiceException("GlossaryConfiguration item is null", false); //$NON-NLS-1$
    }
    return glossaryConfigurationItem;
  }

  private String prepareDescriptiveUrl(ModifyRemoteGlossaryActionParameter param,
    GlossaryConnectionDescriptor oldConnectionDescriptor, boolean obfuscatedConnection) {
    String url;
    if (obfuscatedConnection) {
      // if a modifying glossary already has obfuscated
      // credentials, we should not modify its URL
      // (and its DescriptiveLocation)
      url = oldConnectionDescriptor.getDescriptiveLocation();
    } else {
      url = param.getUrl();
    }
    return url;
  }

  private String prepareHttpUrl(ModifyRemoteGlossaryActionParameter param,
    GlossaryConnectionDescriptor oldConnectionDescriptor, boolean obfuscatedConnection) {
    String url;
    if (obfuscatedConnection) {
      // if a modifying glossary already has obfuscated
      // credentials and no new ones are given, we should not modify its URL
      final String username = param.getRemoteUsername();
      final String password = param.getRemotePassword();
      if (username == null && password == null) {
        url = oldConnectionDescriptor.getUrl();
      } else {
        // replace old credentials with new ones
        String oldUrl = oldConnectionDescriptor.getUrl();
        url = replaceUsernamePassword(oldUrl, username, password);
      }
    } else {
      // In case when saved glossary isn't obfuscated a new URL might (or
      // might not) be defined
      url = param.getUrl();
    }
    return url;
  }

  private void proceedModify(ProgressActionData data, ModifyRemoteGlossaryActionParameter param) {
    try {
      // Both checks run before createDefaultProcessMonitor and notifyStart, so a request they
      // reject throws before anything is reported as started.
      checkMlProject(param);

      // Resolves the BL project and old descriptor once for validation; they are resolved again
      // below by the same rules.
      validateConnectionDescriptor(param);

      String mlProjectId = param.getMlProjectId();

      ProcessMonitor monitor = createDefaultProcessMonitor(data);

      notifyStart(data);

      Locale blProjectId;

      // The "gl" connection type picks the BL project by BL project id, every other type by target
      // locale, matching validateConnectionDescriptor.
      if ("gl".equals(param.getConnectionType())) { //$NON-NLS-1$
        blProjectId = Locale.makeLocale(param.getBlProjectId());
      } else {
        blProjectId = Locale.makeLocale(param.getTargetLocale());
      }

      MlProject mlProject = provideProjectManager().getMlProject(mlProjectId);

      BlProject currentBlProject = getBlProject(blProjectId, mlProject);

      GlossaryProjectConfigurationItem glossaryConfigurationItem = getGlossaryProjectConfigurationItem(currentBlProject);

      String name = param.getGlossaryName();

      String glossaryId = param.getGlossaryId();
      GlossaryConnectionDescriptor oldConnectionDescriptor = glossaryConfigurationItem
        .getGlossaryConnectionDescriptorById(glossaryId);

      // Starting preparation of modified glossary URL
      // These field may or may not contain obfuscated URL
      String url;

      // It does contain real descriptive URL, and cannot be obfuscated
      String descriptiveUrl;

      // Stays false for GL and WFA descriptors, so prepareDescriptiveUrl uses the parameter's URL
      // for them.
      boolean isObfuscatedConnection = false;

      final String apiKey = param.getApiKey();
      // Three URL sources: an HTTP descriptor goes through prepareHttpUrl; otherwise a non-empty
      // API key is combined with the parameter's URL by WfaGlossaryUrlHelper; otherwise the
      // parameter's URL is stored unchanged. The API key branch applies to any non-HTTP descriptor
      // with a key, not only WFA.
      if (oldConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
        HttpGlossaryConnectionDescriptor oldHttpConnectionDescriptor = ((HttpGlossaryConnectionDescriptor) oldConnectionDescriptor);
        isObfuscatedConnection = oldHttpConnectionDescriptor.isUseObfuscatedUrl();
        url = prepareHttpUrl(param, oldConnectionDescriptor, isObfuscatedConnection);
      } else if (StringUtils.isNotEmpty(apiKey)) {
        // If an API key is set, add it to the URL
        url = WfaGlossaryUrlHelper.createConnectionString(param.getUrl(), param.getApiKey());
      } else {
        // Otherwise just save a URL from UI as-is
        url = param.getUrl();
      }

      descriptiveUrl = prepareDescriptiveUrl(param, oldConnectionDescriptor, isObfuscatedConnection);

      GlossaryConnectionDescriptor descriptor;
      // The new descriptor keeps the old descriptor's type and its source and target locales. Only
      // the URL, name, read-only and selected values (plus the flag for HTTP) come from the
      // request, and any other descriptor type ends in GLOSSARY_TYPE_UNKNOWN.
      if (oldConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
        descriptor = getGlossaryService().createHttpGlossaryDescriptor(url, name,
          oldConnectionDescriptor.getSourceLocale(), oldConnectionDescriptor.getTargetLocale(), param.isReadOnly(),
          param.isSelected(), isObfuscatedConnection);
      } else if (oldConnectionDescriptor instanceof GlGlossaryConnectionDescriptor) {
        descriptor = getGlossaryService().createGlGlossaryDescriptor(url, name,
          oldConnectionDescriptor.getSourceLocale(), oldConnectionDescriptor.getTargetLocale(), param.isReadOnly(),
          param.isSelected());
      } else if (oldConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
        descriptor = getGlossaryService().createWfaGlossaryDescriptor(url, name,
          oldConnectionDescriptor.getSourceLocale(), oldConnectionDescriptor.getTargetLocale(), param.isReadOnly(),
          param.isSelected());
      } else {
        throw new GlossaryServiceException(GLOSSARY_TYPE_UNKNOWN);
      }

      // Comparing new against old lets openDescriptor skip the reconnect when the service reports
      // none is needed.
      boolean glossaryReconnectNeeded = getGlossaryService().isGlossaryReconnectNeeded(descriptor,
        oldConnectionDescriptor);

      GlossaryConnectionDescriptor newDescriptor = getGlossaryService().openDescriptor(descriptor,
        glossaryReconnectNeeded, monitor);

      processModify(param, monitor, mlProject, currentBlProject, glossaryConfigurationItem, url, descriptiveUrl,
        newDescriptor);

    } catch (GlossaryServiceException e) {
      // Glossary service failures are rethrown as ActionServiceException carrying the service
      // message, with the flag set to true.
      throw new ActionServiceException(e.getMessage(), e, true);
    }
  }

  /**
   * Runs after the new descriptor is opened. The validator check and the locale check both come
   * before updateGlossary and updateProjectConfigurationItem, so the configuration is written only
   * after both return.
   */
  private void processModify(ModifyRemoteGlossaryActionParameter param, ProcessMonitor monitor, MlProject mlProject,
    BlProject currentBlProject, GlossaryProjectConfigurationItem glossaryConfigurationItem, String url,
    String descriptiveUrl, GlossaryConnectionDescriptor newDescriptor) {

    final String glossaryId = param.getGlossaryId();

    _glossaryValidator.checkAddingGlossary(glossaryConfigurationItem, url, descriptiveUrl,
      newDescriptor.getSymbolicName(), glossaryId);

    // At this step we don't modify grid (glossary perspective) yet
    checkLocalesMatch(mlProject.getSourceLocale(), mlProject.getTargetLocales(), newDescriptor.getSourceLocale(),
      newDescriptor.getTargetLocale());

    // The glossary is updated inside the configuration item first, and the item is then handed
    // back to the BL project.
    getGlossaryService().updateGlossary(glossaryConfigurationItem, glossaryId, newDescriptor);

    currentBlProject.updateProjectConfigurationItem(glossaryConfigurationItem);

    // Notify about successfully accomplished task
    monitor.finished();
    // UI work comes only after monitor.finished: the modify dialog is closed, the project grid is
    // flagged for a glossary refresh, and the editor is refreshed.
    wuiProcessing(param);
  }

  /**
   * Flags the project grid for a glossary refresh and records its state through createState.
   */
  private void refreshProjectGlossaryPerspective() {
    ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);

    projectGrid.setProjectGlossaryRefreshNeeded(true);

    createState(projectGrid);
  }

  /**
   * Closes the dialog whose id came with the request, through atomicCloseDialog.
   */
  private void removeModifyDialog(ModifyRemoteGlossaryActionParameter parameter) {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    String dialogId = parameter.getDialogId();
    atomicCloseDialog(dialog, dialogId);
  }

  /**
   * If username is not null, then it should replace username in oldUrl. If
   * password is not null, then it should replace password in oldUrl. If
   * username is null, then username in old URL should remain the same, likewise
   * for password.
   * 
   * @param oldUrl
   *          Old URL that may contain username and/or password.
   * @param username
   *          New username for old URL.
   * @param password
   *          New password for old URL.
   * @return the URL with the given credentials replaced
   */
  private String replaceUsernamePassword(String oldUrl, String username, String password) {
    StringBuilder newUrl = new StringBuilder();

    try {
      // The stored URL is passed through ConnectionStringHelper first; a parse failure becomes an
      // ActionServiceException with INVALID_URL_VIEWABLE.
      oldUrl = new ConnectionStringHelper().fixLegacyGlossaryConnectionString(oldUrl);
    } catch (TmURIParseException e) {
      throw new ActionServiceException(INVALID_URL_VIEWABLE, e, true);
    }

    // The URL is rebuilt part by part. Example: if the fixed string is "usr=a&pwd=b&x=1", username
    // "c" and a null password give "usr=c&pwd=b&x=1". Only parts that start exactly with "usr=" or
    // "pwd=" change, and a missing key is never added.
    String[] urlParts = oldUrl.split("&"); //$NON-NLS-1$

    for (int i = 0; i < urlParts.length; i++) {
      String urlPart = urlParts[i];

      if (urlPart.startsWith(USR + '=')) {
        if (username == null) {
          newUrl.append(urlPart);
        } else {
          // Keeps the "usr=" prefix (key length plus one for '=') and appends the new username as
          // given; an empty username is not null, so it yields just "usr=".
          newUrl.append(urlPart.substring(0, USR.length() + 1));
          newUrl.append(username);
        }
      } else if (urlPart.startsWith(PWD + '=')) {
        if (password == null) {
          newUrl.append(urlPart);
        } else {
          newUrl.append(urlPart.substring(0, PWD.length() + 1));
          newUrl.append(password);
        }
      } else {
        newUrl.append(urlPart);
      }

      // The '&' goes only between parts, so none is added at the end; String.split also drops
      // trailing empty strings, so a trailing '&' in the old URL is lost.
      if (i < urlParts.length - 1) {
        newUrl.append('&');
      }
    }

    return newUrl.toString();
  }

  /**
   * Checks the request by the old descriptor's type: the descriptor must pass isRemote, a GL
   * descriptor needs a non-empty URL, and a WFA descriptor needs a non-empty API key. HTTP
   * descriptors get no extra check here.
   */
  private void validateConnectionDescriptor(ModifyRemoteGlossaryActionParameter param) {
    Locale blProjectId;

    if ("gl".equals(param.getConnectionType())) { //$NON-NLS-1$
      blProjectId = Locale.makeLocale(param.getBlProjectId());
    } else {
      blProjectId = Locale.makeLocale(param.getTargetLocale());
    }

    MlProject mlProject = provideProjectManager().getMlProject(param.getMlProjectId());

    BlProject currentBlProject = getBlProject(blProjectId, mlProject);

    GlossaryProjectConfigurationItem glossaryConfigurationItem = getGlossaryProjectConfigurationItem(currentBlProject);

    GlossaryConnectionDescriptor oldConnectionDescriptor = glossaryConfigurationItem
      .getGlossaryConnectionDescriptorById(param.getGlossaryId());

    if (!_glossaryValidator.isRemote(oldConnectionDescriptor)) {
      throw new ActionServiceException(GLOSSARY_TYPE_UNKNOWN);
    }

    if (oldConnectionDescriptor instanceof GlGlossaryConnectionDescriptor
      && StringUtils.isEmpty(param.getUrl())) {
      throw new ActionServiceException(GLOSSARY_URL_EMPTY_VIEWABLE, true);
    }

    else if (oldConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor
      && StringUtils.isEmpty(param.getApiKey())) {
      throw new ActionServiceException(GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE, true);
    }
  }

  private void wuiProcessing(ModifyRemoteGlossaryActionParameter param) {
    removeModifyDialog(param);
    refreshProjectGlossaryPerspective();
    refreshEditor();
  }

  /*
   * Protected Methods
   */
  @Override
  protected void activate(Map<String, Object> map) {
    // Validates the map against the "modifyRemoteGlossary" command id before saving it.
    validateCommandId("modifyRemoteGlossary", map); //$NON-NLS-1$
    saveCommandId(map);
  }

  @Override
  protected void checkParameter(Object parameter) {
    // Checks that need no project lookup: the glossary id first, then a BL project id for "gl" or
    // a target locale otherwise, then the name. Both missing-target cases share
    // TARGET_CODE_EMPTY_VIEWALE.
    ModifyRemoteGlossaryActionParameter param = (ModifyRemoteGlossaryActionParameter) parameter;
    if (StringUtils.isEmpty(param.getGlossaryId())) {
      throw new ActionServiceException(GLOSSARY_ID_NOT_SPECIFIED);
    }
    if ("gl".equals(param.getConnectionType())) { //$NON-NLS-1$
      if (StringUtils.isEmpty(param.getBlProjectId())) {
        throw new ActionServiceException(TARGET_CODE_EMPTY_VIEWALE, true);
      }
    } else if (StringUtils.isEmpty(param.getTargetLocale())) {
      throw new ActionServiceException(TARGET_CODE_EMPTY_VIEWALE, true);
    }

    if (StringUtils.isEmpty(param.getGlossaryName())) {
      throw new ActionServiceException(GLOSSARY_NAME_EMPTY_VIEWABLE, true);
    }
  }

  @Override
  protected void longProcess(ProgressActionData data) {
    ModifyRemoteGlossaryActionParameter param = (ModifyRemoteGlossaryActionParameter) data.getActionParam();

    ObjectHolder<String> restrictionErrorMessage = new ObjectHolder<>();
    // The restrictions service fills restrictionErrorMessage when it refuses, and that message is
    // then shown in an error dialog instead of modifying anything.
    boolean actionAllowed = getGlossaryRestrictionsService().canWorkWithRemoteGlossary(restrictionErrorMessage);

    if (actionAllowed) {
      proceedModify(data, param);
    } else {
      displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
        restrictionErrorMessage.getObject());
    }
  }
}
