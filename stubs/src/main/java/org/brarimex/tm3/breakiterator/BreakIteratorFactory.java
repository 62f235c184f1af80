// Stand-in for the maker's tm3 break iterator library: makes the sentence break iterator a
// configuration asks for ("srx" with a rules file, else "trados"). Keys:
// segmenter.default.strategy, breakiterator.strategy.sentence.srx.rules,
// breakiterator.strategy.sentence.trados.esps (characters, or cr, nl, tab, &nbsp; and " "),
// segmenter.strategy.trados.rule1enabled .. rule3enabled, abbreviations, followers.
package org.brarimex.tm3.breakiterator;

import java.io.File;
import java.text.BreakIterator;
import java.util.List;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.abbreviations.AbbreviationFactory;

public class BreakIteratorFactory {

    private final Configuration _systemConfiguration;
    private final AbbreviationFactory _abbreviationFactory;

    public BreakIteratorFactory(Configuration systemConfiguration, AbbreviationFactory abbreviationFactory) {
        _systemConfiguration = systemConfiguration;
        _abbreviationFactory = abbreviationFactory;
    }

    /**
     * The user configuration wins over the system one; a null strategy means the configured one.
     */
    public BreakIterator getSentenceBreakIterator(String strategy, Locale locale, Configuration userConfiguration) {
        CompositeConfiguration configuration = new CompositeConfiguration();
        if (userConfiguration != null) {
            configuration.addConfiguration(userConfiguration);
        }
        configuration.addConfiguration(_systemConfiguration);
        String type = strategy != null ? strategy : configuration.getString("segmenter.default.strategy", "trados");
        String srxRules = configuration.getString("breakiterator.strategy.sentence.srx.rules", null);
        if ("srx".equals(type) && srxRules != null && !srxRules.isEmpty()) {
            return new SrxSentenceBreakIterator(new File(srxRules), locale == null ? "" : locale.getCode());
        }
        List<Object> abbreviations = configuration.getList("abbreviations", null);
        List<Object> followers = configuration.getList("followers", null);
        return new TradosSentenceBreakIterator(toEsps(configuration.getList("breakiterator.strategy.sentence.trados.esps")),
                configuration.getBoolean("segmenter.strategy.trados.rule1enabled", true),
                configuration.getBoolean("segmenter.strategy.trados.rule2enabled", true),
                configuration.getBoolean("segmenter.strategy.trados.rule3enabled", true),
                abbreviations != null && !abbreviations.isEmpty() ? toStrings(abbreviations)
                        : java.util.Arrays.asList(_abbreviationFactory.getAbbreviations(locale, null).getAbbreviations()),
                followers != null && !followers.isEmpty() ? toStrings(followers)
                        : java.util.Arrays.asList(_abbreviationFactory.getFollowers(locale, null).getFollowers()));
    }

    private static List<String> toStrings(List<Object> values) {
        List<String> strings = new java.util.ArrayList<>();
        for (Object value : values) {
            strings.add(String.valueOf(value));
        }
        return strings;
    }

    private static char[] toEsps(List<Object> entries) {
        StringBuilder esps = new StringBuilder();
        for (Object entry : entries) {
            String value = String.valueOf(entry);
            switch (value) {
            case "cr":
                esps.append('\r');
                break;
            case "nl":
                esps.append('\n');
                break;
            case "tab":
                esps.append('\t');
                break;
            case "&nbsp;":
                esps.append('\u00A0');
                break;
            default:
                esps.append(value);
                break;
            }
        }
        return esps.toString().toCharArray();
    }
}
