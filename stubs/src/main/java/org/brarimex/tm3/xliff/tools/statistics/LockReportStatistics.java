// Stand-in for the maker's tm3 XLIFF tools library: the outcome of locking segments in several files.
package org.brarimex.tm3.xliff.tools.statistics;

import java.util.ArrayList;
import java.util.List;

public class LockReportStatistics extends ReportStatistics {

    private final List<LockStatisticsHolder> _lockStatistics = new ArrayList<>();

    public List<LockStatisticsHolder> getLockStatistics() {
        return _lockStatistics;
    }
}
