/*
 * Shared base for controllers that load glossary dialog data. It validates request parameters,
 * looks up the MlProject through the project manager taken from the global context, and collects a
 * BlProject's glossary connection descriptors filtered by a rule each subclass supplies.
 * Subclasses call checkParams first, then provideMlProject, and put their results into property
 * maps built by createProperty. Failures are reported by throwing ControllerServiceException.
 */
package org.brarimex.editor.glossary.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;

public abstract class AbstractLoadGlossaryDialogDataController extends AbstractWuiController
{

  /**
   * Messages for the ControllerServiceException thrown by the checks below; the BlProject check
   * instead takes its text from Messages and uses the two-argument constructor.
   */
  public static final String ML_PROJECT_NULL = "MlProject for specified mlProjectId is null";

  public static final String PARAM_GLOSSARY_ID_EMPTY = "Glossary id is empty";

  public static final String PARAM_TARGET_LOCALE_EMPTY = "TargetLocale should be specified.";

  public static final String PARAM_ML_PROJECT_ID_EMPTY = "MlProject should be specified";

  protected void checkBlProject(BlProject blProject)
  {
    if (blProject == null) {
      throw new ControllerServiceException(Messages.getString("AbstractLoadGlossaryDialogDataController.0"), true);
    }

  }

  /**
   * mlProjectId is always required. targetLocale and glossaryId are required only when modify is
   * set, because editing has to find an existing glossary in one target-locale project. The checks
   * run in this order, so the first missing value decides the message.
   */
  protected void checkParams(LoadGlossaryDialogDataParameters param)
  {
    String mlProjectId = param.getMlProjectId();

    if (StringUtils.isEmpty(mlProjectId)) {
      throw new ControllerServiceException(PARAM_ML_PROJECT_ID_EMPTY);
    }

    boolean modify = param.isModify();
    if (modify) {
      String targetLocale = param.getTargetLocale();

      if (StringUtils.isEmpty(targetLocale)) {
        throw new ControllerServiceException(PARAM_TARGET_LOCALE_EMPTY);
      }

      String glossaryId = param.getGlossaryId();

      if (StringUtils.isEmpty(glossaryId)) {
        throw new ControllerServiceException(PARAM_GLOSSARY_ID_EMPTY);
      }
    }
  }

  protected Map<String, Object> createProperty(Object propertyValue, boolean readOnly)
  {
    return createProperty(propertyValue, readOnly, null);
  }

  /**
   * Builds the per-field map the dialog reads: value, readOnly and, only when defaultValue is
   * non-null, defaultValue. Passing null therefore leaves the key out rather than storing null.
   * Each call returns a new HashMap.
   */
  protected Map<String, Object> createProperty(Object propertyValue, boolean readOnly, String defaultValue)
  {
    Map<String, Object> propertyMap = new HashMap<>();
    propertyMap.put("value", propertyValue);
    propertyMap.put("readOnly", readOnly);
    if (defaultValue != null) {
      propertyMap.put("defaultValue", defaultValue);
    }

    return propertyMap;
  }

  /**
   * Filter that provideGlossaryDescriptors applies to each descriptor; returning false drops that
   * descriptor from the result.
   */
  protected abstract boolean isEligible(GlossaryConnectionDescriptor descriptor);

  /**
   * Walks the glossary ids of the project's GlossaryProjectConfigurationItem in the order they are
   * returned, resolves each id to its descriptor and keeps the eligible ones. A project without
   * that item fails with an exception, while an item with no ids yields an empty list.
   */
  protected List<GlossaryConnectionDescriptor> provideGlossaryDescriptors(BlProject blProject)
  {
    GlossaryProjectConfigurationItem item =
        blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

    if (item == null) {
      throw new ControllerServiceException("No GlossaryProjectConfigurationItem found");
    }

    List<GlossaryConnectionDescriptor> result = new ArrayList<>();

    for (String glossaryId : item.getGlossaryIds()) {
      GlossaryConnectionDescriptor descriptor = item.getGlossaryConnectionDescriptorById(glossaryId);
      if (isEligible(descriptor)) {
        result.add(descriptor);
      }
    }
    return result;
  }

  /**
   * Turns a missing project into ControllerServiceException, so callers get either a non-null
   * MlProject or an exception.
   */
  protected MlProject provideMlProject(String mlProjectId, ProjectManagerService projectManagerService)
  {
    MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
    if (mlProject == null) {
      throw new ControllerServiceException(ML_PROJECT_NULL);
    }
    return mlProject;
  }

  protected ProjectManagerService provideProjectManager()
  {
    return ContextHolder.getContext().getProjectManager();
  }
}
