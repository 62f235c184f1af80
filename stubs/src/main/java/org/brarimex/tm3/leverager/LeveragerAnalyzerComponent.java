// Stand-in for the maker's tm3 leverager library: the analysis step ("leverager") that looks every
// segment up in the TMs, counts it in its match band (context, repetition, 100%, fuzzy band, no match;
// for the primary and for the secondary TMs) and, when pre-translating ("analyzer.tm.leverage"),
// writes the best match of at least "analyzer.tm.leverage.minscore" into empty targets, else a machine
// translation (from "mt.providerObject" with "analyzer.tm.leverage.populatefrommt"), else, with
// "analyzer.tm.leverage.propagateunleveraged", the source. A segment much like an earlier one of the
// batch ("analyzer.tm.leverage.fuzzyrepminscore") counts as an internal fuzzy match when the TMs have
// nothing better. Locked, translated or qualified segments are left out as the settings say.
package org.brarimex.tm3.leverager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.InitializeException;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmQuery;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.brarimex.tm3.leveragesupport.util.ContentUtils;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;
import org.brarimex.tm3.wordcounter.WordCountInfoBean;
import org.brarimex.tm3.wordcounter.WordCounter;
import org.brarimex.tm3.wordcounter.WordCounterFactory;

/**
 * In this stub, initialize reads the score settings, builds the word counter and opens the primary
 * and secondary TMs through TmConnections, all before processParagraph runs; finish disconnects
 * the TMs and clears the memory of earlier sources, which lasts from one paragraph to the next.
 * For each segment that is neither hidden nor ignored, leverage first checks whether the trimmed
 * source XLIFF has been seen before; if so, it counts the segment as a repetition for both TM
 * slots and stops. Otherwise it queries the TMs and takes the first primary hit and the first
 * secondary hit that are not MT. It counts each in its band, where likeness to earlier texts can
 * move a weaker match into a fuzzy-repetition band. With the default fuzzyrepminscore of 101, that
 * likeness is never computed and always stays 0. Counting happens before the pre-translate switch
 * is read, so the statistics fill even when no target is written.
 */
public class LeveragerAnalyzerComponent extends AnalyzerComponent {

    private Configuration _configuration;
    private Locale _sourceLocale;
    private Locale _targetLocale;
    private TmRepositoriesProvider _tms;
    private TmRepositoriesProvider _mt;
    private WordCounter _wordCounter;
    private int _minScore;
    private int _fuzzyRepMinScore;
    private final Set<String> _seenSources = new LinkedHashSet<>();
    private final Map<String, String> _seenTexts = new HashMap<>();

    @Override
    public String getId() {
        return "leverager";
    }

    @Override
    public void initialize(AnalyzerConfiguration configuration, StatisticsImpl statistics) throws InitializeException {
        _configuration = configuration.getConfiguration();
        _sourceLocale = configuration.getSourceLocale();
        _targetLocale = configuration.getTargetLocale();
        _minScore = _configuration.getInt("analyzer.tm.leverage.minscore", 75);
        _fuzzyRepMinScore = _configuration.getInt("analyzer.tm.leverage.fuzzyrepminscore", 101);
        _wordCounter = new WordCounterFactory().getWordCounter(null, _sourceLocale, _configuration);
        List<String> primary = TmConnections.urls(_configuration, "tm.loginurl");
        List<String> secondary = TmConnections.urls(_configuration, "tm.secondarytm.loginurls");
        _tms = TmConnections.connect(configuration, primary, secondary);
        Object mt = _configuration.getProperty("mt.providerObject");
        if (_configuration.getBoolean("analyzer.tm.leverage.populatefrommt", false) && mt instanceof TmRepositoriesProvider) {
            _mt = (TmRepositoriesProvider) mt;
        }
        List<String> urls = new ArrayList<>(primary);
        urls.addAll(secondary);
        statistics.getBatchStatistics().getLeveragingInfo().setTmUrl(urls.toArray(new String[0]));
    }

    @Override
    public boolean processParagraph(XliffParagraph paragraph, DocumentStatistics statistics) throws TmException {
        boolean changed = false;
        for (XliffSegment segment : paragraph.getSegmentsIterator()) {
            if (!segment.isHidden() && !isIgnored(segment)) {
                changed |= leverage(segment, statistics.getLeveragingInfo());
            }
        }
        return changed;
    }

