// Stand-in for the maker's tm3 transcheck library: checks whole documents: every segment with the
// checks the configuration turns on, then across the segments of all documents the consistency checks
// (the same source translated differently; the same translation for different sources, compared as
// the configuration says: case, numbers, tags, whitespace, punctuation). Writes the report and reports
// the progress to the listener.
package org.brarimex.tm3.transcheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffDocument.XliffParagraphIterator;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.components.ErrorCheckerBlacklist;
import org.brarimex.tm3.transcheck.components.ErrorCheckerCapitalization;
import org.brarimex.tm3.transcheck.components.ErrorCheckerEditedContext;
import org.brarimex.tm3.transcheck.components.ErrorCheckerEditedExact;
import org.brarimex.tm3.transcheck.components.ErrorCheckerEditedSource;
import org.brarimex.tm3.transcheck.components.ErrorCheckerEmptyTarget;
import org.brarimex.tm3.transcheck.components.ErrorCheckerForbiddenChars;
import org.brarimex.tm3.transcheck.components.ErrorCheckerMistranslated;
import org.brarimex.tm3.transcheck.components.ErrorCheckerNotes;
import org.brarimex.tm3.transcheck.components.ErrorCheckerNumbers;
import org.brarimex.tm3.transcheck.components.ErrorCheckerParagraphLength;
import org.brarimex.tm3.transcheck.components.ErrorCheckerPunctuation;
import org.brarimex.tm3.transcheck.components.ErrorCheckerRepeatedWords;
import org.brarimex.tm3.transcheck.components.ErrorCheckerSegmentLength;
import org.brarimex.tm3.transcheck.components.ErrorCheckerSourceCopiedToTarget;
import org.brarimex.tm3.transcheck.components.ErrorCheckerSpelling;
import org.brarimex.tm3.transcheck.components.ErrorCheckerTags;
import org.brarimex.tm3.transcheck.components.ErrorCheckerTerminology;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUnconfirmed;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUneditedAligned;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUneditedClientProvided;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUneditedExact;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUneditedFuzzy;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUneditedMT;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUntranslatableText;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUntranslatedText;
import org.brarimex.tm3.transcheck.components.ErrorCheckerWhitespace;
import org.brarimex.tm3.transcheck.reports.DiffHtml;
import org.brarimex.tm3.transcheck.reports.TransCheckDiffHighlightOption;
import org.brarimex.tm3.transcheck.reports.TransCheckReportData;
import org.brarimex.tm3.transcheck.reports.TransCheckReportWriter;
import org.brarimex.tm3.transcheck.smartcomponents.SmartErrorCheckerPunctuation;

public class CheckTXLF {

    private final Locale _sourceLocale;
    private final Locale _targetLocale;
    private final TransCheckConfig _config;
    private final TransCheckManager _manager = new TransCheckManagerImpl();
    private ProcessStatusListener _listener;

    public CheckTXLF(Locale sourceLocale, Locale targetLocale, TransCheckConfig config) {
        _sourceLocale = sourceLocale;
        _targetLocale = targetLocale;
        _config = config;
        for (TransCheckComponent component : new TransCheckComponent[] { new ErrorCheckerBlacklist(),
                new ErrorCheckerCapitalization(), new ErrorCheckerEditedContext(), new ErrorCheckerEditedExact(),
                new ErrorCheckerEditedSource(), new ErrorCheckerEmptyTarget(), new ErrorCheckerForbiddenChars(),
                new ErrorCheckerMistranslated(), new ErrorCheckerNotes(), new ErrorCheckerNumbers(),
                new ErrorCheckerParagraphLength(), new ErrorCheckerPunctuation(), new ErrorCheckerRepeatedWords(),
                new ErrorCheckerSegmentLength(), new ErrorCheckerSourceCopiedToTarget(), new ErrorCheckerSpelling(),
                new ErrorCheckerTags(), new ErrorCheckerTerminology(), new ErrorCheckerUnconfirmed(),
                new ErrorCheckerUneditedAligned(), new ErrorCheckerUneditedClientProvided(), new ErrorCheckerUneditedExact(),
                new ErrorCheckerUneditedFuzzy(), new ErrorCheckerUneditedMT(), new ErrorCheckerUntranslatableText(),
                new ErrorCheckerUntranslatedText(), new ErrorCheckerWhitespace(), new SmartErrorCheckerPunctuation() }) {
            _manager.registerComponent(component);
        }
    }

    public void setListener(ProcessStatusListener listener) {
        _listener = listener;
    }

    /**
     * Checks the documents (hidden segments too when asked), writes the report and returns the number
     * of errors found.
     */
    public int transcheckFiles(List<XliffFileData> files, boolean useHiddenSegments, TransCheckReportWriter writer) {
        TransCheckReportData data = new TransCheckReportData(_config);
        List<Checked> checked = new ArrayList<>();
        int errorCount = 0;
        for (int i = 0; i < files.size(); i++) {
            XliffFileData file = files.get(i);
            XliffDocument document = file.getDocument();
            document.initialize();
            boolean hidden = document.useHiddenSegments();
            document.setUseHiddenSegments(useHiddenSegments);
            List<SegmentError> errors = new ArrayList<>();
            try {
                int ordinal = 0;
                XliffParagraphIterator paragraphs = document.getParagraphIterator();
                while (paragraphs.hasNext()) {
                    XliffParagraph paragraph = paragraphs.next();
                    for (XliffSegment segment : paragraph.getSegmentsIterator()) {
                        if (segment.isHidden() && !useHiddenSegments) {
                            continue;
                        }
                        ordinal++;
                        for (SegmentError error : _manager.checkSegment(segment, _config)) {
                            error.setWfpId(String.valueOf(ordinal));
                            errors.add(error);
                        }
                        checked.add(new Checked(file.getFileName(), segment, String.valueOf(ordinal), errors));
                    }
                }
            } finally {
                document.setUseHiddenSegments(hidden);
            }
            data.add(file.getFileName(), errors);
            errorCount += errors.size();
            progress(i + 1, (i + 1) * 90 / Math.max(1, files.size()));
        }
        errorCount += checkConsistency(checked, ValidationCheckType.CHECKSOURCECONSISTENCY, data);
        errorCount += checkConsistency(checked, ValidationCheckType.CHECKTARGETCONSISTENCY, data);
        if (writer != null) {
            writer.generateReport(data);
        }
        progress(files.size(), 100);
        return errorCount;
    }

