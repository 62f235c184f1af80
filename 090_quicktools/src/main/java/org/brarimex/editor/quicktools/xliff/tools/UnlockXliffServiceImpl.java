/*
 * Unlocks segments in the given files through TxlfUnlocker, which takes no configuration, only a
 * listener that reports to the caller's monitor; a new unlocker is built per call and its
 * statistics are returned unchanged.
 */
package org.brarimex.editor.quicktools.xliff.tools;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.quicktools.services.UnlockXliffService;
import org.brarimex.editor.quicktools.xliff.tools.process.XliffProcessStatusListener;
import org.brarimex.tm3.xliff.tools.statistics.UnlockReportStatistics;
import org.brarimex.tm3.xliff.tools.unlocker.TxlfUnlocker;

public class UnlockXliffServiceImpl implements UnlockXliffService {

    @Override
    public UnlockReportStatistics unlock(final List<String> filePaths, final ProcessMonitor monitor) {
        TxlfUnlocker txlfUnlocker = new TxlfUnlocker(new XliffProcessStatusListener(monitor));
        return txlfUnlocker.unlock(filePaths);
    }

}
