// Stand-in for the maker's tm3 statistics library: what the analysis components counted in one
// document (or, for the batch, in all of them).
package org.brarimex.tm3.statistics;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.brarimex.configuration.fuzzybands.FuzzyBandDescriptorImpl;
import org.brarimex.configuration.fuzzybands.FuzzyBandsDescriptorImpl;
import org.brarimex.tm3.api.configuration.leverage.fuzzyBands.FuzzyBandDescriptor;
import org.brarimex.tm3.cleaner.CleanupInfoBean;
import org.brarimex.tm3.frequents.extractor.FrequentsInfoBean;
import org.brarimex.tm3.leverager.LeverageInfoBean;

public class DocumentStatistics {

    private String _documentName;
    private LeverageInfoBean _leveragingInfo;
    private CleanupInfoBean _cleanupInfo = new CleanupInfoBean();
    private final FrequentsInfoBean _frequentsInfo = new FrequentsInfoBean();

    /**
     * The fuzzy bands come from "analyzer.report.fuzzybands" ("name:min:max" entries), else they are
     * 95-99, 85-94, 75-84 and 50-74.
     */
    public DocumentStatistics(Configuration configuration) {
        List<FuzzyBandDescriptor> bands = new ArrayList<>();
        if (configuration != null) {
            for (Object band : configuration.getList("analyzer.report.fuzzybands")) {
                String[] parts = String.valueOf(band).split(":");
                if (parts.length == 3) {
                    bands.add(new FuzzyBandDescriptorImpl(parts[0], Integer.parseInt(parts[1].trim()),
                            Integer.parseInt(parts[2].trim())));
                }
            }
        }
        if (bands.isEmpty()) {
            bands.add(new FuzzyBandDescriptorImpl("95% - 99%", 95, 99));
            bands.add(new FuzzyBandDescriptorImpl("85% - 94%", 85, 94));
            bands.add(new FuzzyBandDescriptorImpl("75% - 84%", 75, 84));
            bands.add(new FuzzyBandDescriptorImpl("50% - 74%", 50, 74));
        }
        _leveragingInfo = new LeverageInfoBean(new FuzzyBandsDescriptorImpl(bands));
    }

    /** Adds the counts of a document to these (batch) statistics. */
    public void append(DocumentStatistics other) {
        _leveragingInfo.append(other._leveragingInfo);
        _cleanupInfo.append(other._cleanupInfo);
        _frequentsInfo.append(other._frequentsInfo);
    }

    public String getDocumentName() {
        return _documentName;
    }

    public void setDocumentName(String documentName) {
        _documentName = documentName;
    }

    public LeverageInfoBean getLeveragingInfo() {
        return _leveragingInfo;
    }

    public void setLeveragingInfo(LeverageInfoBean leveragingInfo) {
        _leveragingInfo = leveragingInfo;
    }

    public CleanupInfoBean getCleanupInfo() {
        return _cleanupInfo;
    }

    public void setCleanupInfo(CleanupInfoBean cleanupInfo) {
        _cleanupInfo = cleanupInfo;
    }

    public FrequentsInfoBean getFrequentsInfo() {
        return _frequentsInfo;
    }
}
