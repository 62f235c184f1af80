/*
 * Prepares and opens the dialog for adding or editing a glossary connection on an MlProject. The
 * request is validated and the project looked up; the target locales are either the single
 * requested one or all of the project's. createModelList then builds a map of field properties,
 * adding the existing glossary's path, name, selection and read-only flag when modify is set. The
 * default storage location comes from the application's project paths settings, falling back to
 * the glossaries directory of the bound AppResourcesService.
 */
package org.brarimex.editor.glossary.mvc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadGlossaryDialogDataController extends AbstractLoadGlossaryDialogDataController
{

  private static final Logger LOG = LoggerFactory.getLogger(LoadGlossaryDialogDataController.class);

  private AppResourcesService _appResourcesService;

  public Class<?> getParameterClass()
  {
    return LoadGlossaryDialogDataParameters.class;
  }

  /**
   * Each field is a property map from createProperty. The targetLocale default is the requested
   * code or, when none was given, the first target locale; for example, codes [de, fr] with no
   * request give de, and an empty list would make get(0) throw. The target locale fields are
   * marked read-only exactly when modify is set.
   */
  private Map<String, Object> createModelList(LoadGlossaryDialogDataParameters param, Locale sourceLocale,
      String targetLocaleCode, List<Locale> targetLocales)
  {
    Map<String, Object> modelMap = new HashMap<>();
    boolean modify = param.isModify();

    List<Object> sourceLocaleData = LocaleUtils.createLocaleList(new Locale[] { sourceLocale });
    List<Object> targetLocaleData = LocaleUtils.createLocaleList(targetLocales);

    modelMap.put("sourceLocale", createProperty(sourceLocaleData, true));
    String defaultLocaleCode = targetLocaleCode;
    if (defaultLocaleCode == null) {
      defaultLocaleCode = targetLocales.get(0).getCode();
    }
    modelMap.put("targetLocale", createProperty(targetLocaleData, modify, defaultLocaleCode));

    boolean readOnly = false;

    // In modify mode the descriptor is looked up and only the directory part of its descriptive
    // location is shown. File.getParent returns null for a location that has no parent.
    if (modify) {
      GlossaryConnectionDescriptor connectionDescriptor =
          provideGlossaryDescriptor(param, targetLocaleCode);

      String location =
          new File(connectionDescriptor.getDescriptiveLocation()).getParent();

      modelMap.put("glossaryPath", createProperty(location, true));
      modelMap.put("glossaryName", createProperty(connectionDescriptor.getSymbolicName(), false));
      modelMap.put("selected", createProperty(connectionDescriptor.isSelected(), false));

      // readOnly stays false for a new glossary and otherwise mirrors the descriptor.
      readOnly = connectionDescriptor.isReadOnly();
    }

    modelMap.put("readOnly", createProperty(readOnly, false));

    // targetLocales repeats the targetLocale property under a second key.
    modelMap.put("targetLocales", createProperty(targetLocaleData, modify, defaultLocaleCode));

    // A configured glossary path takes precedence. If it is empty, the glossaries directory is
    // used instead; if resolving that directory throws IOException, the error is only logged and
    // location keeps its empty or null value.
    String location = getProjectPathsConfigurationItem().getGlossaryPath();

    if (StringUtils.isEmpty(location)) {
      try {
        location = getAppResourcesService().getGlossariesDir().getAbsolutePath();
      }
      catch (IOException e) {
        LOG.error(e.getMessage());
      }
    }

    modelMap.put("location", location);

    InitDialogData initDialogData = param.getInitDialogData();

    modelMap.put("initDialogData", initDialogData);
    return modelMap;
  }

  private synchronized AppResourcesService getAppResourcesService()
  {
    return _appResourcesService;
  }

  /**
   * Reads project paths from the project manager's application-level configuration holder, not
   * from the MlProject.
   */
  private ProjectPathsConfigurationItem getProjectPathsConfigurationItem()
  {
    UpdatableConfigurationItemHolder currentApplicationItemHolder =
        provideProjectManager().getCurrentApplicationConfigurationItemHolder();

    return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
  }

  /**
   * Open, then update with the response, then create state, in the same order as the other dialog
   * controllers.
   */
  private void openLoadGlossaryDialog(InitDialogData initDialogData, Map<String, Object> response)
  {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

    openDialog(dialog, initDialogData);

    updateDialog(dialog, response, initDialogData);

    createState(dialog);
  }

  /**
   * An empty code returns whatever list getTargetLocales gives; otherwise it returns a one-element
   * list built from the given code.
   */
  private List<Locale> prepareTargetLocales(MlProject mlProject, String targetLocaleCode)
  {
    List<Locale> targetLocales = new ArrayList<>();

    if (StringUtils.isEmpty(targetLocaleCode)) {
      targetLocales = mlProject.getTargetLocales();
    }
    else {
      targetLocales.add(Locale.makeLocale(targetLocaleCode));
    }
    return targetLocales;
  }

  /**
   * Resolves the descriptor being edited in several steps: the MlProject must exist, then the
   * BlProject for the target locale, then its glossary configuration item, and finally the
   * descriptor with the requested glossaryId. Each missing step throws ControllerServiceException.
   */
  private GlossaryConnectionDescriptor provideGlossaryDescriptor(LoadGlossaryDialogDataParameters param,
      String targetLocaleCode)
  {
    String mlProjectId = param.getMlProjectId();
    ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();

    provideMlProject(mlProjectId, projectManagerService);

    BlProject currentBlProject =
        projectManagerService.getMlProject(mlProjectId).getBlProject(Locale.makeLocale(targetLocaleCode));

    checkBlProject(currentBlProject);

    GlossaryProjectConfigurationItem item =
        currentBlProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

    if (item == null) {
      throw new ControllerServiceException("GlossaryProjectConfigurationItem is null");
    }

    String glossaryId = param.getGlossaryId();
    GlossaryConnectionDescriptor connectionDescriptor =
        item.getGlossaryConnectionDescriptorById(glossaryId);

    if (connectionDescriptor == null) {
      throw new ControllerServiceException("There isn't terminology with specified id in current project ");
    }

    return connectionDescriptor;
  }

  private synchronized void setAppResourcesService(AppResourcesService appResourcesService)
  {
    _appResourcesService = appResourcesService;
  }

  /**
   * Validates the configured command id against loadGlossaryDialogData before saving it.
   */
  protected void activate(Map<String, Object> map)
  {
    validateCommandId("loadGlossaryDialogData", map);
    saveCommandId(map);
  }

  protected void addAppResourcesService(AppResourcesService service)
  {
    setAppResourcesService(service);
  }

  /**
   * The target locale is passed through unchanged, so an empty value selects all of the project's
   * target locales. additionalServerData from the request is sent back alongside the model.
   */
  protected ModelAndView internalHandle(Object parameter)
  {
    LoadGlossaryDialogDataParameters param = (LoadGlossaryDialogDataParameters) parameter;

    checkParams(param);
    String mlProjectId = param.getMlProjectId();
    ProjectManagerService projectManagerService = provideProjectManager();

    MlProject mlProject = provideMlProject(mlProjectId, projectManagerService);

    String targetLocaleCode = param.getTargetLocale();

    Locale sourceLocale = mlProject.getSourceLocale();

    List<Locale> targetLocales = prepareTargetLocales(mlProject, targetLocaleCode);

    Map<String, Object> modelMap = createModelList(param, sourceLocale, targetLocaleCode, targetLocales);

    Map<String, Object> dialogMap = new HashMap<>();

    dialogMap.put("data", modelMap);
    dialogMap.put("additionalServerData", param.getAdditionalServerData());
    openLoadGlossaryDialog(param.getInitDialogData(), dialogMap);

    return new ModelAndView(new HashMap<>(), "simpleWuiView");
  }

  /**
   * Returns false for every descriptor, so provideGlossaryDescriptors would yield an empty list
   * here; this controller resolves a single descriptor by id instead.
   */
  @Override
  protected boolean isEligible(GlossaryConnectionDescriptor descriptor)
  {
    return false;
  }

  /**
   * Clears the field only if the removed service equals the one currently held.
   */
  protected void removeAppResourcesService(AppResourcesService service)
  {
    if (getAppResourcesService().equals(service)) {
      setAppResourcesService(null);
    }
  }

}
