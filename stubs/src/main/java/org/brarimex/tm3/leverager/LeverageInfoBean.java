// Stand-in for the maker's tm3 leverager library: the match bands of an analysis, once for the primary
// TMs (index 0) and once for the secondary ones (index 1). Each list holds, in this order: context
// matches, repetitions, 100% matches, the fuzzy bands, no match. The internal fuzzy matches
// (segments much like an earlier one of the batch) have their own lists of fuzzy bands.
package org.brarimex.tm3.leverager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.configuration.leverage.fuzzyBands.FuzzyBandDescriptor;
import org.brarimex.tm3.api.configuration.leverage.fuzzyBands.FuzzyBandsDescriptor;

public class LeverageInfoBean {

    public static final String CONTEXT_MATCH = "Context Match";
    public static final String REPETITIONS = "Repetitions";
    public static final String EXACT_MATCH = "100%";
    public static final String NO_MATCH = "No Match";

    public static final int CONTEXT_SCORE = 101;

    private final FuzzyBandsDescriptor _fuzzyBandsDescriptor;
    private final List<List<MatchBandBucket>> _matchBandBuckets = new ArrayList<>();
    private final List<List<MatchBandBucket>> _fuzzyRepMatchBandBuckets = new ArrayList<>();
    private String[] _tmUrl = new String[0];
    private boolean _hasFuzzyRepetitions;
    private Locale _sourceLocale;

    public LeverageInfoBean(FuzzyBandsDescriptor fuzzyBandsDescriptor) {
        _fuzzyBandsDescriptor = fuzzyBandsDescriptor;
        for (int tmIndex = 0; tmIndex < 2; tmIndex++) {
            List<MatchBandBucket> buckets = new ArrayList<>();
            buckets.add(new MatchBandBucket(CONTEXT_MATCH, CONTEXT_SCORE, CONTEXT_SCORE));
            buckets.add(new MatchBandBucket(REPETITIONS, 100, 100));
            buckets.add(new MatchBandBucket(EXACT_MATCH, 100, 100));
            List<MatchBandBucket> fuzzyRepBuckets = new ArrayList<>();
            for (FuzzyBandDescriptor band : fuzzyBandsDescriptor.getFuzzyBands()) {
                buckets.add(new MatchBandBucket(band.getName(), band.getMin(), band.getMax()));
                fuzzyRepBuckets.add(new MatchBandBucket(band.getName(), band.getMin(), band.getMax()));
            }
            buckets.add(new MatchBandBucket(NO_MATCH, 0, 0));
            _matchBandBuckets.add(buckets);
            _fuzzyRepMatchBandBuckets.add(fuzzyRepBuckets);
        }
    }

    public FuzzyBandsDescriptor getFuzzyBandsDescriptor() {
        return _fuzzyBandsDescriptor;
    }

    public List<MatchBandBucket> getMatchBandBuckets(int tmIndex) {
        return _matchBandBuckets.get(tmIndex);
    }

    public List<MatchBandBucket> getFuzzyRepMatchBandBuckets(int tmIndex) {
        return _fuzzyRepMatchBandBuckets.get(tmIndex);
    }

    /** The bucket of the named band (CONTEXT_MATCH, REPETITIONS, EXACT_MATCH, NO_MATCH). */
    public MatchBandBucket getBucket(int tmIndex, String name) {
        for (MatchBandBucket bucket : getMatchBandBuckets(tmIndex)) {
            if (name.equals(bucket.getName())) {
                return bucket;
            }
        }
        throw new IllegalArgumentException("No match band " + name);
    }

    /** The fuzzy band the score falls in; null below the lowest band. */
    public MatchBandBucket getFuzzyBucket(List<MatchBandBucket> buckets, int score) {
        for (MatchBandBucket bucket : buckets) {
            if (!CONTEXT_MATCH.equals(bucket.getName()) && !REPETITIONS.equals(bucket.getName())
                    && !EXACT_MATCH.equals(bucket.getName()) && !NO_MATCH.equals(bucket.getName())
                    && score >= bucket.getMinScore() && score <= bucket.getMaxScore()) {
                return bucket;
            }
        }
        return null;
    }

    /** Adds the counts of another analysis with the same bands, and its TMs. */
    public void append(LeverageInfoBean other) {
        for (int tmIndex = 0; tmIndex < 2; tmIndex++) {
            appendBuckets(getMatchBandBuckets(tmIndex), other.getMatchBandBuckets(tmIndex));
            appendBuckets(getFuzzyRepMatchBandBuckets(tmIndex), other.getFuzzyRepMatchBandBuckets(tmIndex));
        }
        Set<String> urls = new LinkedHashSet<>(java.util.Arrays.asList(_tmUrl));
        if (other._tmUrl != null) {
            urls.addAll(java.util.Arrays.asList(other._tmUrl));
        }
        _tmUrl = urls.toArray(new String[0]);
        _hasFuzzyRepetitions |= other._hasFuzzyRepetitions;
        if (_sourceLocale == null) {
            _sourceLocale = other._sourceLocale;
        }
    }

    private static void appendBuckets(List<MatchBandBucket> buckets, List<MatchBandBucket> others) {
        for (int i = 0; i < buckets.size() && i < others.size(); i++) {
            buckets.get(i).append(others.get(i));
        }
    }

    public String[] getTmUrl() {
        return _tmUrl;
    }

    public void setTmUrl(String[] tmUrl) {
        _tmUrl = tmUrl == null ? new String[0] : tmUrl;
    }

    public boolean hasFuzzyRepetitions() {
        return _hasFuzzyRepetitions;
    }

    public void setHasFuzzyRepetitions(boolean hasFuzzyRepetitions) {
        _hasFuzzyRepetitions = hasFuzzyRepetitions;
    }

    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    public void setSourceLocale(Locale sourceLocale) {
        _sourceLocale = sourceLocale;
    }
}