    private void progress(int entries, int percentage) {
        if (_listener != null) {
            try {
                _listener.listen(entries, percentage, "transcheck");
            } catch (IOException e) {
                throw new UserAbortException();
            }
        }
    }

    /** A checked segment, its file and number, and where its errors go. */
    private static final class Checked {
        final String _fileName;
        final XliffSegment _segment;
        final String _ordinal;
        final List<SegmentError> _errors;

        Checked(String fileName, XliffSegment segment, String ordinal, List<SegmentError> errors) {
            _fileName = fileName;
            _segment = segment;
            _ordinal = ordinal;
            _errors = errors;
        }
    }

    private int checkConsistency(List<Checked> segments, ValidationCheckType type, TransCheckReportData data) {
        if (!_config.getValidationChecks().containsKey(type)) {
            return 0;
        }
        boolean source = type == ValidationCheckType.CHECKSOURCECONSISTENCY;
        Map<String, List<Checked>> groups = new LinkedHashMap<>();
        for (Checked checked : segments) {
            if (!SegmentTexts.hasTarget(checked._segment) || isExcluded(checked._segment, source)) {
                continue;
            }
            String key = normalize(compared(checked._segment, source, source), source);
            if (!key.isEmpty()) {
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(checked);
            }
        }
        int count = 0;
        TransCheckDiffHighlightOption option = source ? _config.getSourceConsistencyCheckDiffHighlight()
                : _config.getTargetConsistencyCheckDiffHighlight();
        for (List<Checked> group : groups.values()) {
            Set<String> others = new LinkedHashSet<>();
            for (Checked checked : group) {
                others.add(normalize(compared(checked._segment, !source, source), source));
            }
            if (others.size() < 2) {
                continue;
            }
            String first = source ? SegmentTexts.target(group.get(0)._segment) : SegmentTexts.source(group.get(0)._segment);
            for (Checked checked : group) {
                String own = source ? SegmentTexts.target(checked._segment) : SegmentTexts.source(checked._segment);
                SegmentError error = new SegmentError(type, -1, (source ? "The same source is translated differently: "
                        : "The same translation stands for different sources: ")
                        + DiffHtml.highlightText(first, own, option == TransCheckDiffHighlightOption.CHARACTER_BASED),
                        type.getDescription());
                TransCheckManagerImpl.describe(error, checked._segment);
                error.setWfpId(checked._ordinal);
                checked._errors.add(error);
                data.add(checked._fileName, java.util.Collections.singletonList(error));
                count++;
            }
        }
        return count;
    }

    /** The source or target text, with the tags unless the check ignores them. */
    private String compared(XliffSegment segment, boolean sourceSide, boolean sourceCheck) {
        boolean ignoreTags = sourceCheck ? _config.isDoSourceConsistencyCheckIgnoreTags()
                : _config.isDoTargetConsistencyCheckIgnoreTags();
        if (ignoreTags) {
            return sourceSide ? SegmentTexts.source(segment) : SegmentTexts.target(segment);
        }
        return sourceSide ? segment.getSource().getXliffContent() : segment.getTarget().getXliffContent();
    }

    private boolean isExcluded(XliffSegment segment, boolean source) {
        XliffTargetStateQualifierEnum qualifier = segment.getTarget().getStateQualifier();
        boolean context = qualifier == XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH;
        boolean exact = qualifier == XliffTargetStateQualifierEnum.EXACT_MATCH;
        return source ? context && _config.isDoSourceConsistencyCheckExcludeContextMatches()
                || exact && _config.isDoSourceConsistencyCheckExcludeExactMatches()
                : context && _config.isDoTargetConsistencyCheckExcludeContextMatches()
                        || exact && _config.isDoTargetConsistencyCheckExcludeExactMatches();
    }

    private String normalize(String text, boolean source) {
        boolean caseSensitive = source ? _config.isDoSourceConsistencyCheckCaseSensitive()
                : _config.isDoTargetConsistencyCheckCaseSensitive();
        boolean numbers = source ? _config.isDoSourceConsistencyCheckIgnoreNumbers()
                : _config.isDoTargetConsistencyCheckIgnoreNumbers();
        boolean whitespace = source ? _config.isDoSourceConsistencyCheckIgnoreWhitespace()
                : _config.isDoTargetConsistencyCheckIgnoreWhitespace();
        boolean punctuation = source ? _config.isDoSourceConsistencyCheckIgnorePunctuation()
                : _config.isDoTargetConsistencyCheckIgnorePunctuation();
        String normalized = caseSensitive ? text : text.toLowerCase(_sourceLocale == null || _targetLocale == null
                ? java.util.Locale.ROOT : (source ? _sourceLocale : _targetLocale).getJdkLocale());
        if (numbers) {
            normalized = normalized.replaceAll("\\d+", "0");
        }
        if (punctuation) {
            normalized = normalized.replaceAll("\\p{P}", "");
        }
        normalized = whitespace ? normalized.replaceAll("\\s+", " ").trim() : normalized;
        return normalized;
    }
}
