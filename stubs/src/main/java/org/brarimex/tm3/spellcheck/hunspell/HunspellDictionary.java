// Stand-in for the maker's tm3 spell-check library: the words of a Hunspell dictionary. Reads the .dic
// word list and expands each word with the prefix and suffix rules (PFX, SFX) of the .aff file; the
// .aff SET line gives the encoding and FLAG the flag format (single characters, "long" or "num").
package org.brarimex.tm3.spellcheck.hunspell;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

class HunspellDictionary {

    private static final class Affix {
        final boolean _prefix;
        final boolean _cross;
        final String _strip;
        final String _add;
        final Pattern _condition;

        Affix(boolean prefix, boolean cross, String strip, String add, String condition) {
            _prefix = prefix;
            _cross = cross;
            _strip = "0".equals(strip) ? "" : strip;
            String affix = "0".equals(add) ? "" : add;
            int slash = affix.indexOf('/');
            // Continuation flags after a slash in the affix text are dropped, so this stub never
            // applies a second affix to a derived form, unlike Hunspell, which uses these flags
            // for twofold affixes.
            _add = slash >= 0 ? affix.substring(0, slash) : affix;
            String regex = condition == null || ".".equals(condition) ? ".*" : prefix ? condition + ".*" : ".*" + condition;
            _condition = Pattern.compile(regex);
        }

        String apply(String word) {
            if (!_condition.matcher(word).matches()) {
                return null;
            }
            if (_prefix) {
                return word.startsWith(_strip) ? _add + word.substring(_strip.length()) : null;
            }
            return word.endsWith(_strip) ? word.substring(0, word.length() - _strip.length()) + _add : null;
        }
    }

    private final Set<String> _words = new HashSet<>();
    private String _tryCharacters = "";

    HunspellDictionary(String basePath) throws IOException {
        File affFile = new File(basePath + ".aff");
        File dicFile = new File(basePath + ".dic");
        if (!dicFile.isFile()) {
            throw new IOException("Hunspell dictionary not found: " + dicFile);
        }
        Charset charset = StandardCharsets.ISO_8859_1;
        List<String> affLines = new ArrayList<>();
        if (affFile.isFile()) {
            affLines = Files.readAllLines(affFile.toPath(), StandardCharsets.ISO_8859_1);
            for (String line : affLines) {
                if (line.startsWith("SET ")) {
                    charset = Charset.forName(line.substring(4).trim());
                }
            }
            affLines = Files.readAllLines(affFile.toPath(), charset);
        }
        String flagType = "";
        Map<String, List<Affix>> affixes = new HashMap<>();
        Map<String, Boolean> crossProducts = new HashMap<>();
        // Only the SET, FLAG, TRY, PFX and SFX lines take effect here; other .aff directives, such
        // as the compound settings, FORBIDDENWORD, NEEDAFFIX and REP, are ignored, unlike
        // Hunspell, which honours them when checking and suggesting.
        for (String line : affLines) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 2 && "FLAG".equals(parts[0])) {
                flagType = parts[1];
            } else if (parts.length >= 2 && "TRY".equals(parts[0])) {
                _tryCharacters = parts[1];
            } else if (parts.length >= 4 && ("PFX".equals(parts[0]) || "SFX".equals(parts[0]))) {
                String flag = parts[1];
                if (!crossProducts.containsKey(flag) && parts.length == 4) {
                    crossProducts.put(flag, "Y".equals(parts[2]));
                    continue;
                }
                affixes.computeIfAbsent(flag, key -> new ArrayList<>()).add(new Affix("PFX".equals(parts[0]),
                        crossProducts.getOrDefault(flag, Boolean.FALSE), parts[2], parts[3],
                        parts.length > 4 ? parts[4] : "."));
            }
        }
        List<String> dicLines = Files.readAllLines(dicFile.toPath(), charset);
        for (int i = 1; i < dicLines.size(); i++) {
            String line = dicLines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int tab = line.indexOf('\t');
            if (tab >= 0) {
                line = line.substring(0, tab);
            }
            int slash = line.indexOf('/');
            String word = slash >= 0 ? line.substring(0, slash) : line;
            _words.add(word);
            if (slash >= 0) {
                expand(word, parseFlags(line.substring(slash + 1).split("\\s")[0], flagType), affixes);
            }
        }
    }

    private static List<String> parseFlags(String flags, String flagType) {
        List<String> result = new ArrayList<>();
        if ("num".equals(flagType)) {
            for (String flag : flags.split(",")) {
                result.add(flag.trim());
            }
        } else if ("long".equals(flagType)) {
            for (int i = 0; i + 1 < flags.length(); i += 2) {
                result.add(flags.substring(i, i + 2));
            }
        } else {
            flags.codePoints().forEach(c -> result.add(new String(Character.toChars(c))));
        }
        return result;
    }

    private void expand(String word, List<String> flags, Map<String, List<Affix>> affixes) {
        List<String> suffixed = new ArrayList<>();
        for (String flag : flags) {
            for (Affix affix : affixes.getOrDefault(flag, new ArrayList<>())) {
                if (!affix._prefix) {
                    String form = affix.apply(word);
                    if (form != null) {
                        _words.add(form);
                        if (affix._cross) {
                            suffixed.add(form);
                        }
                    }
                }
            }
        }
        for (String flag : flags) {
            for (Affix affix : affixes.getOrDefault(flag, new ArrayList<>())) {
                if (affix._prefix) {
                    String form = affix.apply(word);
                    if (form != null) {
                        _words.add(form);
                    }
                    if (affix._cross) {
                        for (String suffixedForm : suffixed) {
                            String both = affix.apply(suffixedForm);
                            if (both != null) {
                                _words.add(both);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Known as written, or with a capital that only starts a sentence or shouts. */
    boolean isCorrect(String word) {
        if (_words.contains(word)) {
            return true;
        }
        String lower = word.toLowerCase();
        if (_words.contains(lower)) {
            return true;
        }
        String capitalized = lower.isEmpty() ? lower : lower.substring(0, 1).toUpperCase() + lower.substring(1);
        return word.equals(word.toUpperCase()) && _words.contains(capitalized);
    }

    /** Known words one edit (letter dropped, added, changed or swapped) away; at most ten. */
    List<String> suggest(String word) {
        // Only single edits of the word are tried, unlike Hunspell, which also draws suggestions
        // from the REP and MAP tables and from n-gram similarity.
        Set<String> candidates = new java.util.LinkedHashSet<>();
        String letters = _tryCharacters.isEmpty() ? "abcdefghijklmnopqrstuvwxyz" : _tryCharacters;
        for (int i = 0; i < word.length(); i++) {
            candidates.add(word.substring(0, i) + word.substring(i + 1));
            if (i + 1 < word.length()) {
                candidates.add(word.substring(0, i) + word.charAt(i + 1) + word.charAt(i) + word.substring(i + 2));
            }
        }
        for (int i = 0; i <= word.length(); i++) {
            for (char letter : letters.toCharArray()) {
                candidates.add(word.substring(0, i) + letter + word.substring(i));
                if (i < word.length()) {
                    candidates.add(word.substring(0, i) + letter + word.substring(i + 1));
                }
            }
        }
        List<String> suggestions = new ArrayList<>();
        for (String candidate : candidates) {
            if (!candidate.equals(word) && !candidate.isEmpty() && _words.contains(candidate)
                    && suggestions.size() < 10) {
                suggestions.add(candidate);
            }
        }
        return suggestions;
    }
}
