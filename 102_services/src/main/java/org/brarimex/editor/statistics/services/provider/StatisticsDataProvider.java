/*
 * Returns the StatisticsData for the current user context. A non-desktop context with a temporary
 * context gets one DefaultStatisticsData, cached there and reused. In every other case a fresh
 * DummyStatisticsData is returned.
 */
package org.brarimex.editor.statistics.services.provider;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;

public class StatisticsDataProvider {

    private StatisticsDataProvider() {
        throw new IllegalStateException("Utility class");
    }

    public static StatisticsData provide() {
        UserContext uc = ContextHolder.getContext();
        // The dummy is the fallback, so a missing context, a desktop context or a missing
        // temporary context all yield an object whose writes are dropped.
        StatisticsData statisticsData = new DummyStatisticsData();
        if (uc != null && !uc.isDesktop()) {
            TemporaryContext tc = uc.getTemporaryContext();
            if (tc != null) {
                statisticsData = (StatisticsData) tc.getItem(StatisticsData.class);
                // The first call for this temporary context stores a new instance under the
                // StatisticsData class key, so later calls share it.
                if (statisticsData == null) {
                    statisticsData = new DefaultStatisticsData();
                    tc.setItem(StatisticsData.class, statisticsData);
                }
            }
        }

        return statisticsData;
    }

}
