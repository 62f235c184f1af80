// Stand-in for the maker's tm3 transcheck library: what a transcheck report shows: the configuration
// (which checks ran) and the errors of each file.
package org.brarimex.tm3.transcheck.reports;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class TransCheckReportData {

    private final TransCheckConfig _config;
    private final Map<String, List<SegmentError>> _errorsPerFile = new LinkedHashMap<>();

    public TransCheckReportData(TransCheckConfig config) {
        _config = config;
    }

    public void add(String fileName, List<SegmentError> errors) {
        _errorsPerFile.computeIfAbsent(fileName, key -> new ArrayList<>()).addAll(errors);
    }

    public TransCheckConfig getConfig() {
        return _config;
    }

    public Map<String, List<SegmentError>> getErrorsPerFile() {
        return _errorsPerFile;
    }
}
