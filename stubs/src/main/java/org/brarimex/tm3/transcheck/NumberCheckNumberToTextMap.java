// Stand-in for the maker's tm3 transcheck library: numbers that the target may spell out as words
// ("2" as "two"), so the numbers check does not report them missing.
package org.brarimex.tm3.transcheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NumberCheckNumberToTextMap {

    private final Map<String, List<String>> _textsPerNumber = new HashMap<>();

    public void addText(String number, String text) {
        _textsPerNumber.computeIfAbsent(number, key -> new ArrayList<>()).add(text);
    }

    /** The words the number may be written as; empty when none is known. */
    public List<String> getTexts(String number) {
        List<String> texts = _textsPerNumber.get(number);
        return texts == null ? new ArrayList<>() : texts;
    }
}
