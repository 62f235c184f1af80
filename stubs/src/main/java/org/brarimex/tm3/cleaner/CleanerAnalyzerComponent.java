// Stand-in for the maker's tm3 cleaner library: the analysis step ("cleaner") that writes the
// translated segments into the TMs ("tm.loginurl") the way "cleaner.addmode" says (alwaysAdd,
// dontOverwrite, overwrite, overwriteAttribute, dontAdd). Targets still as a TM or MT gave them are
// written only when the matching "cleaner.writeUnedited..." setting allows it. The TUs get the
// attributes "cleaner.update.attribute.NAME" (or "tm.custom.attribute.NAME"), "%value%" taking the
// document's value, and the user "tm.cleanup.defaultuser".
package org.brarimex.tm3.cleaner;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.InitializeException;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.brarimex.tm3.leverager.TmConnections;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;

public class CleanerAnalyzerComponent extends AnalyzerComponent {

    private Configuration _configuration;
    private TmRepositoriesProvider _tms;
    private UpdateOption _updateOption;
    private Map<String, String> _attributes;
    private XliffDocument _document;

    @Override
    public String getId() {
        return "cleaner";
    }

    @Override
    public void initialize(AnalyzerConfiguration configuration, StatisticsImpl statistics) throws InitializeException {
        _configuration = configuration.getConfiguration();
        switch (_configuration.getString("cleaner.addmode", "")) {
        case "alwaysAdd":
            _updateOption = UpdateOption.APPEND;
            break;
        case "dontOverwrite":
            _updateOption = UpdateOption.DONTOVERWRITE;
            break;
        case "overwriteAttribute":
            _updateOption = UpdateOption.OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES;
            break;
        case "dontAdd":
            _updateOption = UpdateOption.SKIP;
            break;
        default:
            _updateOption = UpdateOption.OVERWRITE;
            break;
        }
        _attributes = new LinkedHashMap<>();
        for (String prefix : new String[] { "tm.custom.attribute.", "cleaner.update.attribute." }) {
            for (Iterator<String> keys = _configuration.getKeys(prefix.substring(0, prefix.length() - 1)); keys.hasNext();) {
                String key = keys.next();
                _attributes.put(key.substring(prefix.length()), _configuration.getString(key));
            }
        }
        _tms = TmConnections.connect(configuration, TmConnections.urls(_configuration, "tm.loginurl"),
                new java.util.ArrayList<>());
    }

    @Override
    public void startDocument(AnalysisDocument document, XliffDocument xliffDocument, DocumentStatistics statistics) {
        _document = xliffDocument;
    }

    @Override
    public boolean processParagraph(XliffParagraph paragraph, DocumentStatistics statistics) {
        CleanupInfoBean info = statistics.getCleanupInfo();
        for (XliffSegment segment : paragraph.getSegmentsIterator()) {
            if (segment.isHidden()) {
                continue;
            }
            info.addSegmentCount(1);
            XliffTarget target = segment.getTarget();
            if (target == null || target.isEmpty()) {
                info.addEmptyTarget();
                continue;
            }
            if (!isWritten(segment, target)) {
                info.addIgnored();
                continue;
            }
            int maxlen = segment.getMaxlen();
            if (maxlen > 0 && target.extractTextOnly().length() > maxlen) {
                info.addTargetTooLongError();
                continue;
            }
            info.addCleanedCount();
            try {
                if (_tms.updateSegment(tmSegment(segment), _updateOption)) {
                    info.addUpdateSuccess(1);
                } else {
                    info.addNotUpdated(1);
                }
            } catch (TmException e) {
                info.addUpdateErrors(1);
            }
        }
        return false;
    }

    /** Edited targets always; targets still as leveraged only when the settings allow it. */
    private boolean isWritten(XliffSegment segment, XliffTarget target) {
        if (segment.getEditStatus() == XliffSegmentEditStatus.MODIFIED || target.getStateQualifier() == null) {
            return true;
        }
        switch (target.getStateQualifier()) {
        case FUZZY_MATCH:
            return segment.getEditStatus() == XliffSegmentEditStatus.AUTO_PROPAGATED
                    ? _configuration.getBoolean("cleaner.writeAutopropagatedFuzzyMatches", false)
                    : _configuration.getBoolean("cleaner.writeUneditedFuzzyMatches", false);
        case EXACT_MATCH:
            return _configuration.getBoolean("cleaner.writeUneditedExactMatches", false);
        case IN_CONTEXT_MATCH:
            return _configuration.getBoolean("cleaner.writeUneditedContextMatches", false);
        case MT_SUGGESTION:
            return _configuration.getBoolean("cleaner.writeUneditedMtMatches", false);
        case ALIGNED:
            return _configuration.getBoolean("cleaner.writeUneditedAlignedTUs", false);
        case CLIENT_PROVIDED:
            return _configuration.getBoolean("cleaner.writeUneditedClientProvidedTUs", false);
        default:
            return true;
        }
    }

    private XliffTmSegment tmSegment(XliffSegment segment) {
        XliffTmSegment tmSegment = new XliffTmSegment(segment);
        Map<String, String> attributes = new LinkedHashMap<>();
        for (Map.Entry<String, String> attribute : _attributes.entrySet()) {
            String value = attribute.getValue();
            if ("%value%".equals(value) || Boolean.TRUE.toString().equals(value)) {
                value = documentValue(attribute.getKey());
            }
            if (value != null) {
                attributes.put(attribute.getKey(), value);
            }
        }
        tmSegment.setAttributeMap(attributes);
        tmSegment.setCreationUser(_configuration.getString("tm.cleanup.defaultuser", null));
        tmSegment.setCreationDate(new Date());
        return tmSegment;
    }

    private String documentValue(String attribute) {
        if (_document == null) {
            return null;
        }
        String value = _document.getUserAttributes().get(attribute);
        if (value == null) {
            value = _document.getSystemAttributes().get(attribute);
        }
        if (value == null && attribute.toLowerCase().contains("file")) {
            value = new java.io.File(_document.getSourceXliffAbsolutePath()).getName();
        }
        return value;
    }

    @Override
    public void finish(StatisticsImpl statistics) {
        if (_tms != null) {
            _tms.disconnect();
            _tms = null;
        }
    }
}
