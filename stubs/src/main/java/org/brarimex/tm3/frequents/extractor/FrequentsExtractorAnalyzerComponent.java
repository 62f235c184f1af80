// Stand-in for the maker's tm3 frequents library: the analysis step ("frequentsextractor") that finds
// the segments whose source occurs at least "frequents.extractor.threshold" times in all documents.
// Each is recorded once, in the document it first occurs in. Locked segments and exact or context
// matches are left out when "frequents.extractor.ignorelockedsegment", "...ignoreexactmatch" or
// "...ignorecontextmatch" say so.
package org.brarimex.tm3.frequents.extractor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.leveragesupport.util.ContentUtils;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;

public class FrequentsExtractorAnalyzerComponent extends AnalyzerComponent {

    private static final class Occurrences {
        final TranslatableContent _source;
        final DocumentStatistics _firstDocument;
        int _count;

        Occurrences(TranslatableContent source, DocumentStatistics firstDocument) {
            _source = source;
            _firstDocument = firstDocument;
        }
    }

    private final Map<String, Occurrences> _occurrences = new LinkedHashMap<>();
    private int _threshold;
    private boolean _ignoreContextMatches;
    private boolean _ignoreExactMatches;
    private boolean _ignoreLockedSegments;

    @Override
    public String getId() {
        return "frequentsextractor";
    }

    @Override
    public void initialize(AnalyzerConfiguration configuration, StatisticsImpl statistics) {
        Configuration settings = configuration.getConfiguration();
        _threshold = Math.max(2, settings.getInt("frequents.extractor.threshold", 2));
        _ignoreContextMatches = settings.getBoolean("frequents.extractor.ignorecontextmatch", false);
        _ignoreExactMatches = settings.getBoolean("frequents.extractor.ignoreexactmatch", false);
        _ignoreLockedSegments = settings.getBoolean("frequents.extractor.ignorelockedsegment", false);
        _occurrences.clear();
    }

    @Override
    public boolean processParagraph(XliffParagraph paragraph, DocumentStatistics statistics) {
        FrequentsInfoBean info = statistics.getFrequentsInfo();
        for (XliffSegment segment : paragraph.getSegmentsIterator()) {
            if (segment.isHidden() || segment.getSource().isEmpty()) {
                continue;
            }
            info.addSegment();
            XliffTarget target = segment.getTarget();
            XliffTargetStateQualifierEnum qualifier = target == null ? null : target.getStateQualifier();
            if (_ignoreLockedSegments && segment.isLocked()
                    || _ignoreExactMatches && qualifier == XliffTargetStateQualifierEnum.EXACT_MATCH
                    || _ignoreContextMatches && qualifier == XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH) {
                info.addIgnored();
                continue;
            }
            String key = segment.getSource().getXliffContent().trim().replaceAll("\\s+", " ");
            _occurrences.computeIfAbsent(key, k -> new Occurrences(ContentUtils.copy(segment.getSource()), statistics))._count++;
        }
        return false;
    }

    /** The documents were counted before the frequent segments were known, so both get them now. */
    @Override
    public void analysisFinished(AnalyzerConfiguration configuration, StatisticsImpl statistics) {
        for (Occurrences occurrences : _occurrences.values()) {
            if (occurrences._count >= _threshold) {
                occurrences._firstDocument.getFrequentsInfo().addRepetition(occurrences._source);
                statistics.getBatchStatistics().getFrequentsInfo().addRepetition(occurrences._source);
            }
        }
    }

    @Override
    public void finish(StatisticsImpl statistics) {
        _occurrences.clear();
    }
}
