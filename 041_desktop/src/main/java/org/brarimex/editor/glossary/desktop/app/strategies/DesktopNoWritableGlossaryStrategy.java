/*
 * Fills the dialog content map shown on desktop when no writable glossary is available. The
 * selected valid remote descriptors are read from the project configuration item. They are handed
 * to a NoWritableRemoteGlossaryDialogPopulator for the remote part of the dialog. Their emptiness
 * alone then decides whether the local-glossary option starts selected. The populator is created
 * once in the constructor and kept for the life of the strategy.
 */
package org.brarimex.editor.glossary.desktop.app.strategies;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.NoWritableGlossaryStrategy;
import org.brarimex.editor.glossary.services.NoWritableRemoteGlossaryDialogPopulator;

public class DesktopNoWritableGlossaryStrategy implements NoWritableGlossaryStrategy {

    /**
     * Set only by the constructor through the private setter, so it is never replaced after
     * construction.
     */
    private NoWritableRemoteGlossaryDialogPopulator _noWritableRemoteGlossaryDialogPopulator;

    public DesktopNoWritableGlossaryStrategy() {
        setNoWritableRemoteGlossaryDialogPopulator(new NoWritableRemoteGlossaryDialogPopulator());
    }

    public NoWritableRemoteGlossaryDialogPopulator getNoWritableRemoteGlossaryDialogPopulator() {
        return _noWritableRemoteGlossaryDialogPopulator;
    }

    /**
     * The item must be a GlossaryProjectConfigurationItem, or the cast throws ClassCastException;
     * the method writes into dialogContent and returns true in every case.
     */
    @Override
    public boolean populateDialogContent(Object item, Map<String, Object> dialogContent) {
        Collection<GlossaryConnectionDescriptor> selectedValidRemoteDescriptors = ((GlossaryProjectConfigurationItem) item).provideSelectedValidRemoteDescriptors();
        boolean remoteGlossaryExist = !selectedValidRemoteDescriptors.isEmpty();

        populateRemoteGlossaryData(dialogContent, selectedValidRemoteDescriptors);
        populateLocalGlossaryData(dialogContent, remoteGlossaryExist);

        return true;
    }

    /**
     * The local option is always enabled and visible; only its selection depends on the remote
     * descriptors.
     */
    private void populateLocalGlossaryData(Map<String, Object> dialogContent, boolean remoteGlossaryExist) {
        Map<String, Object> localGlossaryOption = new HashMap<>();

        localGlossaryOption.put("disabled", Boolean.FALSE);
        localGlossaryOption.put("hidden", Boolean.FALSE);
        // Preselected only when there is no remote glossary: with one or more selected valid
        // remote descriptors this is false, with none it is true.
        localGlossaryOption.put("selected", !remoteGlossaryExist);

        dialogContent.put("createLocalGlossaryOption", localGlossaryOption);
    }

    private void populateRemoteGlossaryData(Map<String, Object> dialogContent,
            Collection<GlossaryConnectionDescriptor> selectedValidRemoteDescriptors) {
        getNoWritableRemoteGlossaryDialogPopulator()
                .populateRemoteGlossaryData(selectedValidRemoteDescriptors, dialogContent);
    }

    private void setNoWritableRemoteGlossaryDialogPopulator(NoWritableRemoteGlossaryDialogPopulator noWritableRemoteGlossaryDialogPopulator) {
        _noWritableRemoteGlossaryDialogPopulator = noWritableRemoteGlossaryDialogPopulator;
    }
}
