/*
 * Supplies the cleanup card's pieces to the shared add-project-TM flow. It gathers TM descriptors
 * from each sub-project of a project but drops remote ones that are read-only. It also points at
 * the cleanup card's TM grid and passes added TMs to the cleanup element before recording a new
 * state.
 */
package org.brarimex.editor.quicktools.tm.mvc.cleanup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.quicktools.cards.CleanupCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.quicktools.tm.mvc.AbstractAddProjectTmController;
import org.brarimex.editor.tm.services.RemoteTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.wui.elements.QtCleanupElement;

public class QtCleanupAddProjectTmController extends AbstractAddProjectTmController {

  private static final Log LOG = LogFactory.getLog(QtCleanupAddProjectTmController.class);

  /**
   * Logged when no usable TM remains, which also covers a project whose only TMs are read-only
   * remote ones.
   */
  protected static final String NO_PROJECT_TM = "Project doesn't have TMs that can be used for cleanup."; //$NON-NLS-1$

  @Override
  public Class<?> getParameterClass() {
    return QtCleanupAddProjectTmParameter.class;
  }

  /**
   * Rejects a descriptor only when it is both remote and read-only. A read-only local TM or a
   * writable remote TM still passes.
   */
  private boolean canAddTm(TmConnectionDescriptor descriptor) {
    boolean canAddTm = true;

    if (descriptor instanceof RemoteTmConnectionDescriptor && descriptor.isReadOnly()) {
      canAddTm = false;
    }

    return canAddTm;
  }

  @Override
  protected List<TmConnectionDescriptor> provideProjectTms(MlProject mlProject) {
    List<TmConnectionDescriptor> tmList = new ArrayList<>();

    if (Objects.nonNull(mlProject)) {
      List<BlProject> blProjects = mlProject.getBlProjects();
      for (BlProject blProject : blProjects) {
        TmProjectConfigurationItem item = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);

        for (TmConnectionDescriptor descriptor : item.getTmConnectionDescriptors()) {
          if (canAddTm(descriptor)) {
            tmList.add(descriptor);
          }
        }
      }
    }

    if (tmList.isEmpty() && LOG.isWarnEnabled()) {
      LOG.warn(NO_PROJECT_TM);
    }

    return tmList;
  }

  @Override
  protected TmGridExchanger provideTmGrid() {
    QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();

    return qtCardsHolder.<CleanupCard> getQtCard(CleanupCard.class).getTmGrid();
  }

  @Override
  protected void updateWuiElement(Map<String, TmConnectionDescriptorHolder> addedTms) {
    QtCleanupElement cleanupElement = getWuiElementHolder().getElement(QtCleanupElement.class);

    // Set before createState so that the new state carries the added TMs.
    cleanupElement.setAddedTms(addedTms);

    createState(cleanupElement);
  }

}
