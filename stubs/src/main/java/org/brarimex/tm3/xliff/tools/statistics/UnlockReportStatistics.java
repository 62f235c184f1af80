// Stand-in for the maker's tm3 XLIFF tools library: the outcome of unlocking segments in several files.
package org.brarimex.tm3.xliff.tools.statistics;

import java.util.ArrayList;
import java.util.List;

public class UnlockReportStatistics extends ReportStatistics {

    private final List<UnlockStatisticsHolder> _unlockStatistics = new ArrayList<>();

    public List<UnlockStatisticsHolder> getUnlockStatistics() {
        return _unlockStatistics;
    }
}
