// Stand-in for the maker's tm3 XLIFF tools library: unlocks every locked segment.
package org.brarimex.tm3.xliff.tools.unlocker;

import java.util.List;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.tm3.xliff.tools.TxlfTool;
import org.brarimex.tm3.xliff.tools.statistics.UnlockReportStatistics;
import org.brarimex.tm3.xliff.tools.statistics.UnlockStatisticsHolder;

public class TxlfUnlocker extends TxlfTool {

    public TxlfUnlocker(ProcessStatusListener listener) {
        setListener(listener);
    }

    public UnlockReportStatistics unlock(List<String> paths) {
        UnlockReportStatistics statistics = new UnlockReportStatistics();
        forEachFile(paths, statistics, "unlock", path -> statistics.getUnlockStatistics()
                .add(new UnlockStatisticsHolder(path, changeSegments(path, segment -> {
                    if (!segment.isLocked()) {
                        return false;
                    }
                    segment.updateLocked(null);
                    return true;
                }))));
        return statistics;
    }
}
