// Stand-in for the maker's tm3 XLIFF tools library: locks the segments whose target is an exact TM
// match ("lock.txlf.exact.match") or an in-context match ("lock.txlf.context.match").
package org.brarimex.tm3.xliff.tools.locker;

import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.xliff.tools.TxlfTool;
import org.brarimex.tm3.xliff.tools.statistics.LockReportStatistics;
import org.brarimex.tm3.xliff.tools.statistics.LockStatisticsHolder;

public class TxlfLocker extends TxlfTool {

    private final boolean _lockExactMatches;
    private final boolean _lockContextMatches;

    public TxlfLocker(Configuration configuration, ProcessStatusListener listener) {
        _lockExactMatches = configuration.getBoolean("lock.txlf.exact.match", false);
        _lockContextMatches = configuration.getBoolean("lock.txlf.context.match", false);
        setListener(listener);
    }

    public LockReportStatistics lock(List<String> paths) {
        LockReportStatistics statistics = new LockReportStatistics();
        forEachFile(paths, statistics, "lock", path -> statistics.getLockStatistics()
                .add(new LockStatisticsHolder(path, changeSegments(path, this::lock))));
        return statistics;
    }

    private boolean lock(XliffSegment segment) {
        XliffTarget target = segment.getTarget();
        if (segment.isLocked() || target == null || target.isEmpty()) {
            return false;
        }
        XliffTargetStateQualifierEnum qualifier = target.getStateQualifier();
        int score = target.getScore() == null ? -1 : target.getScore().getValue();
        boolean context = qualifier == XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH || score > 100;
        boolean exact = !context && (qualifier == XliffTargetStateQualifierEnum.EXACT_MATCH || score == 100);
        if (_lockContextMatches && context || _lockExactMatches && exact) {
            segment.updateLocked(Boolean.TRUE);
            return true;
        }
        return false;
    }
}
