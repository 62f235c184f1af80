/*
 * Handles a request to open the dialog for modifying an existing remote blacklist. internalHandle
 * validates the parameters and the project, then wraps the one requested target locale in a list.
 * It builds the model through the inherited createModelList with the blacklist id, adds the
 * dialog's init data and returns the "simpleWuiView" view.
 */
package org.brarimex.editor.blacklist.mvc.remote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.mvc.AbstractLoadBlacklistDialogController;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

/**
 * Controller implementation for modify remote blacklist dialog
 */
public class LoadModifyRemoteBlacklistDialogController extends AbstractLoadBlacklistDialogController {

  private static final String BLACKLIST_ID_EMPTY = "blacklistId must be specified";
  private static final String TARGET_IS_EMPTY = "targetLocale must be specified";

  protected static final String MODEL_ADDITIONAL_SERVER_DATA = "modelAdditionalServerData";
  protected static final String MODEL_MAP_KEY = "dialogData";

  public Class<?> getParameterClass() {
    return LoadModifyRemoteBlacklistDialogParameters.class;
  }

  @Override
  protected boolean isEligible(BlacklistConnectionDescriptor descriptor) {
    return false;
  }

  /**
   * Checks run in a fixed order: the inherited basic checks, then the target locale, then the
   * blacklist id. The first failure throws ControllerServiceException with its message, so a
   * request missing both fields reports only the locale.
   */
  private void checkParam(LoadModifyRemoteBlacklistDialogParameters param) {
    checkBasicParams(param);

    if (StringUtils.isEmpty(param.getTargetLocale())) {
      throw new ControllerServiceException(TARGET_IS_EMPTY);
    }

    if (StringUtils.isEmpty(param.getBlacklistId())) {
      throw new ControllerServiceException(BLACKLIST_ID_EMPTY);
    }
  }

  protected ModelAndView internalHandle(Object parameter) {

    // The cast matches the type that getParameterClass declares; any other object fails here with
    // ClassCastException before any check runs.
    LoadModifyRemoteBlacklistDialogParameters param = (LoadModifyRemoteBlacklistDialogParameters) parameter;

    checkParam(param);

    // check mlProject's validity
    String mlProjectId = param.getMlProjectId();

    ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
    checkMlProject(mlProjectId, projectManagerService);

    List<Locale> targetLocales = new ArrayList<>();
    String targetLocaleCode = param.getTargetLocale();
    // The list always holds exactly the one requested locale, never the project's full set of
    // target locales.
    targetLocales.add(Locale.makeLocale(targetLocaleCode));

    // Passes the existing blacklist id and true as the last arguments, where the new-blacklist
    // controller passes null and false.
    Map<String, Object> modelMap = createModelList(mlProjectId, param.getBlacklistId(), targetLocaleCode,
        targetLocales, true);

    // [dialog handling]
    InitDialogData initDialogData = param.getInitDialogData();

    // fill the simpleWuiOpenDialogData key by the parameter's one
    modelMap.put("simpleWuiOpenDialogData", initDialogData);

    return new ModelAndView(modelMap, "simpleWuiView");
  }
}
