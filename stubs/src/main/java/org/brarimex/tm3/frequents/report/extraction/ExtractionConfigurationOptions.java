// Stand-in for the maker's tm3 frequents library: the extraction options shown in the report.
package org.brarimex.tm3.frequents.report.extraction;

public class ExtractionConfigurationOptions {

    private String _configFile;
    private String _outputFileBasename;
    private boolean _oneOutputPerInput;
    private String _maxSegmentsPerOutput;
    private boolean _sortAlphabetically;

    /** The configuration file the options came from; none when they were set in code. */
    public String getConfigFile() {
        return _configFile;
    }

    public String getOutputFileBasename() {
        return _outputFileBasename;
    }

    public void setOutputFileBasename(String outputFileBasename) {
        _outputFileBasename = outputFileBasename;
    }

    public boolean isOneOutputPerInput() {
        return _oneOutputPerInput;
    }

    public void setOneOutputPerInput(boolean oneOutputPerInput) {
        _oneOutputPerInput = oneOutputPerInput;
    }

    public String getMaxSegmentsPerOutput() {
        return _maxSegmentsPerOutput;
    }

    public void setMaxSegmentsPerOutput(String maxSegmentsPerOutput) {
        _maxSegmentsPerOutput = maxSegmentsPerOutput;
    }

    public boolean isSortAlphabetically() {
        return _sortAlphabetically;
    }

    public void setSortAlphabetically(boolean sortAlphabetically) {
        _sortAlphabetically = sortAlphabetically;
    }
}
