/*
 * Handles a request to open the dialog for creating a new remote blacklist. After the inherited
 * parameter checks and the project check, it picks the target locales: either the one requested or
 * all of the project's target locales. It builds the model through createModelList with no
 * blacklist id, adds the dialog's init data and returns the "simpleWuiView" view.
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
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

/**
 * Controller implementation for "new remote blacklist" dialog
 */
public class LoadNewRemoteBlacklistDialogController extends AbstractLoadBlacklistDialogController {

  protected static final String MODEL_ADDITIONAL_SERVER_DATA = "modelAdditionalServerData";
  protected static final String MODEL_MAP_KEY = "dialogData";

  public Class<?> getParameterClass() {
    return LoadNewRemoteBlacklistDialogParameters.class;
  }

  protected ModelAndView internalHandle(Object parameter) {

    // Only the inherited basic checks run, on the raw object before the cast; neither a target
    // locale nor a blacklist id is required here.
    checkBasicParams(parameter);

    LoadNewRemoteBlacklistDialogParameters param = (LoadNewRemoteBlacklistDialogParameters) parameter;

    // check mlProject's validity
    String mlProjectId = param.getMlProjectId();

    ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
    checkMlProject(mlProjectId, projectManagerService);

    String targetLocaleCode = param.getTargetLocale();

    // First load the target locales
    MlProject mlProject = ContextHolder.getContext().getProjectManager().getMlProject(mlProjectId);

    List<Locale> targetLocales = new ArrayList<>();
    // An empty code falls back to the project's own target locales. For example, with no
    // targetLocale and a project targeting two locales, the list holds both; with a code given, it
    // holds that single locale.
    if (StringUtils.isEmpty(targetLocaleCode)) {
      targetLocales = mlProject.getTargetLocales();
    } else {
      targetLocales.add(Locale.makeLocale(targetLocaleCode));
    }

    // The raw target code, possibly empty, is passed alongside the resolved list, with null as the
    // blacklist id and false as the last flag.
    Map<String, Object> modelMap = createModelList(mlProjectId, null, targetLocaleCode, targetLocales, false);

    // [dialog handling]
    InitDialogData initDialogData = param.getInitDialogData();

    // fill the simpleWuiOpenDialogData key by the parameter's one
    modelMap.put("simpleWuiOpenDialogData", initDialogData);

    return new ModelAndView(modelMap, "simpleWuiView");
  }

  @Override
  protected boolean isEligible(BlacklistConnectionDescriptor descriptor) {
    return false;
  }
}
