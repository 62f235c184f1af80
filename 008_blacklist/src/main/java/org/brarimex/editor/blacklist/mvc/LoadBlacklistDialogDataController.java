/*
 * Handles the request that opens the load or modify blacklist dialog. It validates the parameters,
 * where modify mode also needs a target locale and a blacklist id, resolves the ML project and its
 * target locales, and builds the model through the base class. It then adds a default location and
 * the dialog init data and pushes everything to the dialog element. The resource service is set
 * and cleared through add and remove methods and read under the same lock.
 */
package org.brarimex.editor.blacklist.mvc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadBlacklistDialogDataController extends AbstractLoadBlacklistDialogController {

    private static final Logger LOG = LoggerFactory.getLogger(LoadBlacklistDialogDataController.class);

    protected static final String BLACKLIST_ID_IS_EMPTY = "blacklistId is empty";

    protected static final String TARGET_LOCALE_SHOULD_BE_SPECIFIED = "targetLocale should be specified.";

    /**
     * Source of the default blacklist directory when the project paths configuration has none;
     * read and written only through the synchronized accessors.
     */
    private AppResourcesService _appResourcesService;

    @Override
    public Class<?> getParameterClass() {
        return LoadBlacklistDialogDataParameters.class;
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Reads the paths configuration of the current application, which may name the blacklist
     * folder.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * Opens the dialog, fills it with the response map and then records its state; updateDialog
     * needs the dialog already opened by the earlier call.
     */
    private void openLoadBlacklistDialog(final InitDialogData initDialogData, final Map<String, Object> response) {
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);

    }

    /**
     * An empty code gives every target locale of the project, so the user can pick one; a given
     * code gives a one-element list with just that locale.
     */
    private List<Locale> prepareTargetLocales(String targetLocaleCode, final MlProject mlProject) {
        List<Locale> targetLocales = new ArrayList<Locale>();

        if (StringUtils.isEmpty(targetLocaleCode)) {
            targetLocales = mlProject.getTargetLocales();
        } else {
            targetLocales.add(Locale.makeLocale(targetLocaleCode));
        }
        return targetLocales;
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    /**
     * Accepts only the "loadBlacklistDialogData" command id and stores it for this controller.
     */
    protected void activate(final Map<String, Object> map) {
        validateCommandId("loadBlacklistDialogData", map);
        saveCommandId(map);
    }

    protected void addAppResourcesService(final AppResourcesService service) {
        setAppResourcesService(service);
    }

    /**
     * The dialog itself is fed through openLoadBlacklistDialog, so the returned view carries an
     * empty model.
     */
    @Override
    protected ModelAndView internalHandle(Object parameter) {
        LoadBlacklistDialogDataParameters param = (LoadBlacklistDialogDataParameters) parameter;

        checkBasicParams(parameter);
        // In modify mode the blacklist is looked up by locale and id later, so both must be
        // present here.
        if (param.isModify()) {
            String targetLocale = param.getTargetLocale();
            if (StringUtils.isEmpty(targetLocale)) {
                throw new ControllerServiceException(TARGET_LOCALE_SHOULD_BE_SPECIFIED);
            }

            String blacklistId = param.getBlacklistId();
            if (StringUtils.isEmpty(blacklistId)) {
                throw new ControllerServiceException(BLACKLIST_ID_IS_EMPTY);
            }
        }

        String mlProjectId = param.getMlProjectId();

        ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();

        checkMlProject(mlProjectId, projectManagerService);

        String targetLocaleCode = param.getTargetLocale();
        MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
        // The raw code, possibly empty, is passed on as well; createModelList uses the first
        // prepared locale as default only when the code is null.
        List<Locale> targetLocales = prepareTargetLocales(targetLocaleCode, mlProject);

        Map<String, Object> model = createModelList(mlProjectId, param.getBlacklistId(), targetLocaleCode,
                targetLocales, param.isModify());

        // The configured blacklist path wins; if it is empty, the application's blacklist
        // directory is used instead. When that lookup throws IOException the error is only logged
        // and the empty path stays in the model.
        String location = getProjectPathsConfigurationItem().getBlacklistPath();
        if (StringUtils.isEmpty(location)) {
            try {
                location = getAppResourcesService().getBlocklistDir().getAbsolutePath();
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }
        model.put("location", location);

        InitDialogData initDialogData = param.getInitDialogData();
        model.put("initDialogData", initDialogData);

        // The dialog receives the model under "data" along with the request's additional server
        // data.
        Map<String, Object> dialogMap = new HashMap<String, Object>();
        dialogMap.put("data", model);
        dialogMap.put("additionalServerData", param.getAdditionalServerData());

        openLoadBlacklistDialog(initDialogData, dialogMap);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Refuses every descriptor; this controller never asks provideBlacklistDescriptors for a list.
     */
    @Override
    protected boolean isEligible(BlacklistConnectionDescriptor descriptor) {
        return false;
    }

    /**
     * Clears the stored service only when the one being removed is the one currently held.
     */
    protected void removeAppResourcesService(final AppResourcesService service) {
        if (getAppResourcesService().equals(service)) {
            setAppResourcesService(null);
        }
    }
}
