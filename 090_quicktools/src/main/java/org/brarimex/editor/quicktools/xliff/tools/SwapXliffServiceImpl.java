/*
 * Swaps source and target in a list of translation files through TxlfSwapper. The clear-target and
 * remove-notes flags are copied into a new configuration under fixed keys. The swapper is built
 * from that configuration and a listener that reports to the caller's monitor, and its statistics
 * are returned unchanged. Each call creates its own configuration and swapper.
 */
package org.brarimex.editor.quicktools.xliff.tools;

import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.quicktools.services.SwapXliffService;
import org.brarimex.editor.quicktools.xliff.tools.process.XliffProcessStatusListener;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;
import org.brarimex.tm3.xliff.tools.swapper.TxlfSwapper;

public class SwapXliffServiceImpl implements SwapXliffService {

    @Override
    public ReportStatistics swap(final List<String> filePaths, final ProcessMonitor monitor, final boolean clearTarget,
            final boolean removeNotes) {
        Configuration configuration = provideConfiguration(clearTarget, removeNotes);

        TxlfSwapper txlfSwapper = new TxlfSwapper(configuration, new XliffProcessStatusListener(monitor));

        return txlfSwapper.swap(filePaths);
    }

    /**
     * A new configuration per call keeps one swap's flags from leaking into the next.
     */
    private Configuration provideConfiguration(final boolean clearTarget, final boolean removeNotes) {
        Configuration configuration = new BaseConfiguration();
        configuration.setProperty("swap.txlf.clear.target", Boolean.valueOf(clearTarget));
        configuration.setProperty("swap.txlf.remove.notes", Boolean.valueOf(removeNotes));
        return configuration;
    }

}
