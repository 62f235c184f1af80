// Stand-in for the maker's tm3 analyzer library: names the component that hands a file to the
// notification callback, and the file's name.
package org.brarimex.tm3.analyzer;

public class AnalyzerComponentInfo {

    private final String _componentId;
    private final String _fileName;

    public AnalyzerComponentInfo(String componentId, String fileName) {
        _componentId = componentId;
        _fileName = fileName;
    }

    public String getComponentId() {
        return _componentId;
    }

    public String getFileName() {
        return _fileName;
    }
}
