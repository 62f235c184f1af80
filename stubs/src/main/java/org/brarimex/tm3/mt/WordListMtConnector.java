// Stand-in for the maker's tm3 MT library: the MT services are outside servers, so this connector
// translates from a bilingual word list instead. The list is the file a custom MT URL names ("file:"
// URL or path), else the file in the system property "brarimex.mt.wordlist"; without a list the
// translation is the source unchanged. One entry per line: source words, a tab (or " = "), target
// words; lines starting with # are comments. The longest entry wins; text without entry and tags stay.
package org.brarimex.tm3.mt;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ITmBrowser;
import org.brarimex.tm3.api.ITmConnector;
import org.brarimex.tm3.api.ITmExporter;
import org.brarimex.tm3.api.ITmImporter;
import org.brarimex.tm3.api.ITmUpdater;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmQuery;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.leveragesupport.util.ContentUtils;
import org.brarimex.tm3.mt.translationservice.TranslationServiceTmConnectionInfo;

/**
 * In this stub, connect must run before translate and search, because translate throws while the
 * word map is null, and disconnect sets it to null again. connect keys each entry by its
 * lowercased source words joined by single spaces and records the largest word count of any entry.
 * translate walks the word runs of the text and, at each one, tries the widest span first,
 * shrinking to a single word. For example, with the entry "good morning" to "guten Morgen", the
 * text "Good morning!" gives "Guten Morgen!": the capital comes from the source's first letter,
 * and the "!" is copied unchanged. search applies this to each text run, keeps placeables and
 * returns a single MT-flagged suggestion.
 */
public class WordListMtConnector implements ITmConnector {

    public static final String WORD_LIST_PROPERTY = "brarimex.mt.wordlist";

    private final ConnectionInfo _connectionInfo;
    private Map<String, String> _entries;
    private int _longestEntry;
    private ServerInfo _serverInfo;

    public WordListMtConnector(ConnectionInfo connectionInfo) {
        _connectionInfo = connectionInfo;
    }

    private File wordList() {
        if (_connectionInfo instanceof TranslationServiceTmConnectionInfo
                && ((TranslationServiceTmConnectionInfo) _connectionInfo).getCustomMtConfig() != null) {
            String url = ((TranslationServiceTmConnectionInfo) _connectionInfo).getCustomMtConfig().getUrl();
            if (url != null && url.startsWith("file:")) {
                return new File(URI.create(url));
            }
            if (url != null && new File(url).isFile()) {
                return new File(url);
            }
        }
        String property = System.getProperty(WORD_LIST_PROPERTY);
        return property == null || property.isEmpty() ? null : new File(property);
    }

    @Override
    public synchronized void connect() throws TmException {
        Map<String, String> entries = new HashMap<>();
        int longest = 0;
        File list = wordList();
        if (list != null) {
            try {
                for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] parts = line.contains("\t") ? line.split("\t", 2) : line.split(" = ", 2);
                    if (parts.length == 2) {
                        String[] words = parts[0].trim().toLowerCase().split("\\s+");
                        entries.put(String.join(" ", words), parts[1].trim());
                        longest = Math.max(longest, words.length);
                    }
                }
            } catch (IOException e) {
                throw new TmException("Cannot read the MT word list " + list, e);
            }
        }
        _entries = entries;
        _longestEntry = longest;
        _serverInfo = new ServerInfo(_connectionInfo.getName(), _connectionInfo.getSource(),
                _connectionInfo.getTarget(), true, false);
    }

    @Override
    public synchronized void disconnect() {
        _entries = null;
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

    /** An MT service has no units to browse, export, import or update. */
    @Override
    public ITmBrowser getBrowser() {
        return null;
    }

    @Override
    public ITmExporter getExporter() {
        return null;
    }

    @Override
    public ITmImporter getImporter() {
        return null;
    }

    @Override
    public ITmUpdater getUpdater() {
        return null;
    }

    /** One translation of the query's segment. */
    @Override
    public List<XliffTmSegment> search(TmQuery query) throws TmException {
        XliffSegment segment = query.getSegment();
        List<TextHolder> translated = new ArrayList<>();
        for (TextHolder holder : ContentUtils.holders(segment.getSource())) {
            translated.add(holder instanceof TypedPlaceable ? holder : new TextHolder(translate(holder.getText())));
        }
        XliffTmSegment translation = new XliffTmSegment(segment.getSourceLocale(), segment.getTargetLocale());
        translation.getSource().update(ContentUtils.copy(segment.getSource()));
        translation.updateTarget(new TranslatableContent(translated));
        translation.getTarget().updateStateQualifier(XliffTargetStateQualifierEnum.MT_SUGGESTION);
        translation.setTmName(_connectionInfo.getName());
        translation.setMt(true);
        List<XliffTmSegment> result = new ArrayList<>();
        result.add(translation);
        return result;
    }

    /** Replaces the words of the text that the list knows, keeping everything between them. */
    public synchronized String translate(String text) throws TmException {
        if (_entries == null) {
            throw new TmException("Not connected: " + _connectionInfo);
        }
        if (_entries.isEmpty() || text == null) {
            return text;
        }
        List<int[]> words = new ArrayList<>();
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[\\p{L}\\p{N}'\u2019-]+").matcher(text);
        while (matcher.find()) {
            words.add(new int[] { matcher.start(), matcher.end() });
        }
        StringBuilder result = new StringBuilder();
        int copied = 0;
        int i = 0;
        while (i < words.size()) {
            int matched = 0;
            String target = null;
            for (int n = Math.min(_longestEntry, words.size() - i); n > 0 && target == null; n--) {
                String key = text.substring(words.get(i)[0], words.get(i + n - 1)[1]).toLowerCase()
                        .replaceAll("\\s+", " ");
                target = _entries.get(key);
                matched = n;
            }
            if (target == null) {
                i++;
                continue;
            }
            int start = words.get(i)[0];
            result.append(text, copied, start);
            result.append(Character.isUpperCase(text.charAt(start)) && !target.isEmpty()
                    ? Character.toUpperCase(target.charAt(0)) + target.substring(1) : target);
            copied = words.get(i + matched - 1)[1];
            i += matched;
        }
        return result.append(text.substring(copied)).toString();
    }
}
