/*
 * Records when XLIFF documents of a BlProject were last saved, and stamps its MlProject's shared
 * data with the same time. Both public methods funnel into updateXliffsDate, which takes one clock
 * reading, writes it to each matching valid descriptor, saves the configuration item back, then
 * updates the MlProject.
 */
package org.brarimex.editor.project.statistics;

import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;

public class LastSavedDateUpdater {

    public void updateXliffDate(BlProject blProject, String xliffId) {
        updateXliffsDate(blProject, Arrays.asList(xliffId));
    }

    public void updateXliffsDate(BlProject blProject, List<String> xliffIds) {
        if (blProject != null && xliffIds != null) {
            XliffFilesProjectConfigurationItem xliffItem = blProject.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

            // One reading for the whole batch, so every document and the MlProject record the same
            // instant.
            long currentTimestamp = System.currentTimeMillis();
            for (String xliffId : xliffIds) {
                XliffDocumentDescriptor xliffDesc = xliffItem.getXliffDescriptorById(xliffId);
                // Ids with no descriptor, or descriptors not marked valid, are skipped without
                // error.
                if (xliffDesc != null && xliffDesc.isValidXliff()) {
                    xliffDesc.setLastSavedDate(currentTimestamp);
                }
            }
            // The item is written back and the MlProject stamped even when the list is empty or no
            // id matched.
            blProject.updateProjectConfigurationItem(xliffItem);
            updateMlProject(blProject, currentTimestamp);
        }
    }

    private void updateMlProject(BlProject blProject, long currentTimestamp) {
        if (blProject != null) {
            MlProject mlProject = blProject.getMlProject();
            MlSharedDataConfigurationItem projectConfigurationItem = mlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
            projectConfigurationItem.setLastSavedDate(currentTimestamp);
            mlProject.updateProjectConfigurationItem(projectConfigurationItem);
        }
    }

}
