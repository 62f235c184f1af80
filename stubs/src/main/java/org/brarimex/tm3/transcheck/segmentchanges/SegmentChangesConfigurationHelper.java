// Stand-in for the maker's tm3 transcheck library: holds the segment changes report settings of the
// editor (one object, changed in place by each report).
package org.brarimex.tm3.transcheck.segmentchanges;

public class SegmentChangesConfigurationHelper {

    private final SegmentChangesReporterConfiguration _wordfastConfig = new SegmentChangesReporterConfiguration();

    public SegmentChangesReporterConfiguration getWordfastConfig() {
        return _wordfastConfig;
    }
}
