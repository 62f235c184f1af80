/*
 * Supplies the analyze card's pieces to the shared add-project-TM flow. It collects the TM
 * connection descriptors configured on every sub-project of a project, points at the analyze
 * card's TM grid, and hands added TMs to the analyze element before recording a new state. The
 * parent controller decides when each of these hooks runs.
 */
package org.brarimex.editor.quicktools.tm.mvc.analyze;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.quicktools.cards.AnalyzeCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.quicktools.tm.mvc.AbstractAddProjectTmController;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.wui.elements.QtAnalyzeElement;

public class QtAnalyzeAddProjectTmController extends AbstractAddProjectTmController {

  private static final Log LOG = LogFactory.getLog(QtAnalyzeAddProjectTmController.class);

  /**
   * Logged as a warning whenever the collected list is empty, both for a null project and for
   * sub-projects that configure no TMs.
   */
  protected static final String NO_PROJECT_TM = "Project doesn't have TMs."; //$NON-NLS-1$

  @Override
  public Class<?> getParameterClass() {
    return QtAnalyzeAddProjectTmParameter.class;
  }

  @Override
  protected List<TmConnectionDescriptor> provideProjectTms(MlProject mlProject) {
    List<TmConnectionDescriptor> tmList = new ArrayList<>();

    if (Objects.nonNull(mlProject)) {
      List<BlProject> blProjects = mlProject.getBlProjects();
      for (BlProject blProject : blProjects) {
        TmProjectConfigurationItem item = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);
        Collection<TmConnectionDescriptor> blProjectTms = item.getTmConnectionDescriptors();
        blProjectTms.forEach(descriptor -> tmList.add(descriptor));
      }
    }

    // The isWarnEnabled check skips the logging call entirely when warnings are turned off.
    if (tmList.isEmpty() && LOG.isWarnEnabled()) {
      LOG.warn(NO_PROJECT_TM);
    }

    return tmList;
  }

  @Override
  protected TmGridExchanger provideTmGrid() {
    QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();

    return qtCardsHolder.<AnalyzeCard> getQtCard(AnalyzeCard.class).getTmGrid();
  }

  @Override
  protected void updateWuiElement(Map<String, TmConnectionDescriptorHolder> addedTms) {
    QtAnalyzeElement analyzeElement = getWuiElementHolder().getElement(QtAnalyzeElement.class);

    // Set before createState so that the recorded state includes the newly added TMs.
    analyzeElement.setAddedTms(addedTms);

    createState(analyzeElement);
  }

}
