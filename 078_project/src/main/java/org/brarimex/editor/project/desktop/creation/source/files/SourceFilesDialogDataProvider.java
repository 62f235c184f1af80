/*
 * Fetches the registry's descriptor for each requested file id and marks it supported or not by
 * comparing it with the project's locales. It returns the descriptors keyed by id. The supported
 * flag set here is what PcSourceFilesWuiDataHandler reports as VIEW_VALID.
 */
package org.brarimex.editor.project.desktop.creation.source.files;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.desktop.creation.impl.BilingualSourceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.SourceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.ui.model.PcSourceFileDataParameter;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryServiceProvider;
import org.brarimex.foundation.locale.Locale;

public class SourceFilesDialogDataProvider {

    public Map<String, SourceFileDescriptor> prepareLocaleValidatedSourceFileDescriptors(PcRegistryServiceProvider pcRegistryServiceProvider,
                                                                                         Locale projectSourceLocale,
                                                                                         List<Locale> projectTargetLocales,
                                                                                         List<PcSourceFileDataParameter> sourceFilesDataParameter) {
        Map<String, SourceFileDescriptor> sourceFilesPerId = new HashMap<>();

        // The registry service is requested again on each iteration; an id listed twice yields
        // only one map entry, the one put last.
        for (PcSourceFileDataParameter sourceFileDataParameter : sourceFilesDataParameter) {
            String sourceFileId = sourceFileDataParameter.getFileId();

            SourceFileDescriptor descriptor = pcRegistryServiceProvider.providePcRegistryService()
                                                                       .getSourceFileDescriptor(sourceFileId);

            boolean isBilingualFile = descriptor.isBilingualFile();
            boolean supported;
            // Monolingual files are always supported; only bilingual files are checked against the
            // project locales.
            if (isBilingualFile) {
                supported = validProjectLocales((BilingualSourceFileDescriptor) descriptor,
                                                projectSourceLocale,
                                                projectTargetLocales);
            } else {
                supported = true;
            }

            descriptor.setSupported(supported);
            sourceFilesPerId.put(sourceFileId, descriptor);
        }

        return sourceFilesPerId;
    }

    /**
     * True only when the file's source equals the project source and the file's target is among
     * the project targets; for example, a project with en and [de, fr] accepts en-fr but not en-it
     * or de-fr. A null projectSourceLocale throws here.
     */
    private boolean validProjectLocales(BilingualSourceFileDescriptor bilingualFileDesc,
                                        Locale projectSourceLocale, List<Locale> projectTargetLocales) {
        Locale fileSourceLocale = bilingualFileDesc.getSourceLocale();
        Locale fileTargetLocale = bilingualFileDesc.getTargetLocale();

        return projectSourceLocale.equals(fileSourceLocale) && projectTargetLocales.contains(fileTargetLocale);
    }
}
