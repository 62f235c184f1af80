/*
 * Builds the data for a glossary import dialog and opens that dialog. internalHandle checks the
 * parameters and finds the ML project. It then collects the project's BL projects, every
 * TermImportPolicy and GlossaryImportType value, and the import file path from the application
 * configuration. createViewObject turns these into plain maps and lists, and openDialog sends them
 * to the WuiDialog element. The JSON convertor service is injected through the add and remove
 * methods and read under the object's lock. isEligible replaces the base-class test with one that
 * accepts only local, existing, valid, writable and selected glossaries.
 */
package org.brarimex.editor.glossary.mvc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryImportType;
import org.brarimex.editor.glossary.services.GlossaryJsonConvertorService;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadImportGlossaryDialogDataController extends AbstractLoadGlossaryDialogDataController {

  /**
   * Stays null until addGlossaryJsonConvertorService is called, and is set back to null when that
   * same service is removed.
   */
  private GlossaryJsonConvertorService _glossaryJsonConvertorService;

  public Class<?> getParameterClass() {
    return LoadGlossaryDialogDataParameters.class;
  }

  /**
   * The keys of this map are the names the dialog reads: "supportedImportTypes", "glossaries",
   * "termImportOptions", "importFileLocation" and "terminologyAncestorType".
   */
  private HashMap<String, Object> createViewObject(List<BlProject> blProjects,
      TermImportPolicy[] importPolicies, GlossaryImportType[] importTypes, String importGlossaryPath) {

    HashMap<String, Object> data = new HashMap<String, Object>();

    data.put("supportedImportTypes", renderSupportedImportTypes(importTypes));

    data.put("glossaries", provideGlossaryModelList(blProjects));
    data.put("termImportOptions", renderTermImportOptions(importPolicies));
    data.put("importFileLocation", importGlossaryPath);
    data.put("terminologyAncestorType", ResourceAncestorsEnum.PROJECT.getName());

    return data;
  }

  /**
   * Synchronized like the setter, so a request thread sees the service most recently set by add or
   * remove.
   */
  private synchronized GlossaryJsonConvertorService getGlossaryJsonConvertorService() {
    return _glossaryJsonConvertorService;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  /**
   * The import path comes from the current application's configuration holder, not from the ML
   * project named in the request.
   */
  private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
    UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
        .getCurrentApplicationConfigurationItemHolder();

    return currentApplicationItemHolder
        .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
  }

  /**
   * The dialog must be opened before updateDialog fills it with the response, and its state is
   * recorded only once it holds that data.
   */
  private void openDialog(InitDialogData initDialogData, Map<String, Object> response) {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

    openDialog(dialog, initDialogData);
    updateDialog(dialog, response, initDialogData);
    createState(dialog);
  }

  /**
   * Adds one entry for each BL project that has at least one descriptor, keyed by its target
   * language string. For example, with two BL projects where one has no glossaries, the list holds
   * a single entry.
   */
  private List<Object> provideGlossaryModelList(List<BlProject> blProjects) {
    List<Object> result = new ArrayList<Object>();

    for (BlProject blProject : blProjects) {
      final List<GlossaryConnectionDescriptor> descriptors =
          provideGlossaryDescriptors(blProject);

      if (!descriptors.isEmpty()) {
        Map<String, Object> glossaryData = new HashMap<String, Object>();
        glossaryData.put("blProjectId", blProject.getTargetLanguage().toString());
        glossaryData.put("glossaries", renderGlossaryDescriptors(descriptors));

        result.add(glossaryData);
      }
    }

    return result;
  }

  /**
   * A null descriptor list gives an empty result instead of an exception.
   */
  private List<Object> renderGlossaryDescriptors(List<GlossaryConnectionDescriptor> descriptors) {
    List<Object> result = new ArrayList<Object>();

    if (descriptors != null) {
      for (GlossaryConnectionDescriptor descriptor : descriptors) {
        result.add(getGlossaryJsonConvertorService().createViewObject(descriptor));
      }
    }
    return result;
  }

  /**
   * Each import type becomes a three-element list: value, description, then a new list of its
   * extensions. For example, a type with two extensions renders as [value, description, [ext1,
   * ext2]].
   */
  private List<Object> renderSupportedImportTypes(GlossaryImportType[] importTypes) {
    List<Object> result = new ArrayList<Object>();
    for (GlossaryImportType glossaryImportType : importTypes) {
      List<Object> importType = new ArrayList<Object>();
      importType.add(glossaryImportType.getValue());
      importType.add(glossaryImportType.getDescription());

      List<Object> extensions = new ArrayList<Object>();
      for (String extension : glossaryImportType.getSupportedExtensions()) {
        extensions.add(extension);
      }

      importType.add(extensions);
      result.add(importType);
    }
    return result;
  }

  /**
   * Each policy becomes a two-element list of value and description, in the order of the array
   * passed in.
   */
  private List<Object> renderTermImportOptions(TermImportPolicy[] importPolicies) {
    List<Object> result = new ArrayList<Object>();
    for (TermImportPolicy termAddingPolicy : importPolicies) {
      List<Object> policy = new ArrayList<Object>();
      policy.add(termAddingPolicy.getValue());
      policy.add(termAddingPolicy.getDescription());
      result.add(policy);
    }
    return result;
  }

  private synchronized void setGlossaryJsonConvertorService(
      GlossaryJsonConvertorService glossaryJsonConvertorService) {
    _glossaryJsonConvertorService = glossaryJsonConvertorService;
  }

  /**
   * add and remove both go through the synchronized setter, so the service is swapped under the
   * same lock that readers use.
   */
  protected void addGlossaryJsonConvertorService(GlossaryJsonConvertorService service) {
    setGlossaryJsonConvertorService(service);
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {

    LoadGlossaryDialogDataParameters param = (LoadGlossaryDialogDataParameters) parameter;

    // Validation runs before any project lookup, so bad parameters fail before the project manager
    // is used.
    checkParams(param);

    String mlProjectId = param.getMlProjectId();
    ProjectManagerService projectManagerService =
        ContextHolder.getContext().getProjectManager();
    MlProject mlProject = provideMlProject(mlProjectId, projectManagerService);

    List<BlProject> blProjects = mlProject.getBlProjects();
    // values() returns every constant in declaration order, so the dialog lists all policies and
    // import types.
    TermImportPolicy[] importPolicies = TermImportPolicy.values();
    GlossaryImportType[] importTypes = GlossaryImportType.values();
    String importGlossaryPath = getProjectPathsConfigurationItem().getImportGlossaryFilePath();

    Map<String, Object> dialogMap = new HashMap<String, Object>();

    dialogMap.put("data",
        createViewObject(blProjects, importPolicies, importTypes, importGlossaryPath));

    openDialog(param.getInitDialogData(), dialogMap);

    // The returned model is empty, because the dialog content has already been sent through
    // openDialog.
    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
  }

  @Override
  protected boolean isEligible(GlossaryConnectionDescriptor descriptor) {

    // The && short-circuits, so the URL is checked as a file path only for local descriptors.
    boolean isLocaleAndExist = descriptor instanceof LocalGlossaryConnectionDescriptor
        && new File(descriptor.getUrl()).exists();

    return isLocaleAndExist && descriptor.isValid() && !descriptor.isReadOnly()
        && descriptor.isSelected();
  }

  /**
   * The field is cleared only when it holds an equal service, so removing an older service does
   * not drop a newer one.
   */
  protected void removeGlossaryJsonConvertorService(GlossaryJsonConvertorService service) {
    if (service.equals(getGlossaryJsonConvertorService())) {
      setGlossaryJsonConvertorService(null);
    }
  }
}
