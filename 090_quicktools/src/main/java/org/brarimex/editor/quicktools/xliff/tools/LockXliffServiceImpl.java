/*
 * Locks segments in a list of translation files by handing the work to TxlfLocker. The two boolean
 * options are copied into a new in-memory configuration under fixed keys. The locker is built from
 * that configuration and a listener that reports progress to the caller's monitor, and its
 * statistics are returned unchanged. Each call builds its own configuration and locker, so calls
 * share no state.
 */
package org.brarimex.editor.quicktools.xliff.tools;

import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.quicktools.services.LockXliffService;
import org.brarimex.editor.quicktools.xliff.tools.process.XliffProcessStatusListener;
import org.brarimex.tm3.xliff.tools.locker.TxlfLocker;
import org.brarimex.tm3.xliff.tools.statistics.LockReportStatistics;

public class LockXliffServiceImpl implements LockXliffService {

    @Override
    public LockReportStatistics lock(final List<String> filePaths, final ProcessMonitor monitor,
            final boolean lock100Matches, final boolean lockContextMatches) {
        Configuration configuration = provideConfiguration(lock100Matches, lockContextMatches);

        TxlfLocker txlfLocker = new TxlfLocker(configuration, new XliffProcessStatusListener(monitor));

        return txlfLocker.lock(filePaths);
    }

    /**
     * A new configuration is created on every call, so settings from one lock run never carry over
     * into another.
     */
    private Configuration provideConfiguration(final boolean lock100Matches, final boolean lockContextMatches) {
        Configuration configuration = new BaseConfiguration();
        configuration.setProperty("lock.txlf.exact.match", Boolean.valueOf(lock100Matches));
        configuration.setProperty("lock.txlf.context.match", Boolean.valueOf(lockContextMatches));
        return configuration;
    }

}
