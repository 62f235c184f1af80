/*
 * Handles the request that opens the preferences dialog for one preferences type. internalHandle
 * first validates the parameters. It then builds the dialog's init data, either assembling it here
 * from card, blocking flag and title or taking it as passed in. Next it loads the preference list
 * for the type, and only then opens the dialog and fills it with that list. For USER preferences
 * the transformer configuration also carries the opened MlProject and the active BlProjects, and
 * the requested mlProjectId must name that opened project. Every rejected request ends in a
 * ControllerServiceException.
 */
package org.brarimex.editor.preferences.mvc;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitializePreferencesDialogController extends AbstractPreferencesDialogController {

    /**
     * Wraps the serialized additional data between two fixed marker runs; an empty map serialized
     * as "{}" would become "####{}####".
     */
    private static final String ADDITIONAL_DATA_STRING_FORMAT = "####%s####";

    private static final Logger LOG = LoggerFactory.getLogger(InitializePreferencesDialogController.class);

    protected static final String ACTIVE_CARD = "activeCard";

    protected static final String ACTIVE_PERPECTIVE = "activePerpective";

    protected static final String BAD_ML_PROJECT_ID_PARAMETER = "bad mlProjectId parameter";

    protected static final String BLOCK_OTHER = "blockOther";

    protected static final String INVALID_PREFERENCE_TYPE = "No PreferencesType with specified text was found.";

    protected static final String ML_PROJECT_ID_MISSING = "mlProjectId is null for user type";

    protected static final String OTHER_PARAMS = "otherParams";

    protected static final String PERSPECTIVE_PARAMS = "perspectiveParams";

    protected static final String PREFERENCES_TYPE = "preferencesType";

    protected static final String UNSUPPORTED_PREFERENCE_TYPE = "Invalid preferencesType. It should be DEFAULT or USER";

    @Override
    public Class<?> getParameterClass() {
        return InitializePreferencesDialogParameters.class;
    }

    /**
     * Resolves the id and accepts it only if it yields the very instance that is currently opened.
     * An empty id, an unknown id, no opened project, or an id for a different project all leave
     * result null and end in BAD_ML_PROJECT_ID_PARAMETER.
     */
    private MlProject checkAndProvideOpenedMlProject(String mlProjectId) {
        MlProject result = null;
        if (StringUtils.isNotEmpty(mlProjectId)) {
            MlProject mlProject = getProjectManager().getMlProject(mlProjectId);
            MlProject openedMlProject = getProjectManager().getOpenedMlProject();
            // Reference comparison, so the lookup must return the same object the project manager
            // holds as opened, not merely an equal one.
            if ((mlProject != null && openedMlProject != null) && (mlProject == openedMlProject)) {
                result = mlProject;
            }
        }

        if (result == null) {
            throw new ControllerServiceException(BAD_ML_PROJECT_ID_PARAMETER);
        }

        return result;
    }

    /**
     * Runs before any dialog work, so an invalid request never opens or changes a dialog.
     */
    private void checkParams(InitializePreferencesDialogParameters param) {
        PreferencesType preferencesType;
        try {
            preferencesType = PreferencesType.parse(param.getPreferencesType());
        } catch (IllegalArgumentException e) {
            // The parse failure is logged with its cause, but the exception sent back carries only
            // the fixed message.
            LOG.error(e.getMessage(), e);
            throw new ControllerServiceException(INVALID_PREFERENCE_TYPE);
        }

        // FACTORY and DUMMY are refused here; any other parsed type passes this check.
        if (preferencesType == PreferencesType.FACTORY || preferencesType == PreferencesType.DUMMY) {
            throw new ControllerServiceException(UNSUPPORTED_PREFERENCE_TYPE);
        }

        // Only checks that an id is present for USER; whether it names the opened project is
        // checked later in providePreferenceList.
        if (preferencesType == PreferencesType.USER) {
            String mlProjectId = param.getMlProjectId();
            if (StringUtils.isEmpty(mlProjectId)) {
                throw new ControllerServiceException(ML_PROJECT_ID_MISSING);
            }
        }

    }

    /**
     * The dialog is opened empty and its state recorded, then the list is pushed under the key
     * "result" and the state is recorded again. Each createState call follows the dialog change it
     * records.
     */
    private void openPreferencesDialog(InitDialogData initDialogData, List<Object> preferenceList) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        dialog.openDialog(initDialogData);
        createState(dialog);

        Map<String, Object> dialogMap = new HashMap<>();
        dialogMap.put("result", preferenceList);
        updateDialog(dialog, dialogMap, initDialogData);
        createState(dialog);
    }

    /**
     * All three of activeCard, blockOther and prefDialogTitle must be non-null for the dialog data
     * to be built here. If any one is null, the caller's initDialogData is used unchanged and may
     * itself be null.
     */
    private InitDialogData prepareInitDialogData(InitializePreferencesDialogParameters param) {

        InitDialogData preferencesInitDialogData;

        if ((param.getActiveCard() != null) && (param.getBlockOther() != null)
                && (param.getPrefDialogTitle() != null)) {
            Map<String, Object> otherParams = new HashMap<>();
            otherParams.put(PREFERENCES_TYPE, param.getPreferencesType());
            otherParams.put(ACTIVE_CARD, param.getActiveCard());
            otherParams.put(BLOCK_OTHER, param.getBlockOther());

            Map<String, Object> additionalData = new HashMap<>();
            // Needs an active perspective; its name lets the dialog know which perspective it was
            // opened from.
            additionalData.put(ACTIVE_PERPECTIVE, getWuiElementHolder()
                                                           .getElement(WuiPerspectiveCollector.class)
                                                           .getActivePerspective()
                                                           .getPerspectiveName());

            // singletonMap accepts a null value, so a missing mlProjectId for a non-USER type is
            // stored as null rather than failing.
            additionalData.put(PERSPECTIVE_PARAMS, Collections.singletonMap("mlProjectId", param.getMlProjectId()));

            additionalData.put(OTHER_PARAMS, otherParams);

            preferencesInitDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PREFERENCES);
            // The preferences entry from the init dialog data collector is modified in place with
            // the wrapped data and the requested title.
            preferencesInitDialogData.setAdditionalData(String.format(ADDITIONAL_DATA_STRING_FORMAT,
                                                                      JSONUtils.putAll(additionalData)));
            preferencesInitDialogData.setTitle(param.getPrefDialogTitle());

        } else {
            preferencesInitDialogData = param.getInitDialogData();
        }

        return preferencesInitDialogData;
    }

    /**
     * Parses the type again; checkParams has already proved it parses. The item holder is chosen
     * by type before the USER branch, so it is looked up for every type.
     */
    private List<Object> providePreferenceList(InitializePreferencesDialogParameters param) {
        PreferencesType preferencesType = PreferencesType.parse(param.getPreferencesType());
        ConfigurationItemHolder itemHolder = provideItemHolder(preferencesType);
        TransformerGetPreferencesConfiguration config;
        if (preferencesType == PreferencesType.USER) {
            // May throw after checkParams succeeded, for example when the id is present but not
            // the opened project. The dialog is still unopened at that point.
            MlProject mlProject = checkAndProvideOpenedMlProject(param.getMlProjectId());
            List<BlProject> activeBlProjects = getProjectManager().getActiveBlProjects();

            config = TransformerGetPreferencesConfiguration.prepareConfigWithOpenedProjectData(preferencesType,
                                                                                               itemHolder, mlProject,
                                                                                               activeBlProjects);
        } else {
            config =
                   TransformerGetPreferencesConfiguration.prepareConfigWithoutOpenedProjectData(preferencesType,
                                                                                                itemHolder);
        }

        // The same type is used both to build the configuration and to ask for the list.
        return getPreferencesTransformerService().getPreferences(config, preferencesType);
    }

    @Override
    protected void activate(Map<String, Object> map) {
        // Accepts activation only for the "initializePreferencesDialogController" command id, then
        // stores it for later use.
        validateCommandId("initializePreferencesDialogController", map);
        saveCommandId(map);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {

        InitializePreferencesDialogParameters param = (InitializePreferencesDialogParameters) parameter;
        checkParams(param);

        // Java evaluates the arguments left to right, so the init data is prepared and the list is
        // loaded, with its project checks, before openPreferencesDialog touches the dialog.
        openPreferencesDialog(prepareInitDialogData(param), providePreferenceList(param));

        return new ModelAndView(new HashMap<>(0), "simpleWuiView");
    }

}
