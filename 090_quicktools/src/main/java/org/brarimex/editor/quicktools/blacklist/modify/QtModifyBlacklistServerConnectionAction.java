/*
 * Applies the edits from the remote-blacklist modify dialog. checkParameter validates dialog id,
 * URL, name, target locale and blacklist id in that order; longProcess then reads the stored
 * descriptor by id and compares it with the submitted values. When anything changed,
 * provideDescriptor builds and opens a new HTTP descriptor through the BlacklistService, the
 * configuration item replaces the old one and is written back, the QtBlacklistElement gets the new
 * descriptor, and the dialog is closed; when nothing changed, a warning is logged and the dialog
 * is closed. The service is set and cleared through addBlacklistService and
 * removeBlacklistService.
 */
package org.brarimex.editor.quicktools.blacklist.modify;

import java.util.Arrays;
import java.util.Objects;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtModifyBlacklistServerConnectionAction extends AbstractWuiAction {
  private final static Logger LOG = LoggerFactory.getLogger(QtModifyBlacklistServerConnectionAction.class);

  /**
   * Format text with two arguments, filled with the submitted URL and then the name when the
   * configuration item refuses the update.
   */
  protected static final String ALREADY_ADDED_BLACKLIST_VIEWABLE = Messages
      .getString("QtModifyBlacklistServerConnectionAction.2");

  protected static final String BLACKLIST_ID = "blacklistId";

  protected static final String BLACKLIST_NAME_NOT_SPECIFIED_VIEWABLE = Messages
      .getString("QtModifyBlacklistServerConnectionAction.1");

  protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";

  protected static final String LOCATION = "location";

  protected static final String NAME = "name";

  protected static final String NOTHING_TO_UPDATE_IN_BLACKLIST = "Nothing to update in blacklistDescriptor.";

  protected static final String PARAM_BLACKLIST_ID_INVALID = "Parameter blacklistId is null or empty.";

  protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty.";

  protected static final String TARGET_LOCALE_DISPLAY = "targetLocaleDisplay";

  protected static final String TARGET_LOCALE_VALUE = "targetLocaleValue";

  protected static final String URL_NOT_SPECIFIED_VIEWABLE = Messages
      .getString("QtModifyBlacklistServerConnectionAction.0");

  /**
   * Set through addBlacklistService; read and written only through the synchronized accessors.
   */
  private BlacklistService _blacklistService;

  @Override
  public Class<?> getParameterClass() {
    return QtModifyBlacklistServerConnectionParameter.class;
  }

  /**
   * Looks up the WuiDialog element and closes the dialog with the given id through
   * atomicCloseDialog.
   */
  private void closeModifyDialog(String dialogId) {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    atomicCloseDialog(dialog, dialogId);
  }

  private synchronized BlacklistService getBlacklistService() {
    return _blacklistService;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  /**
   * A change of the name, the URL or the target locale is something to update.
   */
  private boolean isBlacklistUpdatable(QtModifyBlacklistServerConnectionParameter param,
      BlacklistConnectionDescriptor oldBlacklistDescriptor) {
    // Example: the same name and URL with the target locale changed from one valid code to another
    // makes the last equals false, so the result is true; all three equal gives false. The locale
    // string goes through Locale.makeLocale so it is compared as a Locale, not as text.
    return !(Objects.equals(param.getBlacklistName(), oldBlacklistDescriptor.getSymbolicName())
        && Objects.equals(param.getBlacklistUrl(), oldBlacklistDescriptor.getUrl())
        && Objects.equals(Locale.makeLocale(param.getBlacklistTargetLocale()),
            oldBlacklistDescriptor.getTargetLocale()));
  }

  /**
   * Expects the old descriptor to be an HttpBlacklistConnectionDescriptor because of the cast
   * below. Builds a writable (readOnly false), selected descriptor from the submitted name and
   * locale, then opens it with connecting enabled, so a failure here stops the action before any
   * configuration change.
   */
  private BlacklistConnectionDescriptor provideDescriptor(QtModifyBlacklistServerConnectionParameter parameter,
      BlacklistConnectionDescriptor oldBlacklistDescriptor, ProcessMonitor monitor) {

    String name = parameter.getBlacklistName();
    Locale targetLocale = Locale.makeLocale(parameter.getBlacklistTargetLocale());

    boolean readOnly = false;
    boolean selected = true;
    HttpBlacklistConnectionDescriptor oldHttpBlacklistDescriptor = (HttpBlacklistConnectionDescriptor) oldBlacklistDescriptor;
    boolean useObfuscatedUrl = oldHttpBlacklistDescriptor.isUseObfuscatedUrl();
    // When the old descriptor's URL flag is set, its stored URL is kept and the submitted URL
    // ignored; the flag itself is copied unchanged.
    String url = useObfuscatedUrl ? oldHttpBlacklistDescriptor.getUrl() : parameter.getBlacklistUrl();
    HttpBlacklistConnectionDescriptor createdDescriptor = getBlacklistService().createHttpBlacklistDescriptor(url, name,
        targetLocale, readOnly, selected, useObfuscatedUrl);

    try {
      boolean connectInd = true;
      return getBlacklistService().openDescriptor(createdDescriptor, connectInd,
          monitor);
    } catch (BlacklistServiceException e) {
      // BlacklistServiceException is rethrown as an ActionServiceException with its localized
      // message and the true flag, the form this class also uses for its Messages texts.
      throw new ActionServiceException(e.getLocalizedMessage(), e, true);
    }
  }

  private synchronized void setBlacklistService(BlacklistService service) {
    _blacklistService = service;
  }

  /**
   * Hands the element a one-element list with the new descriptor, then calls createState on the
   * element.
   */
  private void updateQtBlacklistWuiElement(BlacklistConnectionDescriptor blacklistDesc) {
    QtBlacklistElement qtBlacklistElement = getWuiElementHolder()
        .getElement(QtBlacklistElement.class);
    qtBlacklistElement.setUpdatedBlacklists(Arrays.asList(blacklistDesc));
    createState(qtBlacklistElement);
  }

  protected void addBlacklistService(BlacklistService service) {
    setBlacklistService(service);
  }

  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
    QtModifyBlacklistServerConnectionParameter param = (QtModifyBlacklistServerConnectionParameter) parameter;
    if (StringUtils.isEmpty(param.getDialogId())) {
      throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
    }
    if (StringUtils.isEmpty(param.getBlacklistUrl())) {
      throw new ActionServiceException(URL_NOT_SPECIFIED_VIEWABLE, true);
    }
    if (StringUtils.isEmpty(param.getBlacklistName())) {
      throw new ActionServiceException(BLACKLIST_NAME_NOT_SPECIFIED_VIEWABLE, true);
    }
    String blacklistTargetLocale = param.getBlacklistTargetLocale();
    if (!Locale.checkLocale(blacklistTargetLocale)) {
      throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, blacklistTargetLocale));
    }
    if (StringUtils.isEmpty(param.getBlacklistId())) {
      throw new ActionServiceException(PARAM_BLACKLIST_ID_INVALID);
    }
  }

  @Override
  protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
    QtModifyBlacklistServerConnectionParameter param = (QtModifyBlacklistServerConnectionParameter) progressActionData
        .getActionParam();
    // The monitor is created before notifyStart and passed to openDescriptor; monitor.finished is
    // reached only when no step throws.
    ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
    notifyStart(progressActionData);

    String blacklistId = param.getBlacklistId();

    UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
        .getCurrentApplicationConfigurationItemHolder();

    QtBlacklistConfigurationItem qtBlacklistItem = currentApplicationItemHolder
        .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

    BlacklistConnectionDescriptor oldBlacklistDescriptor = qtBlacklistItem
        .getBlacklistConnectionDescriptorById(blacklistId);

    if (isBlacklistUpdatable(param, oldBlacklistDescriptor)) {

      BlacklistConnectionDescriptor modifiedBlacklist = provideDescriptor(param, oldBlacklistDescriptor, monitor);

      // False from the update ends the action with the already-added message; the holder is not
      // written and the dialog stays open.
      if (!qtBlacklistItem.updateBlacklistConnectionDescriptor(blacklistId, modifiedBlacklist)) {
        throw new ActionServiceException(
            String.format(ALREADY_ADDED_BLACKLIST_VIEWABLE, param.getBlacklistUrl(), param.getBlacklistName()), true);
      }

      // Writes the changed configuration item back to the holder only after the in-memory
      // replacement succeeded.
      currentApplicationItemHolder.updateProjectConfigurationItem(qtBlacklistItem);

      updateQtBlacklistWuiElement(modifiedBlacklist);

      closeModifyDialog(param.getDialogId());
    } else {
      LOG.warn(NOTHING_TO_UPDATE_IN_BLACKLIST);
      closeModifyDialog(param.getDialogId());
    }
    monitor.finished();
  }

  /**
   * Clears the reference only when the given service is the one currently held, so removing
   * another instance leaves it in place.
   */
  protected void removeBlacklistService(BlacklistService service) {
    if (getBlacklistService().equals(service)) {
      setBlacklistService(null);
    }
  }
}
