/*
 * Modifies a local TM connection during project creation as a progress action: the TM keeps its
 * URL, locales and selection but gets a new name, read-only flag and priority. checkParameter
 * validates the request first. longProcess then loads the old descriptor and requires it to be
 * local. It also rejects a name that another already-added TM with the same target locale uses.
 * Next it opens a replacement descriptor through TmService and stores it in the registry, then
 * closes the modify dialog and pushes the changed TM into the project-creation dialog. Both
 * services are bound and unbound through add/remove hooks, with synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.project.desktop.creation.tm.TmPriority;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmPriorityProvider;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcModifyLocalTmAction extends AbstractWuiAction {

  /**
   * The _VIEWABLE texts come from the message bundle when the class is loaded.
   * TM_NAME_ALREADY_ADDED_VIEWABLE is a format that takes the TM name.
   */
  private static final String MODIFYING_TM_MONITOR_VIEWABLE = Messages.getString("PcModifyLocalTmAction.0"); //$NON-NLS-1$

  protected static final String ALREADY_ADDED_TM_IDS_NULL = "Parameter alreadyAddedTmIds is null.";

  protected static final String CANT_LOAD_TM_VIEWABLE = Messages.getString("PcModifyLocalTmAction.2"); //$NON-NLS-1$

  protected static final String DIALOG_ID_INVALID = "Parameter dialogId is null or empty.";

  protected static final String PRIORITY_INVALID = "Parameter priority is null or empty.";

  protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";

  protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";

  protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";

  protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

  protected static final String TM_ID_INVALID = "Parameter tmId is null or empty.";

  protected static final String TM_NAME_ALREADY_ADDED_VIEWABLE = Messages.getString("PcModifyLocalTmAction.1"); //$NON-NLS-1$

  protected static final String TM_NAME_INVALID = "Parameter tmName is null or empty.";

  protected static final String TM_TYPE_NOT_LOCAL = "tmDescriptor is not Local type!";

  private PcRegistryService _pcRegistryService;

  private TmService _tmService;

  @Override
  public Class<?> getParameterClass() {
    return PcModifyLocalTmParameter.class;
  }

  /**
   * Returns null for a local descriptor and an error text otherwise, which longProcess turns into
   * an ActionServiceException.
   */
  private String checkTmType(TmConnectionDescriptor tmDesc) {
    String errorMessage = null;

    if (!(tmDesc instanceof LocalTmConnectionDescriptor)) {
      errorMessage = TM_TYPE_NOT_LOCAL;
    }

    return errorMessage;
  }

  /**
   * Closes the modify dialog whose id came in the request parameter.
   */
  private void closeModifyLocalTmDialog(String dialogId) {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    atomicCloseDialog(dialog, dialogId);
  }

  /**
   * The URL, both locales and the selected flag are copied from the old descriptor. Only the name,
   * the read-only flag and the priority come from the request, and the priority string is
   * converted into the boolean primary flag.
   */
  private TmConnectionDescriptor createTmConnectionDescriptor(PcModifyLocalTmParameter param,
      TmConnectionDescriptor oldDescriptor, ProcessMonitor monitor,
      TmOptionsConfigurationItem tmOptionsItem) throws TmServiceException {
    String url = oldDescriptor.getUrl();
    String tmName = param.getTmName();
    Locale sourceLocale = oldDescriptor.getSourceLocale();
    Locale targetLocale = oldDescriptor.getTargetLocale();
    boolean readOnly = param.isReadOnly();
    boolean selected = oldDescriptor.isSelected();
    boolean primary = TmPriorityProvider.convertToBooleanValue(param.getPriority());

    LocalTmConnectionDescriptor localDescriptor = getTmService()
        .createLocalTmDescriptor(url, tmName, sourceLocale, targetLocale, readOnly,
            selected, primary);

    boolean connectInd = true;

    TmConnectionDescriptor descriptor = getTmService()
        .openDescriptor(localDescriptor, connectInd, monitor, tmOptionsItem);

    // The abort flag is checked after the open, so a cancelled run throws
    // ProcessCancelledException instead of returning a descriptor that would be written into the
    // registry.
    if (monitor.isAborted()) {
      throw new ProcessCancelledException();
    }

    return descriptor;
  }

  private synchronized PcRegistryService getPcRegistryService() {
    return _pcRegistryService;
  }

  private synchronized TmService getTmService() {
    return _tmService;
  }

  /**
   * Skips the TM being edited and looks up every other id in the registry. The edit is refused
   * when another TM has the same target locale as the old descriptor and the requested name. For
   * example, renaming an en→de TM to "Main" fails if another de-target TM is named "Main", but
   * succeeds if that TM targets fr. Source locales are not compared, and an empty id list always
   * allows the edit.
   */
  private boolean isAppropriateToEditTm(String id, String name, List<String> tmIds,
      TmConnectionDescriptor oldDesc) {

    boolean canEditTm = true;
    for (String tmId : tmIds) {
      if (id.equals(tmId)) {
        continue;
      }

      TmConnectionDescriptor desc = getPcRegistryService().getTmDescriptor(tmId);

      if (oldDesc.getTargetLocale()
          .equals(desc.getTargetLocale()) && (name.equals(desc.getSymbolicName()))) {
        canEditTm = false;
        break;
      }
    }

    return canEditTm;
  }

  private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
    _pcRegistryService = pcRegistryService;
  }

  private synchronized void setTmService(TmService tmService) {
    _tmService = tmService;
  }

  /**
   * The TM counts as valid when its source matches the project source and its target is among the
   * project targets. If valid, it is keyed by the project's source and the matching project
   * target; otherwise by the TM's own locale pair. The single entry is built into an update map
   * for the project-creation dialog, whose id comes from the init-dialog data collector, and the
   * dialog state is then recorded.
   */
  private void updatePcDialog(String sourceLocaleCode, List<String> targetLocaleCodes, String tmId,
      TmConnectionDescriptor tmDesc) {
    Locale sourceLocale = Locale.makeLocale(sourceLocaleCode);
    List<Locale> targetLocales = new ArrayList<>();
    targetLocaleCodes.forEach(localeCode -> targetLocales.add(Locale.makeLocale(localeCode)));

    ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
    boolean isValid = projectLocalesChecker.singlePairLocalesMatchCheck(sourceLocale,
        tmDesc.getSourceLocale())
        && projectLocalesChecker.isLocaleContaintedInSupportedLocales(targetLocales,
            tmDesc.getTargetLocale());

    Locale appropriateSourceLocale = tmDesc.getSourceLocale();
    Locale appropriateTargetLocale = tmDesc.getTargetLocale();
    if (isValid) {
      appropriateSourceLocale = sourceLocale;
      appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
          targetLocales, tmDesc.getTargetLocale());
    }
    AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<>(
        appropriateSourceLocale, appropriateTargetLocale);

    TmDialogData tmData = new TmDialogData(tmId, tmDesc, isValid);

    // prepare update data
    Map<AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> tm = Collections
        .singletonMap(localePairDirection, Collections.singletonList(tmData));

    PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setTms(tm);
    Map<String, Object> updateDialogMap = pcDialogBuilder.build();

    InitDialogData initDialogData = getInitDialogDataCollector()
        .getInitDialogData(FrequentDialog.PROJECT_CREATION);

    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);
    createState(dialog);
  }

  protected void addPcRegistryService(PcRegistryService service) {
    setPcRegistryService(service);
  }

  protected void addTmService(TmService service) {
    setTmService(service);
  }

  /**
   * Checks run in order and the first failure throws. alreadyAddedTmIds may be empty but not null,
   * whereas the target locales must be non-empty and each must be valid. The locale messages
   * include the rejected code.
   */
  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
    PcModifyLocalTmParameter param = (PcModifyLocalTmParameter) parameter;
    if (StringUtils.isEmpty(param.getDialogId())) {
      throw new ActionServiceException(DIALOG_ID_INVALID);
    }

    if (param.getAlreadyAddedTmIds() == null) {
      throw new ActionServiceException(ALREADY_ADDED_TM_IDS_NULL);
    }

    if (StringUtils.isEmpty(param.getTmId())) {
      throw new ActionServiceException(TM_ID_INVALID);
    }

    if (StringUtils.isEmpty(param.getTmName())) {
      throw new ActionServiceException(TM_NAME_INVALID);
    }

    if (!TmPriority.isValid(param.getPriority())) {
      throw new ActionServiceException(PRIORITY_INVALID);
    }

    String sourceLocaleCode = param.getProjectSourceLocale();
    if (sourceLocaleCode == null) {
      throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL);
    }

    if (!Locale.checkLocale(sourceLocaleCode)) {
      String message = String.format(PROJECT_SOURCE_LOCALE_INVALID, sourceLocaleCode);
      throw new ActionServiceException(message);
    }

    if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
      throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
    }

    for (String locale : param.getProjectTargetLocales()) {
      if (!Locale.checkLocale(locale)) {
        String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
        throw new ActionServiceException(message);
      }
    }
  }

  @Override
  protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
    PcModifyLocalTmParameter param = (PcModifyLocalTmParameter) progressActionData.getActionParam();

    // The monitor is created and the start announced before any lookup, so progress and the
    // opening message show while the TM is being opened.
    ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
    notifyStart(progressActionData);

    monitor.message(MODIFYING_TM_MONITOR_VIEWABLE);

    String id = param.getTmId();
    String name = param.getTmName();
    List<String> alreadyAddedTms = param.getAlreadyAddedTmIds();

    TmConnectionDescriptor oldDescriptor = getPcRegistryService().getTmDescriptor(id);

    String errorMessage = checkTmType(oldDescriptor);
    if (errorMessage != null) {
      throw new ActionServiceException(errorMessage);
    }

    boolean canEditTm = isAppropriateToEditTm(id, name, alreadyAddedTms, oldDescriptor);
    if (!canEditTm) {
      String message = String.format(TM_NAME_ALREADY_ADDED_VIEWABLE, name);
      throw new ActionServiceException(message, true);
    }

    TmConnectionDescriptor modifiedTm = null;
    // The TM options come from the project manager's default configuration items and are passed to
    // openDescriptor.
    try {
      TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext()
          .getProjectManager()
          .getDefaultConfigurationItemHolder()
          .getProjectConfigurationItem(TmOptionsConfigurationItem.class);

      modifiedTm = createTmConnectionDescriptor(param, oldDescriptor, monitor, tmOptionsItem);
    } catch (TmServiceException e) {
      // A TmServiceException marked viewable shows its own message; any other shows the generic
      // cannot-load text, with the cause kept.
      throw new ActionServiceException(e.isViewable() ? e.getMessage() : CANT_LOAD_TM_VIEWABLE, e,
          true);
    }

    // The registry is changed only after the new descriptor opened without failure or cancel, so
    // an exception above leaves the old TM in place. Closing the modify dialog, updating the
    // project-creation dialog and finishing the monitor then follow in that order.
    getPcRegistryService().modifyTm(id, modifiedTm);

    closeModifyLocalTmDialog(param.getDialogId());

    updatePcDialog(param.getProjectSourceLocale(), param.getProjectTargetLocales(), id,
        modifiedTm);

    monitor.finished();
  }

  /**
   * Each remove hook clears its service only when it equals the one currently held, so an outdated
   * unbind does not drop a newer binding.
   */
  protected void removePcRegistryService(PcRegistryService service) {
    if (service.equals(getPcRegistryService())) {
      setPcRegistryService(null);
    }
  }

  protected void removeTmService(TmService service) {
    if (service.equals(getTmService())) {
      setTmService(null);
    }
  }

}
