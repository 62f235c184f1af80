// Stand-in for the maker's tm3 segmenter library: makes segmenters from a configuration laid over
// the system defaults (trados strategy, all three rules on, marks . ! ? and their full-width forms).
package org.brarimex.tm3.segmenter;

import java.util.Arrays;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.abbreviations.AbbreviationFactory;
import org.brarimex.tm3.breakiterator.BreakIteratorFactory;
import org.brarimex.tm3.segmenter.splitmerge.SegmentSimplifierSplitMerge;

public class SegmenterFactory {

    private final Configuration _configuration;
    private final AbbreviationFactory _abbreviationFactory = new AbbreviationFactory();

    public SegmenterFactory() {
        this(null);
    }

    public SegmenterFactory(Configuration configuration) {
        _configuration = configuration;
    }

    protected Configuration getSystemConfiguration() {
        Configuration system = new BaseConfiguration();
        system.setProperty("segmenter.default.strategy", "trados");
        system.setProperty("segmenter.strategy.trados.rule1enabled", Boolean.TRUE);
        system.setProperty("segmenter.strategy.trados.rule2enabled", Boolean.TRUE);
        system.setProperty("segmenter.strategy.trados.rule3enabled", Boolean.TRUE);
        system.setProperty("breakiterator.strategy.sentence.trados.esps",
                Arrays.asList(".", "!", "?", "\u3002", "\uFF01", "\uFF1F"));
        system.setProperty("segmenter.default.brsegmenter", Boolean.FALSE);
        return system;
    }

    public AbbreviationFactory getAbbreviationFactory() {
        return _abbreviationFactory;
    }

    public BreakIteratorFactory getMyBreakIteratorFactory() {
        return new BreakIteratorFactory(getSystemConfiguration(), _abbreviationFactory);
    }

    /** The simplifier that tidies whitespace between segments after a split or merge. */
    public SegmentSimplifierStrategy getSegmentSimplifier(Configuration configuration) {
        return new SegmentSimplifierSplitMerge(configuration);
    }

    /**
     * A segmenter for the locale; the given configuration wins over the one of the factory. A null
     * strategy means the configured one.
     */
    public Segmenter getSegmenter(String strategy, Locale locale, Configuration configuration) {
        Configuration effective = configuration != null ? configuration : _configuration;
        boolean breakOnNewLine = effective != null && effective.getBoolean("segmenter.default.brsegmenter", false);
        return new Segmenter(getMyBreakIteratorFactory().getSentenceBreakIterator(strategy, locale, effective),
                breakOnNewLine);
    }
}
