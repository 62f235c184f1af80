/*
 * Builds the data for the TM import dialog and opens that dialog server-side. It follows the same
 * path as the export controller: validate parameters, resolve the MlProject, build a "data" map,
 * then open, update and create state for the WuiDialog. The data adds TU import options and the
 * import file location, which is read from the application-level ProjectPathsConfigurationItem
 * rather than from any BlProject. A TM is offered only if it is valid, not read-only, selected and
 * local. The JSON convertor is injected through add/remove methods and read by provideTmModelList,
 * so it must be set before a request that finds eligible TMs.
 */
package org.brarimex.editor.tm.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.ETmImportType;
import org.brarimex.editor.tm.services.ETuImportOption;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmJsonConvertorService;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadImportTmDialogDataController extends AbstractLoadTmDialogDataContreller {

  private TmJsonConvertorService _tmJsonConvertorService;

  @Override
  public Class<?> getParameterClass() {
    return LoadTmDialogDataParameters.class;
  }

  /**
   * Holds four keys: supportedImportTypes, tms, tuImportOptions and importFileLocation.
   * importFileLocation is stored as given, even if null.
   */
  private Object createDataObject(List<BlProject> blProjects,
    String importFileLocation) {
    HashMap<String, Object> data = new HashMap<String, Object>();
    data.put("supportedImportTypes", getSupportedImportTypes()); //$NON-NLS-1$
    data.put("tms", provideTmModelList(blProjects)); //$NON-NLS-1$
    data.put("tuImportOptions", getTuImportOptions()); //$NON-NLS-1$
    data.put("importFileLocation", importFileLocation); //$NON-NLS-1$

    return data;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  /**
   * Reads the item from the current application configuration holder of the project manager, not
   * from any project.
   */
  private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
    UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
    return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
  }

  /**
   * Each entry is [value, description, extension] with a single extension string, unlike the
   * export dialog's list of extensions.
   */
  private List<Object> getSupportedImportTypes() {
    List<Object> array = new ArrayList<Object>();
    for (ETmImportType tmImportType : ETmImportType.values()) {
      List<Object> list = new ArrayList<Object>();
      list.add(tmImportType.getValue());
      list.add(tmImportType.getDescription());
      list.add(tmImportType.getSupportedExtension());
      array.add(list);
    }
    return array;
  }

  private synchronized TmJsonConvertorService getTmJsonConvertorService() {
    return _tmJsonConvertorService;
  }

  /**
   * Each option becomes a two-element list [value, description], in the enum's declaration order.
   */
  private List<Object> getTuImportOptions() {
    List<Object> result = new ArrayList<Object>();
    for (ETuImportOption tuImportOption : ETuImportOption.values()) {
      List<Object> list = new ArrayList<Object>();
      list.add(tuImportOption.getValue());
      list.add(tuImportOption.getDescription());
      result.add(list);
    }
    return result;
  }

  /**
   * The dialog is opened, then filled with the response, then given state; changing this order
   * would update a dialog that is not yet open.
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
      // Projects with no importable TM are left out. The blProjectId entry carries the project's
      // target language as a string.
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

    // The path is read on every request, so a changed preference appears the next time the dialog
    // loads.
    String importTmPath = getProjectPathsConfigurationItem().getImportTmFilePath();

    HashMap<String, Object> dialogMap = new HashMap<String, Object>();
    dialogMap.put("data", createDataObject(blProjects, importTmPath)); //$NON-NLS-1$
    openDialog(param.getInitDialogData(), dialogMap);

    // An empty model is returned because the dialog already received its data through
    // updateDialog.
    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
  }

  @Override
  protected boolean isEligible(TmConnectionDescriptor tcd) {
    // All three flags must hold. For example, a valid, selected but read-only descriptor is
    // excluded; the local-only filter is then applied on top.
    return tcd.isValid() && !tcd.isReadOnly() && tcd.isSelected();
  }

  @Override
  protected boolean isImportExport() {
    return true;
  }

  /**
   * Clears the field only if the held service equals the one being removed; any other instance
   * leaves it unchanged.
   */
  protected void removeTmJsonConvertorService(
    TmJsonConvertorService tmJsonConvertorService) {
    if (getTmJsonConvertorService().equals(tmJsonConvertorService)) {
      setTmJsonConvertorService(null);
    }
  }
}
