/*
 * Opens the glossary export dialog for an MlProject. After the shared parameter checks, it takes
 * every BlProject of the project, keeps those that have at least one valid glossary descriptor,
 * and renders them together with all GlossaryExportType values into the dialog's data map.
 * Descriptors are turned into view objects by the bound JSON convertor service, which is held in a
 * field guarded by synchronized accessors. The returned model is empty; the content reaches the
 * client through the WuiDialog.
 */
package org.brarimex.editor.glossary.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryExportType;
import org.brarimex.editor.glossary.services.GlossaryJsonConvertorService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadExportGlossaryDialogDataController extends AbstractLoadGlossaryDialogDataController
{

  private GlossaryJsonConvertorService _glossaryJsonConvertorService;

  public Class<?> getParameterClass()
  {
    return LoadGlossaryDialogDataParameters.class;
  }

  /**
   * Puts the requested id into the message; for example, mlProjectId p1 ends with "(p1)".
   */
  private void checkMlProject(MlProject mlProject, String mlProjectId)
  {
    if (mlProject == null) {
      throw new ControllerServiceException(String.format(
          "Invalid mlProjectId. There isn't any project for specified mlProjectId (%s)", mlProjectId));
    }
  }

  /**
   * The data has two keys: supportedExportTypes, holding the rendered export types, and
   * glossaries, holding one entry per BlProject that has eligible glossaries.
   */
  private Map<String, Object> getData(List<BlProject> blProjects, GlossaryExportType[] exportTypes)
  {
    Map<String, Object> data = new HashMap<>();

    data.put("supportedExportTypes", renderExportTypes(exportTypes));
    data.put("glossaries", provideGlossaryModelList(blProjects));
    return data;
  }

  private synchronized GlossaryJsonConvertorService getGlossaryJsonConvertorService()
  {
    return _glossaryJsonConvertorService;
  }

  private void openDialog(InitDialogData initDialogData, Map<String, Object> response)
  {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

    openDialog(dialog, initDialogData);

    updateDialog(dialog, response, initDialogData);

    createState(dialog);
  }

  /**
   * BlProjects whose descriptor list is empty are skipped, so the result can be shorter than
   * blProjects or empty. A BlProject without a glossary configuration item makes
   * provideGlossaryDescriptors throw, which fails the whole request. Each entry's blProjectId is
   * filled with the toString value of the target language.
   */
  private List<Object> provideGlossaryModelList(List<BlProject> blProjects)
  {
    List<Object> result = new ArrayList<>();

    for (BlProject blProject : blProjects) {

      List<GlossaryConnectionDescriptor> descriptors = provideGlossaryDescriptors(blProject);

      if (!descriptors.isEmpty()) {
        Map<String, Object> glossaryData = new HashMap<>();

        glossaryData.put("blProjectId", blProject.getTargetLanguage().toString());
        glossaryData.put("glossaries", renderGlossaryDescriptors(descriptors));

        result.add(glossaryData);
      }
    }
    return result;
  }

  /**
   * Each export type becomes a three-element list of value, description and a list of its
   * supported extensions, for example [value, description, [ext1, ext2]]; the client identifies
   * fields by position, not by name.
   */
  private List<Object> renderExportTypes(GlossaryExportType[] exportTypes)
  {
    List<Object> result = new ArrayList<>();
    for (GlossaryExportType glossaryExportType : exportTypes) {
      List<Object> exportType = new ArrayList<>();

      exportType.add(glossaryExportType.getValue());
      exportType.add(glossaryExportType.getDescription());

      List<Object> extensions = new ArrayList<>();

      for (String extension : glossaryExportType.getSupportedExtensions()) {
        extensions.add(extension);
      }

      exportType.add(extensions);

      result.add(exportType);
    }

    return result;
  }

  /**
   * Delegates each descriptor to the convertor service, so that service must be bound before this
   * runs.
   */
  private List<Object> renderGlossaryDescriptors(List<GlossaryConnectionDescriptor> descriptors)
  {
    List<Object> result = new ArrayList<>();

    for (GlossaryConnectionDescriptor descriptor : descriptors) {
      result.add(getGlossaryJsonConvertorService().createViewObject(descriptor));
    }

    return result;
  }

  private synchronized void setGlossaryJsonConvertorService(GlossaryJsonConvertorService glossaryJsonConvertorService)
  {
    _glossaryJsonConvertorService = glossaryJsonConvertorService;
  }

  protected void addGlossaryJsonConvertorService(GlossaryJsonConvertorService service)
  {
    setGlossaryJsonConvertorService(service);
  }

  /**
   * The checks run before any lookup; when modify is set, the target locale and glossary id must
   * also be present. The glossaryId is sent to the client next to the data, and
   * terminologyAncestorType marks the export scope as PROJECT.
   */
  protected ModelAndView internalHandle(Object parameter)
  {
    LoadGlossaryDialogDataParameters param = (LoadGlossaryDialogDataParameters) parameter;

    checkParams(param);
    String mlProjectId = param.getMlProjectId();
    ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();

    MlProject mlProject = provideMlProject(mlProjectId, projectManagerService);

    checkMlProject(mlProject, mlProjectId);
    // All enum constants are offered, in declaration order.
    GlossaryExportType[] exportTypes = GlossaryExportType.values();
    List<BlProject> blProjects = mlProject.getBlProjects();

    Map<String, Object> dialogMap = new HashMap<>();
    String glossaryId = param.getGlossaryId();
    dialogMap.put("data", getData(blProjects, exportTypes));
    dialogMap.put("glossaryId", glossaryId);
    dialogMap.put("terminologyAncestorType", ResourceAncestorsEnum.PROJECT.getName());

    InitDialogData initDialogData = param.getInitDialogData();

    openDialog(initDialogData, dialogMap);

    return new ModelAndView(new HashMap<>(), "simpleWuiView");
  }

  /**
   * Only valid descriptors are listed for export.
   */
  @Override
  protected boolean isEligible(GlossaryConnectionDescriptor descriptor)
  {
    return descriptor.isValid();
  }

  /**
   * Clears the field only if the removed service is the one currently held.
   */
  protected void removeGlossaryJsonConvertorService(GlossaryJsonConvertorService service)
  {
    if (service.equals(getGlossaryJsonConvertorService())) {
      setGlossaryJsonConvertorService(null);
    }
  }
}
