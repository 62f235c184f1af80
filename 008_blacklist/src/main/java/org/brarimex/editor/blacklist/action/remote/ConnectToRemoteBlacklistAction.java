/*
 * Connects a remote HTTP blacklist to the BL project whose locale matches the one the server
 * reports. longProcess first asks the restrictions service whether remote blacklists may be used,
 * and shows its message as an error dialog when they may not. Otherwise proceedConnect builds an
 * HTTP descriptor from the dialog parameter, opens it, finds the BL project, and adds the
 * descriptor to that project's blacklist item. It also adds a replicated descriptor to the
 * quick-tools item, then closes the dialog and flags the project grid for refresh. Validation and
 * service failures become viewable ActionServiceExceptions.
 */
package org.brarimex.editor.blacklist.action.remote;

import java.util.Arrays;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.action.AbstractAddOrModifyBlacklistAction;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.validation.BlacklistValidator;
import org.brarimex.editor.blacklist.validation.BlacklistValidatorException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectToRemoteBlacklistAction extends AbstractAddOrModifyBlacklistAction {

    private static final Logger LOG = LoggerFactory.getLogger(ConnectToRemoteBlacklistAction.class);

    /**
     * Viewable messages that checkParameter throws for an empty target locale and an empty URL.
     */
    protected static final String TARGET_LOCALE_IS_EMPTY_VIEWABLE = Messages
            .getString("ConnectToRemoteBlacklistAction.1"); //$NON-NLS-1$

    protected static final String URL_IS_EMPTY_VIEWABLE = Messages.getString("ConnectToRemoteBlacklistAction.0"); //$NON-NLS-1$

    /**
     * Never null: a null passed to the constructor is replaced by a default validator.
     */
    private final BlacklistValidator _blacklistValidator;

    public ConnectToRemoteBlacklistAction() {
      this(null);
    }

    protected ConnectToRemoteBlacklistAction(BlacklistValidator blacklistValidator) {
      _blacklistValidator = blacklistValidator == null ? new BlacklistValidator() : blacklistValidator;
    }

    @Override
    public Class<?> getParameterClass() {
      return ConnectToRemoteBlacklistParameter.class;
    }

    /**
     * The validator receives the name from the parameter, together with the descriptor's URL and
     * descriptive location. The service then changes the item, which is handed back to the BL
     * project.
     */
    private void addBlacklist(String name, HttpBlacklistConnectionDescriptor newDescriptor, BlProject currentBlProject) {
      BlacklistProjectConfigurationItem item = currentBlProject
          .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

      _blacklistValidator.checkAddingBlacklist(item, newDescriptor.getUrl(), newDescriptor.getDescriptiveLocation(),
          name);

      getBlacklistService().addBlacklist(item, newDescriptor);
      currentBlProject.updateProjectConfigurationItem(item);
    }

    /**
     * A null quick-tools item is skipped without error. The quick-tools element is updated only
     * when addBlacklistConnectionDescriptor returns non-null.
     */
    private void addBlacklistToQtBlacklist(HttpBlacklistConnectionDescriptor newDescriptor) {
      QtBlacklistConfigurationItem qtBlacklistItem = getProjectManagerService()
          .getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

      if (qtBlacklistItem != null) {
        BlacklistConnectionDescriptor qtBlacklist = getBlacklistService().replicateDescriptor(newDescriptor);
        if (qtBlacklistItem.addBlacklistConnectionDescriptor(qtBlacklist) != null) {
          QtBlacklistElement qtBlacklistElement = getWuiElementHolder()
              .getElement(QtBlacklistElement.class);
          qtBlacklistElement.setAddedBlacklists(Arrays.asList(qtBlacklist));
          createState(qtBlacklistElement);
        }
      }
    }

    /**
     * Reached only after a successful add, so a failed connection leaves the dialog open.
     */
    private void closeBlacklistDialog(ConnectToRemoteBlacklistParameter param) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = param.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }

    private void proceedConnect(ProgressActionData data, ConnectToRemoteBlacklistParameter param) {
        try {
            ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
            checkMlProject(param, projectManagerService);

            String mlProjectId = param.getMlProjectId();
            ProcessMonitor monitor = createDefaultProcessMonitor(data);

            notifyStart(data);

            String url = param.getUrl();
            // The locale from the parameter only seeds the descriptor. After opening, the locale
            // reported by the opened descriptor decides which project is used.
            Locale target = Locale.makeLocale(param.getTargetLocale());
            boolean readOnly = param.isReadOnly();
            boolean useObfuscatedUrl = false;
            boolean selected = param.isSelected();
            String name = param.getBlacklistName();

            HttpBlacklistConnectionDescriptor remoteData = getBlacklistService().createHttpBlacklistDescriptor(url, name,
                    target, readOnly, selected, useObfuscatedUrl);

            HttpBlacklistConnectionDescriptor newDescriptor =
                    (HttpBlacklistConnectionDescriptor) getBlacklistService().openDescriptor(remoteData, true,
                            monitor);

            Locale tmTargetLocale = newDescriptor.getTargetLocale();

            MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
            // Locale matching here and the project lookup below both use the locale the server
            // reports.
            checkLocalesMatch(mlProject.getTargetLocales(), tmTargetLocale);

            Locale suggestedProjectLocale = new ProjectLocalesChecker()
                    .findMatchingLocaleInSupportedLocales(mlProject.getTargetLocales(), tmTargetLocale);

            BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);

            // Validator rejections become viewable ActionServiceExceptions that carry the
            // validator's message. In that case the monitor is not finished and the dialog stays
            // open.
            try {
              addBlacklist(name, newDescriptor, currentBlProject);

              addBlacklistToQtBlacklist(newDescriptor);
            } catch (BlacklistValidatorException e) {
              throw new ActionServiceException(e.getMessage(), e, true);
            }

            monitor.finished();

            closeBlacklistDialog(param);
            refreshProjectBlacklistPerspective();
        } catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(Messages.getString("ConnectToRemoteBlacklistAction.5"), true); //$NON-NLS-1$
        }
    }

    /**
     * Sets the project grid's glossary refresh flag, which blacklists share, and creates a new
     * state for the grid.
     */
    private void refreshProjectBlacklistPerspective() {
        final ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        createState(projectGrid);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
      ConnectToRemoteBlacklistParameter param = (ConnectToRemoteBlacklistParameter) parameter;
        if (StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(URL_IS_EMPTY_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getTargetLocale())) {
            throw new ActionServiceException(TARGET_LOCALE_IS_EMPTY_VIEWABLE, true);
        }

        checkAbstractParameter(param);
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {

        ConnectToRemoteBlacklistParameter param = (ConnectToRemoteBlacklistParameter) data.getActionParam();

        ObjectHolder<String> restrictionErrorMessage = new ObjectHolder<String>();
        // When the action is refused, the message the restrictions service left in the holder
        // becomes the error dialog text, and nothing is connected.
        boolean actionAllowed = getBlacklistRestrictionsService().canWorkWithRemoteBlacklist(restrictionErrorMessage);

        if (actionAllowed) {
          proceedConnect(data, param);
        } else {
          displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                  WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, restrictionErrorMessage.getObject());
        }
    }
}
