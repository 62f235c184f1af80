/*
 * Shared checks and lookups for controllers that load data for TM dialogs. A subclass typically
 * calls checkParams first, then provideMlProject to resolve the project, then provideTmDescriptors
 * for each BlProject. provideTmDescriptors filters TM descriptors through two subclass hooks:
 * isEligible and isImportExport. createProperty wraps a value and its read-only flag in a map.
 * Every failed check or lookup throws ControllerServiceException instead of returning null.
 */
package org.brarimex.editor.tm.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;

public abstract class AbstractLoadTmDialogDataContreller extends AbstractWuiController {
	
  /**
   * Message checkParams throws when mlProjectId is empty.
   */
  public static final String MLPROJECTID_SHOULDN_T_BE_EMPTY = "mlProjectId shouldn't be empty.";

  /**
   * Unlike the parameter checks below, this one uses a localized message and passes true as the
   * exception flag.
   */
  protected void checkBlProject(BlProject blProject) {
    if (blProject == null) {
      throw new ControllerServiceException(
        Messages.getString("AbstractLoadTmDialogDataContreller.0"), true); //$NON-NLS-1$
    }
  }

  /**
   * mlProjectId is always required, but targetLocale and tmId are only required when isModify is
   * true. For example, modify=false with an empty tmId passes.
   */
  protected void checkParams(LoadTmDialogDataParameters param) {
    String mlProjectId = param.getMlProjectId();
    if (StringUtils.isEmpty(mlProjectId)) {
      throw new ControllerServiceException(MLPROJECTID_SHOULDN_T_BE_EMPTY, false);
    }
    boolean modify = param.isModify();
    if (modify) {
      String targetLocale = param.getTargetLocale();
      if (StringUtils.isEmpty(targetLocale)) {
        throw new ControllerServiceException(
          "Target locale should be specified.", //$NON-NLS-1$
          false);
      }
      String tmId = param.getTmId();
      if (StringUtils.isEmpty(tmId)) {
        throw new ControllerServiceException(
          "TmId shouldn't be empty.", //$NON-NLS-1$
          false);
      }
    }
  }

  protected Map<String, Object> createProperty(Object propertyValue,
    boolean readOnly) {

    return createProperty(propertyValue, readOnly, null);
  }

  /**
   * The defaultValue key is left out when defaultValue is null, so callers see it as absent rather
   * than null. The two-argument overload passes null, so its maps never contain that key.
   */
  protected Map<String, Object> createProperty(Object propertyValue,
    boolean readOnly, String defaultValue) {

    Map<String, Object> propertyMap = new HashMap<String, Object>();
    propertyMap.put("value", propertyValue); //$NON-NLS-1$
    propertyMap.put("readOnly", readOnly); //$NON-NLS-1$
    if (defaultValue != null) {
      propertyMap.put("defaultValue", defaultValue); //$NON-NLS-1$
    }
    return propertyMap;
  }

  /**
   * Hook for provideTmDescriptors: return true to keep the descriptor in the result.
   */
  protected abstract boolean isEligible(TmConnectionDescriptor tcd);

  /**
   * When true, provideTmDescriptors keeps only LocalTmConnectionDescriptor instances, even if
   * isEligible accepts the others.
   */
  protected abstract boolean isImportExport();

  protected MlProject provideMlProject(String mlProjectId,
    ProjectManagerService projectManagerService) {

    MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
    if (mlProject == null) {
      throw new ControllerServiceException(
        "MlProject for specified mlProjectId is null"); //$NON-NLS-1$
    }
    return mlProject;
  }

  protected List<TmConnectionDescriptor> provideTmDescriptors(BlProject blProject) {

    List<TmConnectionDescriptor> result = new ArrayList<TmConnectionDescriptor>();
    // A project without this configuration item is an error, not an empty list.
    TmProjectConfigurationItem tmItem = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);
    if (tmItem == null) {
      throw new ControllerServiceException(
        "No TmProjectConfigurationItem found", false); //$NON-NLS-1$
    }
    for (String key : tmItem.getTmIds()) {
      TmConnectionDescriptor tmConnectionDescriptor = tmItem.getTmConnectionDescriptorById(key);
      // A descriptor is kept only if both tests pass, in getTmIds order. For example, with
      // isImportExport true, an eligible non-local descriptor is dropped.
      if (isEligible(tmConnectionDescriptor)
        && (!isImportExport() || (tmConnectionDescriptor instanceof LocalTmConnectionDescriptor))) {

        result.add(tmConnectionDescriptor);
      }
    }

    return result;
  }
}
