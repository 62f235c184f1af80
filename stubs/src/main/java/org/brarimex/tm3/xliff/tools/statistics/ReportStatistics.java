// Stand-in for the maker's tm3 XLIFF tools library: the outcome of a tool run over several files.
package org.brarimex.tm3.xliff.tools.statistics;

import java.util.ArrayList;
import java.util.List;

public class ReportStatistics {

    private final List<ErrorHolder> _errors = new ArrayList<>();

    /** Records a file that was skipped because of an error. */
    public void addError(String documentPath, String errorMessage) {
        _errors.add(new ErrorHolder(documentPath, errorMessage));
    }

    public List<ErrorHolder> getErrors() {
        return _errors;
    }

    /** The number of files skipped because of errors. */
    public int getIgnoredCount() {
        return _errors.size();
    }
}
