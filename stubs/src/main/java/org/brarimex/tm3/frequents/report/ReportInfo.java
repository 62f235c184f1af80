// Stand-in for the maker's tm3 frequents library: the content of a frequents extraction report.
package org.brarimex.tm3.frequents.report;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.tm3.frequents.report.extraction.ExtractionConfigurationOptions;
import org.brarimex.tm3.frequents.report.extraction.ExtractionFileInfo;

public class ReportInfo {

    private final List<ExtractionFileInfo> _fileInfos = new ArrayList<>();
    private ExtractionConfigurationOptions _configurationOptions;
    private List<UniqueFileInfo> _uniqueFilesInfo = new ArrayList<>();

    public void addFileInfo(ExtractionFileInfo fileInfo) {
        _fileInfos.add(fileInfo);
    }

    public List<ExtractionFileInfo> getFileInfos() {
        return _fileInfos;
    }

    public ExtractionConfigurationOptions getConfigurationOptions() {
        return _configurationOptions;
    }

    public void setConfigurationOptions(ExtractionConfigurationOptions configurationOptions) {
        _configurationOptions = configurationOptions;
    }

    public List<UniqueFileInfo> getUniqueFilesInfo() {
        return _uniqueFilesInfo;
    }

    public void setUniqueFilesInfo(List<UniqueFileInfo> uniqueFilesInfo) {
        _uniqueFilesInfo = uniqueFilesInfo;
    }
}
