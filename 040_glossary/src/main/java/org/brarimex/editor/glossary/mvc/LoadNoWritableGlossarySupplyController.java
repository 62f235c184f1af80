/*
 * Checks a request about a glossary and forwards its values to the next step as an event
 * parameter. activate accepts only the "loadNoWritableGlossarySupply" command id and saves it.
 * internalHandle always requires an ML project id. When createLocalGlossary is false, it also
 * requires a glossary id, dialog data and a target locale, and it finds that glossary's descriptor
 * through the ML project, the BL project for that locale and its glossary configuration. Any
 * descriptor that is not an HTTP or Gl descriptor is rejected. postInternalHandle puts the flag,
 * glossary id and dialog data into a NoWritableGlossaryEventParam on the sequencer data.
 */
package org.brarimex.editor.glossary.mvc;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.actions.services.ExecutionFlow;
import org.brarimex.editor.actions.services.SequencerData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.xliff.services.NoWritableGlossaryEventParam;
import org.brarimex.foundation.locale.Locale;

public class LoadNoWritableGlossarySupplyController extends AbstractWuiController {
  protected static final String GLOSSARY_ID_IS_EMPTY =
      "In the case when parameter \"createLocalGlossary\" is false, glossaryId must be specified";

  protected static final String INIT_DIALOG_DATA_IS_NULL =
      "initDialogData must be specified";

  protected static final String ML_PROJECT_ID_EMPTY = "mlProjectId must be specified";

  /**
   * %s is filled with the fully qualified class name of the rejected descriptor.
   */
  protected static final String REMOTE_GLOSSARY_NOT_SUPPORTED =
      "Requested modifying glossary %s, which isn't supported";

  protected static final String TARGET_LOCALE_IS_EMPTY =
      "targetLocale must be specified";

  public Class<?> getParameterClass() {
    return LoadNoWritableGlossarySupplyParameters.class;
  }

  /**
   * When createLocalGlossary is true, only mlProjectId is required. StringUtils.isEmpty treats
   * both null and "" as empty, but a string of spaces passes.
   */
  private void checkParam(LoadNoWritableGlossarySupplyParameters param) {
    String mlProjectId = param.getMlProjectId();

    if (StringUtils.isEmpty(mlProjectId)) {
      throw new ControllerServiceException(ML_PROJECT_ID_EMPTY);
    }

    boolean createLocalGlossary = param.isCreateLocalGlossary();

    if (!createLocalGlossary) {
      String glossaryId = param.getGlossaryId();

      if (StringUtils.isEmpty(glossaryId)) {
        throw new ControllerServiceException(GLOSSARY_ID_IS_EMPTY);
      }

      if (param.getInitDialogData() == null) {
        throw new ControllerServiceException(INIT_DIALOG_DATA_IS_NULL);
      }

      String targetLocale = param.getTargetLocale();

      if (StringUtils.isEmpty(targetLocale)) {
        throw new ControllerServiceException(TARGET_LOCALE_IS_EMPTY);
      }
    }
  }

  /**
   * The target locale string is turned into a Locale with Locale.makeLocale to choose the BL
   * project. The glossary id is then looked up in that project's GlossaryProjectConfigurationItem.
   */
  private GlossaryConnectionDescriptor getGlossaryDescriptor(
      LoadNoWritableGlossarySupplyParameters param) {
    MlProject mlProject = provideProjectManager().getMlProject(param.getMlProjectId());
    BlProject blProject =
        mlProject.getBlProject(Locale.makeLocale(param.getTargetLocale()));
    GlossaryProjectConfigurationItem glossaryProjectConfigurationItem =
        blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

    return glossaryProjectConfigurationItem
        .getGlossaryConnectionDescriptorById(param.getGlossaryId());
  }

  @Override
  protected void activate(Map<String, Object> context) {
    validateCommandId("loadNoWritableGlossarySupply", context);
    saveCommandId(context);
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    LoadNoWritableGlossarySupplyParameters param =
        (LoadNoWritableGlossarySupplyParameters) parameter;

    checkParam(param);

    boolean createNewLocalGlossary = param.isCreateLocalGlossary();

    // Creating a new local glossary skips the descriptor lookup and the type check entirely.
    if (!createNewLocalGlossary) {

      GlossaryConnectionDescriptor descriptor = getGlossaryDescriptor(param);
      // Only HTTP and Gl descriptors pass. A local descriptor, for example, raises the exception
      // with its class name.
      if (!(descriptor instanceof HttpGlossaryConnectionDescriptor)
          && !(descriptor instanceof GlGlossaryConnectionDescriptor)) {
        throw new ControllerServiceException(
            String.format(REMOTE_GLOSSARY_NOT_SUPPORTED, descriptor.getClass().getName()));
      }

    }

    return new ModelAndView(new HashMap<String, Object>(0), "simpleWuiView");
  }

  @Override
  protected void postInternalHandle(AbstractWuiControllerParameter parameter,
      ExecutionFlow executionFlow, SequencerData sequencerData) {

    LoadNoWritableGlossarySupplyParameters param =
        (LoadNoWritableGlossarySupplyParameters) parameter;

    // When createLocalGlossary is true, the glossary id and dialog data may be null here, since
    // checkParam does not require them in that case.
    sequencerData.setEventParam(new NoWritableGlossaryEventParam(
        param.isCreateLocalGlossary(), param.getGlossaryId(), param.getInitDialogData()));
  }

  /**
   * Protected and looked up on each call, so a subclass can supply a different project manager.
   */
  protected ProjectManagerService provideProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }
}
