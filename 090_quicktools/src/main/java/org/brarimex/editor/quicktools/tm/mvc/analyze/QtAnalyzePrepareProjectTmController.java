/*
 * Ties the shared prepare-project-TM flow to the analyze card. It names its parameter type and
 * flattens the TM descriptors of the given sub-projects into one list.
 */
package org.brarimex.editor.quicktools.tm.mvc.analyze;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareProjectTmController;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;

public class QtAnalyzePrepareProjectTmController extends AbstractPrepareProjectTmController {

  @Override
  public Class<?> getParameterClass() {
    return QtAnalyzePrepareProjectTmParameter.class;
  }

  @Override
  protected List<TmConnectionDescriptor> packTmList(List<BlProject> blProjects) {
    List<TmConnectionDescriptor> tmList = new ArrayList<>();

    for (BlProject blProject : blProjects) {
      TmProjectConfigurationItem item = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);

      for (TmConnectionDescriptor descriptor : item.getTmConnectionDescriptors()) {
        tmList.add(descriptor);
      }
    }

    return tmList;
  }
}
