/*
 * Merges a set of translation files through TxlfMerger after checking the request. merge first
 * validates the MergeServiceConfiguration and fails fast with IllegalArgumentException. It then
 * attaches a listener that reports to the caller's monitor, copies the options into a new
 * configuration and passes the file list to the merger, returning its statistics. Because
 * validation comes first, a rejected request never creates a merger or a listener.
 */
package org.brarimex.editor.quicktools.xliff.tools;

import java.io.File;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.quicktools.services.MergeXliffService;
import org.brarimex.editor.quicktools.xliff.tools.process.XliffProcessStatusListener;
import org.brarimex.tm3.xliff.tools.merger.TxlfMerger;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;

public class MergeXliffServiceImpl implements MergeXliffService {

    private static final String FILES_NOT_SPECIFIED = "files must be specified";
    private static final String CUSTOM_LOCATION_NOT_VALID = "customLocation isn't a directory and/or doesn't exists";
    private static final String ORIGINAL_TXLF_LOCATION_NOT_VALID = "originalTxlfLocation isn't a directory and/or doesn't exists";

    @Override
    public ReportStatistics merge(final MergeServiceConfiguration serviceConfiguration, final ProcessMonitor monitor) {

        // Must run first: the merger is built only after the file list and both optional
        // directories have passed the checks.
        checkConfiguration(serviceConfiguration);

        TxlfMerger txlfMerger = new TxlfMerger();
        txlfMerger.setListener(new XliffProcessStatusListener(monitor));

        Configuration configuration = prepareConfiguration(serviceConfiguration);
        txlfMerger.setConfiguration(configuration);

        return txlfMerger.merge(serviceConfiguration.getFiles());
    }

    private void checkConfiguration(final MergeServiceConfiguration serviceConfiguration) {
        // Null and empty lists are both rejected, since CollectionUtils.isEmpty treats them the
        // same way.
        if (CollectionUtils.isEmpty(serviceConfiguration.getFiles())) {
            throw new IllegalArgumentException(FILES_NOT_SPECIFIED);
        }

        String customLocation = serviceConfiguration.getCustomLocation();
        // A location is checked only when it is non-empty; a path to a plain file, or to nothing,
        // then fails because File.isDirectory returns false in both cases.
        if (StringUtils.isNotEmpty(customLocation) && !new File(customLocation).isDirectory()) {
            throw new IllegalArgumentException(CUSTOM_LOCATION_NOT_VALID);
        }

        String originalTxlfLocation = serviceConfiguration.getMasterFilesDirectory();
        if (StringUtils.isNotEmpty(originalTxlfLocation) && !new File(originalTxlfLocation).isDirectory()) {
            throw new IllegalArgumentException(ORIGINAL_TXLF_LOCATION_NOT_VALID);
        }
    }

    private Configuration prepareConfiguration(final MergeServiceConfiguration serviceConfiguration) {
        Configuration configuration = new BaseConfiguration();
        configuration.setProperty("merge.txlf.subfolder.name",
                serviceConfiguration.getSubfolderName());
        configuration.setProperty("merge.txlf.custom.location",
                serviceConfiguration.getCustomLocation());
        // The boolean is autoboxed into the configuration; the string options around it are copied
        // without checks, so an unset subfolder name reaches the merger exactly as the getter
        // returns it.
        configuration.setProperty("merge.txlf.create.new.merged", serviceConfiguration.isCreateNewMerged());
        configuration.setProperty("merge.txlf.master.directory",
                serviceConfiguration.getMasterFilesDirectory());
        return configuration;
    }

}
