// Stand-in for the maker's tm3 analyzer library: the components an analyzer may run, in order.
package org.brarimex.tm3.analyzer.impl;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.tm3.analyzer.AnalyzerComponent;

public class AnalysisProcessorHolder {

    private List<AnalyzerComponent> _analyzerComponents = new ArrayList<>();

    public List<AnalyzerComponent> getAnalyzerComponents() {
        return _analyzerComponents;
    }

    public void setAnalyzerComponents(List<AnalyzerComponent> analyzerComponents) {
        _analyzerComponents = analyzerComponents;
    }
}
