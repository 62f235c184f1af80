// Stand-in for the maker's tm3 spell-check library: the connector to a Hunspell dictionary. Words are
// found with java.text.BreakIterator; words inside matches of the ignore patterns are skipped, and so
// are upper-case words when that option is on.
package org.brarimex.tm3.spellcheck.hunspell;

import java.io.IOException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.spellcheck.ISpellChecker;
import org.brarimex.tm3.api.spellcheck.ISpellCheckerProvider;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;
import org.brarimex.tm3.api.spellcheck.SpellcheckIgnoreRegexHolder;
import org.brarimex.tm3.api.spellcheck.SuggestionInfo;
import org.brarimex.tm3.spellcheck.IgnoreOptionsEnum;

public class HunspellSpellChecker implements ISpellCheckerProvider, ISpellChecker {

    private final HunspellSpellCheckConnectionInfo _connectionInfo;
    private HunspellDictionary _dictionary;
    private ServerInfo _serverInfo;

    public HunspellSpellChecker(HunspellSpellCheckConnectionInfo connectionInfo) {
        _connectionInfo = connectionInfo;
    }

    @Override
    public synchronized void connect() throws TmException {
        try {
            _dictionary = new HunspellDictionary(_connectionInfo.getDictionaryBasePath());
        } catch (IOException | RuntimeException e) {
            throw new TmException("Cannot read the Hunspell dictionary " + _connectionInfo.getAddress(), e);
        }
        _serverInfo = new ServerInfo(_connectionInfo.getName(), _connectionInfo.getSource(),
                _connectionInfo.getTarget(), true, false);
    }

    @Override
    public synchronized void disconnect() {
        _dictionary = null;
        _serverInfo = null;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return _connectionInfo;
    }

    @Override
    public synchronized ServerInfo getServerInfo() {
        return _serverInfo;
    }

    @Override
    public ISpellChecker getChecker() {
        return this;
    }

    private synchronized HunspellDictionary dictionary() throws TmException {
        if (_dictionary == null) {
            throw new TmException("Not connected: " + _connectionInfo.getAddress());
        }
        return _dictionary;
    }

    @Override
    public List<SegmentSuggestionHit> getSegmentSuggestions(String text, Locale locale) throws TmException {
        HunspellDictionary dictionary = dictionary();
        List<SegmentSuggestionHit> hits = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return hits;
        }
        boolean[] ignored = new boolean[text.length()];
        boolean ignoreUppercase = false;
        for (SpellcheckIgnoreRegexHolder holder : _connectionInfo.getSpellcheckIgnoreRegexHolders()) {
            if (holder.getOption() == IgnoreOptionsEnum.UPPERCASE.ordinal()) {
                ignoreUppercase = true;
                continue;
            }
            Matcher matcher = Pattern.compile(String.valueOf(holder.getRegex())).matcher(text);
            while (matcher.find()) {
                for (int i = matcher.start(); i < matcher.end(); i++) {
                    ignored[i] = true;
                }
            }
        }
        BreakIterator words = BreakIterator
                .getWordInstance(locale == null ? java.util.Locale.ROOT : locale.getJdkLocale());
        words.setText(text);
        int start = words.first();
        for (int end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
            String word = text.substring(start, end);
            if (!word.codePoints().anyMatch(Character::isLetter) || ignored[start]
                    || ignoreUppercase && word.equals(word.toUpperCase())) {
                continue;
            }
            if (!dictionary.isCorrect(word)) {
                hits.add(new SegmentSuggestionHit(new Range(start, end - start),
                        dictionary.suggest(word).toArray(new String[0])));
            }
        }
        return hits;
    }

    @Override
    public SuggestionInfo getSuggestions(String word, Locale locale) throws TmException {
        HunspellDictionary dictionary = dictionary();
        boolean correct = dictionary.isCorrect(word);
        return new SuggestionInfo(word, correct,
                correct ? new String[0] : dictionary.suggest(word).toArray(new String[0]));
    }
}
