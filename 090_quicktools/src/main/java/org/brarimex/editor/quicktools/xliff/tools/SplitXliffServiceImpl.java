/*
 * Splits translation files through TxlfSplitter after checking the request and choosing a split
 * method. split validates the file list and custom location and maps the UI split option to a
 * SplitMethod, both of which can throw before any splitter exists. It then builds the splitter,
 * attaches a listener that reports to the caller's monitor, sets a configuration holding the
 * remaining options and runs the split on the file list. Only the split method travels as an
 * argument; the subfolder, location and entry limit reach the splitter through configuration keys.
 */
package org.brarimex.editor.quicktools.xliff.tools;

import java.io.File;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.quicktools.services.SplitXliffService;
import org.brarimex.editor.quicktools.services.items.QtAdvancedSplitFileOption;
import org.brarimex.editor.quicktools.xliff.tools.process.XliffProcessStatusListener;
import org.brarimex.tm3.xliff.tools.splitter.SplitMethod;
import org.brarimex.tm3.xliff.tools.splitter.TxlfSplitter;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;

public class SplitXliffServiceImpl implements SplitXliffService {

    private static final String CUSTOM_LOCATION_NOT_VALID = "customLocation isn't a directory and/or doesn't exists";
    private static final String FILES_NOT_SPECIFIED = "files must be specified";
    private static final String UNRECOGNIZED_SPLIT_METHOD = "Unrecognized Split Method option";

    @Override
    public ReportStatistics split(final SplitServiceConfiguration serviceConfiguration, final ProcessMonitor monitor) {
        // Checks only the files and the custom location; the split option is checked by
        // determineSplitMethod, and maxEntries is not checked at all.
        checkConfiguration(serviceConfiguration);

        SplitMethod splitMethod = determineSplitMethod(serviceConfiguration.getSplitFileOption());

        TxlfSplitter txlfSplitter = new TxlfSplitter(FeatureSwitch.USE_SEGMENTS_HIDDEN);
        // Listener and configuration are set after construction and before split is called, so the
        // run reports to this monitor and sees these options.
        txlfSplitter.setListener(new XliffProcessStatusListener(monitor));

        Configuration configuration = prepareConfiguration(serviceConfiguration);
        txlfSplitter.setConfiguration(configuration);

        return txlfSplitter.split(serviceConfiguration.getFiles(), splitMethod);
    }

    private void checkConfiguration(final SplitServiceConfiguration serviceConfiguration) {
        if (CollectionUtils.isEmpty(serviceConfiguration.getFiles())) {
            throw new IllegalArgumentException(FILES_NOT_SPECIFIED);
        }

        String customLocation = serviceConfiguration.getCustomLocation();

        // An empty location means no custom location; a non-empty one that is a plain file or does
        // not exist is rejected.
        if (!StringUtils.isEmpty(customLocation) && !new File(customLocation).isDirectory()) {
            throw new IllegalArgumentException(CUSTOM_LOCATION_NOT_VALID);
        }
    }

    private SplitMethod determineSplitMethod(final QtAdvancedSplitFileOption splitFileOption) {
        SplitMethod splitMethod;
        // Switching on a null option throws NullPointerException, not the IllegalArgumentException
        // in the default branch.
        switch (splitFileOption) {
            case SPLIT_TUs:
                splitMethod = SplitMethod.SPLIT_BY_SEGMENTS;
                break;
            case SPLIT_WORDS:
                splitMethod = SplitMethod.SPLIT_BY_WORDS;
                break;
            case SPLIT_TO_PARTS:
                splitMethod = SplitMethod.SPLIT_TO_PARTS;
                break;
            // Reached by any option constant other than the three mapped above, so a new constant
            // must be added here before it can be used.
            default:
                throw new IllegalArgumentException(UNRECOGNIZED_SPLIT_METHOD);
        }
        return splitMethod;
    }

    private Configuration prepareConfiguration(final SplitServiceConfiguration serviceConfiguration) {
        Configuration configuration = new BaseConfiguration();
        configuration.setProperty("split.txlf.subfolder.name",
                serviceConfiguration.getSubfolderName());
        configuration.setProperty("split.txlf.custom.location",
                serviceConfiguration.getCustomLocation());
        // The int is autoboxed; with no setter call it stores 0.
        configuration.setProperty("split.txlf.max.entries", serviceConfiguration.getMaxEntries());
        return configuration;
    }
}
