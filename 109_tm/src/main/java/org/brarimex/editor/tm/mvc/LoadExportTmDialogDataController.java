/*
 * Builds the data for the TM export dialog and opens that dialog server-side. internalHandle
 * validates the parameters and resolves the MlProject through the project manager. It collects the
 * export types and a per-BlProject list of valid local TMs under a "data" key, then opens, updates
 * and creates state for the WuiDialog. The JSON convertor is supplied through add/remove methods
 * and held in a field read and written only via synchronized accessors. It must be set before any
 * request with a non-empty TM list, because provideTmModelList calls it directly.
 */
package org.brarimex.editor.tm.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.ETmExportType;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmJsonConvertorService;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadExportTmDialogDataController extends AbstractLoadTmDialogDataContreller {
	
  private TmJsonConvertorService _tmJsonConvertorService;

  @Override
  public Class<?> getParameterClass() {
    return LoadTmDialogDataParameters.class;
  }

  /**
   * Holds two keys: supportedExportTypes and tms (the filtered TMs grouped by project).
   */
  private Object createDataObject(List<BlProject> blProjects) {
    Map<String, Object> data = new HashMap<String, Object>();
    data.put("supportedExportTypes", getSupportedExportTypes()); //$NON-NLS-1$
    data.put("tms", provideTmModelList(blProjects)); //$NON-NLS-1$

    return data;
  }

  /**
   * Each entry is a list of [value, description, list of extensions], in the enum's declaration
   * order.
   */
  private Object getSupportedExportTypes() {
    List<Object> types = new ArrayList<Object>();
    for (ETmExportType tmExportType : ETmExportType.values()) {
      List<Object> type = new ArrayList<Object>();
      type.add(tmExportType.getValue());
      type.add(tmExportType.getDescription());
      List<Object> extensions = new ArrayList<Object>();
      for (String extension : tmExportType.getSupportedExtensions()) {
        extensions.add(extension);
      }
      type.add(extensions);
      types.add(type);
    }
    return types;
  }

  private synchronized TmJsonConvertorService getTmJsonConvertorService() {
    return _tmJsonConvertorService;
  }

  /**
   * The order matters: open the dialog, push the response into it, then create its state.
   */
  private void openDialog(InitDialogData initDialogData,
    Map<String, Object> response) {

    WuiDialog dialog = getWuiElementHolder().getElement(
      WuiDialog.class);

    openDialog(dialog, initDialogData);
    updateDialog(dialog, response, initDialogData);
    createState(dialog);
  }

  private List<Object> provideTmModelList(List<BlProject> blProjects) {
    List<Object> result = new ArrayList<Object>();
    for (BlProject blProject : blProjects) {
      // Projects without eligible descriptors are skipped, so the result can be shorter than
      // blProjects. The blProjectId key actually holds the project's target language as a string.
      List<TmConnectionDescriptor> descriptors = provideTmDescriptors(blProject);
      if (!descriptors.isEmpty()) {
        Map<String, Object> tmData = new HashMap<String, Object>();
        tmData.put("blProjectId", blProject.getTargetLanguage() //$NON-NLS-1$
          .toString());
        tmData.put("tms", getTmJsonConvertorService().toJSONArray(descriptors)); //$NON-NLS-1$
        result.add(tmData);
      }
    }
    return result;
  }

  private synchronized void setTmJsonConvertorService(
    TmJsonConvertorService tmJsonConvertorService) {
    _tmJsonConvertorService = tmJsonConvertorService;
  }

  protected void addTmJsonConvertorService(
    TmJsonConvertorService tmJsonConvertorService) {
    setTmJsonConvertorService(tmJsonConvertorService);
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    LoadTmDialogDataParameters param = (LoadTmDialogDataParameters) parameter;
    checkParams(param);

    String mlProjectId = param.getMlProjectId();

    ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
    MlProject mlProject = provideMlProject(mlProjectId, projectManagerService);

    List<BlProject> blProjects = mlProject.getBlProjects();

    Map<String, Object> dialogMap = new HashMap<String, Object>();
    dialogMap.put("data", createDataObject(blProjects)); //$NON-NLS-1$
    openDialog(param.getInitDialogData(), dialogMap);

    // The model is empty because the dialog content was already sent through updateDialog.
    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
  }

  @Override
  protected boolean isEligible(TmConnectionDescriptor tcd) {
    // Combined with isImportExport returning true, only valid local descriptors are exported.
    return tcd.isValid();
  }

  @Override
  protected boolean isImportExport() {
    return true;
  }

  /**
   * Clears the field only when the held service equals the argument, so removing a different
   * instance leaves the current one in place.
   */
  protected void removeTmJsonConvertorService(
    TmJsonConvertorService tmJsonConvertorService) {
    if (getTmJsonConvertorService().equals(tmJsonConvertorService)) {
      setTmJsonConvertorService(null);
    }
  }
}
