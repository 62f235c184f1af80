/*
 * Creates a new local TM from a dialog's input and shows it in a TM grid. checkParameter first
 * rejects missing values. longProcess then prepares the path, has TmService create and open the
 * TM, and adds the resulting descriptor to the grid supplied by provideTmGrid. Finally it passes
 * the added entries to updateWuiElement and closes the dialog. The TmService is injected through
 * addTmService and removeTmService and kept behind synchronized accessors.
 */
package org.brarimex.editor.quicktools.tm;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmPathPreparator;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public abstract class AbstractCreateLocalTmAction extends AbstractWuiAction {

  /**
   * The *_VIEWABLE texts come from Messages and are thrown with the extra true argument. The plain
   * English texts are thrown without it.
   */
  public static final String CANT_CREATE_LOCAL_TM_VIEWABLE =
      Messages.getString("AbstractCreateLocalTmAction.2");
  public static final String DIALOG_ID_NOT_SPECIFIED =
      "dialogId must be specified";
  public static final String NON_SUPPORTABLE_QT_TAB =
      "currentQtTab parameter must be \"analysis\" or \"cleanup\"!";
  public static final String SOURCE_LOCALE_NOT_SPECIFIED =
      "sourceLocale must be specified.";
  public static final String TARGET_LOCALE_NOT_SPECIFIED =
      "targetLocale must be specified.";
  public static final String TM_NAME_NOT_SPECIFIED_VIEWABLE = Messages
      .getString("AbstractCreateLocalTmAction.0");
  public static final String TM_PATH_NOT_SPECIFIED_VIEWABLE = Messages
      .getString("AbstractCreateLocalTmAction.1");
  public static final String UNKNOWN_QUICK_TOOLS_TAB =
      "%s is unknown currentQuickToolsTab";
  private static final Log LOG = LogFactory
      .getLog(AbstractCreateLocalTmAction.class);

  /**
   * Set and read only through the synchronized setter and getter, so a service bound or unbound on
   * another thread is seen by later calls.
   */
  private TmService _tmService;

  public void addTmService(TmService service) {
    setTmService(service);
  }

  /**
   * The field is cleared only when the service being removed equals the one held, so removing some
   * other service leaves the current one in place. The argument must not be null.
   */
  public void removeTmService(TmService service) {
    if (service.equals(getTmService())) {
      setTmService(null);
    }
  }

  /**
   * Fixes the flags of the new TM (not read-only, selected, not primary), builds a local
   * descriptor and asks the service to create the TM. A TmServiceException from creation becomes
   * an ActionServiceException carrying the viewable message.
   */
  private TmConnectionDescriptor createDescriptor(String tmPath,
      AbstractCreateLocalTmParameter param) {
    String tmName = param.getTmName();
    // Both locale strings are guaranteed non-empty by checkParameter before this runs.
    Locale sourceLocale = Locale.makeLocale(param.getSourceLocale());
    Locale targetLocale = Locale.makeLocale(param.getTargetLocale());
    final boolean readOnly = false;
    final boolean selected = true;
    final boolean primary = false;
    LocalTmConnectionDescriptor localDescriptor =
        getTmService().createLocalTmDescriptor(tmPath, tmName, sourceLocale,
            targetLocale, readOnly, selected, primary);
    try {
      return getTmService().createLocalTm(localDescriptor);
    } catch (TmServiceException e) {
      throw new ActionServiceException(CANT_CREATE_LOCAL_TM_VIEWABLE, true);
    }
  }

  private synchronized TmService getTmService() {
    return _tmService;
  }

  /**
   * Looks up the dialog element in the WUI holder and closes the one with this id through
   * atomicCloseDialog.
   */
  private void removeDialog(String dialogId) {
    WuiDialog dialog =
        getWuiElementHolder().getElement(WuiDialog.class);
    atomicCloseDialog(dialog, dialogId);
  }

  private synchronized void setTmService(TmService tmService) {
    _tmService = tmService;
  }

  /**
   * Checks run in a fixed order and the first failure wins. For example, a request missing both
   * dialogId and tmName gets DIALOG_ID_NOT_SPECIFIED. Only the name and path failures use viewable
   * messages.
   */
  @Override
  protected void checkParameter(Object parameter)
      throws ActionServiceException {
    AbstractCreateLocalTmParameter param =
        (AbstractCreateLocalTmParameter) parameter;
    if (StringUtils.isEmpty(param.getDialogId())) {
      throw new ActionServiceException(DIALOG_ID_NOT_SPECIFIED);
    }
    if (StringUtils.isEmpty(param.getSourceLocale())) {
      throw new ActionServiceException(SOURCE_LOCALE_NOT_SPECIFIED);
    }
    if (StringUtils.isEmpty(param.getTargetLocale())) {
      throw new ActionServiceException(TARGET_LOCALE_NOT_SPECIFIED);
    }
    if (StringUtils.isEmpty(param.getTmName())) {
      throw new ActionServiceException(TM_NAME_NOT_SPECIFIED_VIEWABLE, true);
    }
    if (StringUtils.isEmpty(param.getTmPath())) {
      throw new ActionServiceException(TM_PATH_NOT_SPECIFIED_VIEWABLE, true);
    }
  }

  @Override
  protected void longProcess(ProgressActionData progressActionData)
      throws ActionServiceException {
    AbstractCreateLocalTmParameter param =
        (AbstractCreateLocalTmParameter) progressActionData.getActionParam();

    // The user's folder and TM name are combined here into the path used for creation. This call
    // sits outside the try, so the catch below does not apply to it.
    String tmPath =
        new LocalTmPathPreparator().checkAndPrepareNewLocalTmPath(
            param.getTmPath(), param.getTmName());
    try {
      TmConnectionDescriptor descriptor = createDescriptor(tmPath, param);
      TmGridExchanger tmGrid = provideTmGrid();

      // The new descriptor is wrapped as a one-element list. The map returned by the grid is what
      // updateWuiElement receives.
      Map<String, TmConnectionDescriptorHolder> addedTms =
          tmGrid.addTms(Arrays.asList(descriptor), null);

      updateWuiElement(addedTms);
      // The dialog is closed only after the grid and WUI updates succeed. If any earlier step
      // throws, the dialog stays open.
      removeDialog(param.getDialogId());
    } catch (TmServiceException e) {
      LOG.error(e, e);
      throw new ActionServiceException(CANT_CREATE_LOCAL_TM_VIEWABLE, e, true);
    }
  }

  /**
   * Supplies the grid that receives the created TM. Each concrete action decides which grid that
   * is.
   */
  protected abstract TmGridExchanger provideTmGrid();

  /**
   * Receives the map returned by addTms so the subclass can refresh its own WUI element.
   */
  protected abstract void updateWuiElement(
      Map<String, TmConnectionDescriptorHolder> addedTms);
}
