/*
 * Ties the shared prepare-project-TM flow to the cleanup card. It names its parameter type and
 * lists the given sub-projects' TM descriptors, leaving out remote ones that are read-only.
 */
package org.brarimex.editor.quicktools.tm.mvc.cleanup;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareProjectTmController;
import org.brarimex.editor.tm.services.RemoteTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;

public class QtCleanupPrepareProjectTmController extends AbstractPrepareProjectTmController {

  @Override
  public Class<?> getParameterClass() {
    return QtCleanupPrepareProjectTmParameter.class;
  }

  /**
   * Uses the same rule as the cleanup add-project controller: returns false only for a remote
   * descriptor that is read-only.
   */
  private boolean canAddTm(TmConnectionDescriptor descriptor) {
    boolean canAddTm = true;

    if (descriptor instanceof RemoteTmConnectionDescriptor && descriptor.isReadOnly()) {
      canAddTm = false;
    }

    return canAddTm;
  }

  @Override
  protected List<TmConnectionDescriptor> packTmList(List<BlProject> blProjects) {
    List<TmConnectionDescriptor> tmList = new ArrayList<>();

    for (BlProject blProject : blProjects) {
      TmProjectConfigurationItem item = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);

      for (TmConnectionDescriptor descriptor : item.getTmConnectionDescriptors()) {
        if (canAddTm(descriptor)) {
          tmList.add(descriptor);
        }
      }
    }

    return tmList;
  }

}
