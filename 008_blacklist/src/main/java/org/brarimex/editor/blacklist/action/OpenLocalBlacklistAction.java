/*
 * Opens an existing on-disk blacklist and attaches it to the BL project of a multilingual project
 * whose locale matches the blacklist's target locale. The path comes from the action parameter or,
 * when that is empty, from a native folder dialog that starts at the last used folder and
 * remembers the parent of the choice. longProcess prepares the path, reads the connection name and
 * target locale from the Solr header, builds and opens a local descriptor, and checks locales. It
 * then registers the descriptor in the project's blacklist item and in the quick-tools blacklist
 * item, and flags the project grid for refresh. The application-resources and dialog services are
 * injected through add/remove pairs and read through synchronized accessors.
 */
package org.brarimex.editor.blacklist.action;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.LocalBlacklistPathPreparator;
import org.brarimex.editor.blacklist.validation.BlacklistValidator;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenLocalBlacklistAction extends AbstractBlacklistAction {

    private static final Logger LOG = LoggerFactory.getLogger(OpenLocalBlacklistAction.class);

    /**
     * Set and cleared by addAppResourcesService and removeAppResourcesService, and null until the
     * first add, so it is read only through the synchronized getter.
     */
    private AppResourcesService _appResourcesService;

    /**
     * Never null: the constructor substitutes a default BlacklistValidator when none is given.
     */
    private final BlacklistValidator _blacklistValidator;

    /**
     * Bound and unbound through addNativeFileDialogService and removeNativeFileDialogService, and
     * read through the synchronized getter.
     */
    private NativeFileDialogService _nativeFileDialogService = null;

    public OpenLocalBlacklistAction() {
      // The public no-argument constructor passes null, which selects the default validator.
      this(null);
    }

    protected OpenLocalBlacklistAction(BlacklistValidator blacklistValidator) {
      _blacklistValidator = blacklistValidator == null ? new BlacklistValidator() : blacklistValidator;
    }

    @Override
    public Class<?> getParameterClass() {
      return OpenLocalBlacklistActionParameter.class;
    }

    /**
     * checkAddingBlacklist runs on the item with the descriptor's URL, descriptive location and
     * symbolic name before the service adds the descriptor to the item. The changed item is then
     * handed back to the BL project through updateProjectConfigurationItem.
     */
    private void addBlacklist(BlacklistConnectionDescriptor descriptor, BlProject currentBlProject, BlacklistProjectConfigurationItem blacklistConfigurationItem) {

        _blacklistValidator.checkAddingBlacklist(blacklistConfigurationItem, descriptor.getUrl(),
                descriptor.getDescriptiveLocation(), descriptor.getSymbolicName());

        getBlacklistService().addBlacklist(blacklistConfigurationItem, descriptor);

        currentBlProject.updateProjectConfigurationItem(blacklistConfigurationItem);
    }

    /**
     * Registers a descriptor produced by replicateDescriptor in the application-wide quick-tools
     * blacklist item. The quick-tools element receives the addition and gets a new state only when
     * addBlacklistConnectionDescriptor returns non-null.
     */
    private void addBlacklistToQtBlacklist(BlacklistConnectionDescriptor descriptor) {
        QtBlacklistConfigurationItem qtBlacklistItem = getProjectManagerService()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
        BlacklistConnectionDescriptor qtBlacklist = getBlacklistService().replicateDescriptor(descriptor);
        if (qtBlacklistItem.addBlacklistConnectionDescriptor(qtBlacklist) != null) {
            QtBlacklistElement qtBlacklistElement = getWuiElementHolder().getElement(QtBlacklistElement.class);
            qtBlacklistElement.setAddedBlacklists(Arrays.asList(qtBlacklist));
            createState(qtBlacklistElement);
        }
    }

    /**
     * Fails with a viewable ActionServiceException whose message includes the locale code when the
     * multilingual project has no BL project for that locale.
     */
    private void checkBlProject(BlProject blProject, Locale targetLocale) {
        if (blProject == null) {
            throw new ActionServiceException(String.format(Messages.getString("OpenLocalBlacklistAction.1"), //$NON-NLS-1$
                    targetLocale.getCode()), true);
        }
    }

    private synchronized AppResourcesService getAppResourcesService() {
      return _appResourcesService;
    }

    /**
     * Returns the chosen directory path and never null: an empty or cancelled choice throws
     * ProcessCancelledException. The dialog starts at the stored blacklist path, falling back to
     * the application's blocklist directory. If that lookup throws IOException, the error is only
     * logged and the empty location is passed on.
     */
    private String getBlacklistPathUsingDialog() throws ActionServiceException {
        final NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        config.setTitle(Messages.getString("OpenLocalBlacklistAction.3")); //$NON-NLS-1$

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        String location = projectPathsConfigurationItem.getBlacklistPath();

        if (StringUtils.isEmpty(location)) {
          try {
            location = getAppResourcesService().getBlocklistDir().getAbsolutePath();
          } catch (IOException e) {
            LOG.error(e.getMessage());
          }
        }

        ConfigUtils.setInitialDir(config, location);
        String[] result = getNativeFileDialogService().open(config);

        String path = null;

        // Only the first returned entry is used. For example, choosing /work/bl/medical stores
        // /work/bl as the blacklist path, so the next dialog starts in the folder that holds the
        // previous choice.
        if (result != null && result.length > 0 && StringUtils.isNotEmpty(result[0])) {
          path = result[0];

          String blacklistParentDirPath = new File(path).getParent();
          projectPathsConfigurationItem.setBlacklistPath(blacklistParentDirPath);
          currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

        } else {
          throw new ProcessCancelledException();
        }

        return path;
    }

    private synchronized NativeFileDialogService getNativeFileDialogService() {
      return _nativeFileDialogService;
    }

    private ProjectManagerService getProjectManager() {
      return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Sets the project grid's glossary refresh flag and then creates a state for the grid.
     */
    private void refreshProjectGlossaryPerspective() {
        final ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        createState(projectGrid);
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
      _appResourcesService = appResourcesService;
    }

    private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
      _nativeFileDialogService = nativeFileDialogService;
    }

    /**
     * Injection hook; removeAppResourcesService clears the field only for the same service.
     */
    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    /**
     * Injection hook; removeNativeFileDialogService clears the field only for the same service.
     */
    protected void addNativeFileDialogService(NativeFileDialogService service) {
      setNativeFileDialogService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        OpenLocalBlacklistActionParameter param = (OpenLocalBlacklistActionParameter) parameter;
        if (!ContextHolder.getContext().isDesktop() && StringUtils.isEmpty(param.getBlacklistPath())) {
            throw new ActionServiceException(Messages.getString("OpenLocalBlacklistAction.0"), //$NON-NLS-1$
                    true);
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        OpenLocalBlacklistActionParameter param = (OpenLocalBlacklistActionParameter) data.getActionParam();

        String blacklistPath;
        // An explicit path takes precedence. The dialog is used only when the parameter's path is
        // empty, and cancelling it ends the action through ProcessCancelledException.
        if (StringUtils.isEmpty(param.getBlacklistPath())) {
          blacklistPath = getBlacklistPathUsingDialog();
        } else {
          blacklistPath = param.getBlacklistPath();
        }

        if (StringUtils.isNotEmpty(blacklistPath)) {
          try {
            LocalBlacklistPathPreparator pathPreparator = new LocalBlacklistPathPreparator();

            // The prepared path replaces the given one, and the header loader and the descriptor
            // receive it.
            blacklistPath = pathPreparator.checkAndPrepareExistingLocalBlacklistPath(blacklistPath);

                notifyStart(data);
                ProcessMonitor monitor = createDefaultProcessMonitor(data);
                ProjectManagerService projectManagerService = getProjectManagerService();
                checkMlProject(param, projectManagerService);

                String mlProjectId = param.getMlProjectId();
                MlProject mlProject = projectManagerService.getMlProject(mlProjectId);

                // A locally opened blacklist starts writable and selected; the restrictions check
                // below may deselect it.
                boolean readonly = false;
                boolean selected = true;
                String symbolicName = null;
                Locale targetLocale = null;
                // If the header cannot be loaded, the TmException is only logged and the name and
                // locale stay null for the descriptor. The locale used for matching comes from the
                // opened descriptor, not from these values.
                try {
                  CoresRepositoryManager manager = new CoresRepositoryManager();
                  SolrServerHeader header = manager.loadSolrHeader(blacklistPath);
                  symbolicName = header.getConnectionName();
                  targetLocale = header.getTarget();
                } catch (TmException e) {
                  LOG.error(e.getMessage(), e);
                }

                LocalBlacklistConnectionDescriptor localDescriptor = getBlacklistService().createLocalBlacklistDescriptor(
                    blacklistPath, symbolicName, targetLocale, readonly, selected);

                BlacklistConnectionDescriptor descriptor = getBlacklistService().openDescriptor(localDescriptor, true,
                        monitor);

                Locale tmTargetLocale = descriptor.getTargetLocale();

                List<Locale> mlTargetLocales = mlProject.getTargetLocales();
                // The blacklist's locale is checked against all of the project's targets first.
                // After that, findMatchingLocaleInSupportedLocales picks the project locale used
                // to look up the BL project.
                checkLocalesMatch(mlTargetLocales, tmTargetLocale);

                Locale suggestedProjectLocale = new ProjectLocalesChecker()
                        .findMatchingLocaleInSupportedLocales(mlProject.getTargetLocales(), tmTargetLocale);
                BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);

                checkBlProject(currentBlProject, tmTargetLocale);

                BlacklistProjectConfigurationItem blacklistConfigurationItem = currentBlProject
                        .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

                final ObjectHolder<String> glossaryRestrictionErrorMessage = new ObjectHolder<String>();
                // The blacklist is still added, but deselected when restrictions forbid selecting it
                if (!getBlacklistRestrictionsService().canSelectBlacklist(descriptor, blacklistConfigurationItem,
                        glossaryRestrictionErrorMessage)) {
                    descriptor.setSelected(false);
                }

                // The descriptor goes into the project item first and then into the quick-tools
                // item. The monitor is finished only after both have returned.
                addBlacklist(descriptor, currentBlProject, blacklistConfigurationItem);
                addBlacklistToQtBlacklist(descriptor);

                monitor.finished();

                refreshProjectGlossaryPerspective();
            } catch (BlacklistServiceException e) {
                LOG.error(e.getMessage(), e);
                displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, e.getLocalizedMessage());
            }
        }

    }

    /**
     * Clears the field only when the departing service equals the current one, so removing an
     * older instance leaves a newer binding in place.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
      if (getAppResourcesService() != null && getAppResourcesService().equals(service)) {
        setAppResourcesService(null);
      }
    }

    /**
     * Same rule as removeAppResourcesService: only an equal service clears the field.
     */
    protected void removeNativeFileDialogService(NativeFileDialogService service) {
      if (getNativeFileDialogService() != null &&  getNativeFileDialogService().equals(service)) {
        setNativeFileDialogService(null);
      }
    }
}