    private boolean isIgnored(XliffSegment segment) {
        XliffTarget target = segment.getTarget();
        if (segment.isLocked() && _configuration.getBoolean("analyzer.tm.leverage.ignorelockedsegments", false)) {
            return true;
        }
        boolean translated = target != null && !target.isEmpty() && target.getState() != null
                && target.getState() != XliffTargetStateEnum.NEW
                && target.getState() != XliffTargetStateEnum.NEEDS_TRANSLATION;
        if (translated && _configuration.getBoolean("analyzer.tm.leverage.ignoretranslated", false)) {
            return true;
        }
        if (translated && target.getStateQualifier() == XliffTargetStateQualifierEnum.EXACT_MATCH
                && _configuration.getBoolean("analyzer.tm.leverage.ignoretranslatedexacts", false)) {
            return true;
        }
        if (target != null && target.getStateQualifier() != null) {
            for (Object qualifier : _configuration.getList("analyzer.tm.leverage.ignorestatequalifier")) {
                if (target.getStateQualifier().getQualifier().equals(String.valueOf(qualifier))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean leverage(XliffSegment segment, LeverageInfoBean info) throws TmException {
        WordCountInfoBean count = _wordCounter.count(segment);
        String key = segment.getSource().getXliffContent().trim();
        if (!_seenSources.add(key)) {
            info.getBucket(0, LeverageInfoBean.REPETITIONS).add(count.getWordCount(), count.getCharacterCount());
            info.getBucket(1, LeverageInfoBean.REPETITIONS).add(count.getWordCount(), count.getCharacterCount());
            return false;
        }
        TmQuery query = new TmQuery(segment);
        query.setSourceAcceptLocale(_sourceLocale);
        query.setTargetAcceptLocale(_targetLocale);
        query.setFuzzyThreshold(Math.min(_minScore, lowestBand(info)));
        query.setMaxResults(10);
        List<XliffTmSegment> matches = _tms.search(query);
        XliffTmSegment bestPrimary = null;
        XliffTmSegment bestSecondary = null;
        for (XliffTmSegment match : matches) {
            if (!match.isMt() && !match.isSecondary() && bestPrimary == null) {
                bestPrimary = match;
            } else if (!match.isMt() && match.isSecondary() && bestSecondary == null) {
                bestSecondary = match;
            }
        }
        int internalScore = internalFuzzyScore(segment, key);
        count(info, 0, bestPrimary, internalScore, count);
        count(info, 1, bestSecondary, internalScore, count);

        if (!_configuration.getBoolean("analyzer.tm.leverage", false)) {
            return false;
        }
        XliffTmSegment best = bestPrimary != null ? bestPrimary : bestSecondary;
        if (bestPrimary != null && bestSecondary != null && score(bestSecondary) > score(bestPrimary)) {
            best = bestSecondary;
        }
        XliffTarget target = segment.getTarget();
        boolean emptyTarget = target == null || target.isEmpty();
        if (best != null && score(best) >= _minScore && (emptyTarget || score(best) >= 100)) {
            write(segment, best, score(best), qualifier(best));
            return true;
        }
        if (!emptyTarget) {
            if (!_configuration.getBoolean("analyzer.tm.leverage.keeporiginaltargetifnotmmatch", true)) {
                segment.updateTarget(ContentUtils.text(""));
                return true;
            }
            return false;
        }
        if (_mt != null) {
            List<XliffTmSegment> translations = _mt.getMt(query);
            if (!translations.isEmpty()) {
                write(segment, translations.get(0), 0, XliffTargetStateQualifierEnum.MT_SUGGESTION);
                return true;
            }
        }
        if (_configuration.getBoolean("analyzer.tm.leverage.propagateunleveraged", false)
                || _configuration.getBoolean("analyzer.tm.leverage.propagateunleveragednumbers", false)
                        && !segment.getSource().extractTextOnly().codePoints().anyMatch(Character::isLetter)) {
            segment.updateTarget(ContentUtils.copy(segment.getSource()));
            segment.getTarget().updateStateQualifier(XliffTargetStateQualifierEnum.NO_MATCH);
            return true;
        }
        return false;
    }

    private void count(LeverageInfoBean info, int tmIndex, XliffTmSegment match, int internalScore,
            WordCountInfoBean count) {
        int score = match == null ? 0 : score(match);
        MatchBandBucket bucket;
        if (match != null && (match.isContextMatch() || score > 100)) {
            bucket = info.getBucket(tmIndex, LeverageInfoBean.CONTEXT_MATCH);
        } else if (score == 100) {
            bucket = info.getBucket(tmIndex, LeverageInfoBean.EXACT_MATCH);
        } else if (internalScore > score && internalScore >= _fuzzyRepMinScore
                && info.getFuzzyBucket(info.getFuzzyRepMatchBandBuckets(tmIndex), internalScore) != null) {
            bucket = info.getFuzzyBucket(info.getFuzzyRepMatchBandBuckets(tmIndex), internalScore);
            info.setHasFuzzyRepetitions(true);
        } else {
            bucket = info.getFuzzyBucket(info.getMatchBandBuckets(tmIndex), score);
            if (bucket == null) {
                bucket = info.getBucket(tmIndex, LeverageInfoBean.NO_MATCH);
            }
        }
        bucket.add(count.getWordCount(), count.getCharacterCount());
    }

    private static int lowestBand(LeverageInfoBean info) {
        int lowest = 100;
        for (MatchBandBucket bucket : info.getFuzzyRepMatchBandBuckets(0)) {
            lowest = Math.min(lowest, bucket.getMinScore());
        }
        return lowest;
    }

    /** The best likeness (in percent of characters) of the source to an earlier source of the batch. */
    private int internalFuzzyScore(XliffSegment segment, String key) {
        String text = segment.getSource().extractTextOnly();
        int best = 0;
        if (_fuzzyRepMinScore <= 100) {
            for (String earlier : _seenTexts.values()) {
                best = Math.max(best, likeness(text, earlier));
            }
        }
        _seenTexts.put(key, text);
        return best;
    }

    static int likeness(String a, String b) {
        int longest = Math.max(a.length(), b.length());
        if (longest == 0) {
            return 100;
        }
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return Math.max(0, 100 - previous[b.length()] * 100 / longest);
    }

    private static int score(XliffTmSegment match) {
        return match.getTarget() == null || match.getTarget().getScore() == null ? 0
                : match.getTarget().getScore().getValue();
    }

    private static XliffTargetStateQualifierEnum qualifier(XliffTmSegment match) {
        int score = score(match);
        if (match.isContextMatch() || score > 100) {
            return XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH;
        }
        return score == 100 ? XliffTargetStateQualifierEnum.EXACT_MATCH : XliffTargetStateQualifierEnum.FUZZY_MATCH;
    }

    private void write(XliffSegment segment, XliffTmSegment match, int score,
            XliffTargetStateQualifierEnum qualifier) {
        segment.updateTarget(ContentUtils.copy(match.getTarget()));
        XliffTarget target = segment.getTarget();
        target.updateScore(score);
        target.updateStateQualifier(qualifier);
        target.updateSecondaryTmMatch(match.isSecondary() ? Boolean.TRUE : null);
        boolean context = qualifier == XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH;
        boolean exact = qualifier == XliffTargetStateQualifierEnum.EXACT_MATCH;
        boolean translated = context && _configuration.getBoolean("analyzer.tm.leverage.settranslatedstate.contextmatch", false)
                || exact && _configuration.getBoolean("analyzer.tm.leverage.settranslatedstate.exactmatch", false);
        target.updateState(translated ? XliffTargetStateEnum.TRANSLATED : XliffTargetStateEnum.NEEDS_TRANSLATION);
        if (context && _configuration.getBoolean("analyzer.tm.leverage.lockincontextmatches", false)
                || exact && _configuration.getBoolean("analyzer.tm.leverage.lockexactmatches", false)) {
            segment.updateLocked(Boolean.TRUE);
        }
        segment.setEditStatus(XliffSegmentEditStatus.LEVERAGED);
    }

    @Override
    public void finish(StatisticsImpl statistics) {
        if (_tms != null) {
            _tms.disconnect();
            _tms = null;
        }
        _seenSources.clear();
        _seenTexts.clear();
    }
}
