/*
 * Runs the same key round trip over each of five option enums with their parsers, and pins one
 * concrete key so that a renamed key shows up.
 */
package org.brarimex.editor.quicktools.services.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.Set;

import org.brarimex.editor.bilingualexport.services.QtBilingualExportLocationOption;
import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.quicktools.services.items.QtAdvancedMergeFileOption;
import org.brarimex.editor.quicktools.services.items.QtAdvancedMergeLocationOption;
import org.brarimex.editor.quicktools.services.items.QtAdvancedSplitFileOption;
import org.brarimex.editor.quicktools.services.items.QtAdvancedSplitLocationOption;
import org.junit.jupiter.api.Test;

/**
 * The stored quick-tool options are written as keys and read back: every option has its own key,
 * the key reads back to the same option, and anything else is refused.
 */
class QtOptionEnumParsersTest {

    /**
     * For every constant, the key from parse(option) must parse back to that constant. Collecting
     * the keys in a set then proves they are distinct: four constants with two of them sharing a
     * key leave a set of three, and the size check fails.
     */
    private static <T extends Enum<T>> void assertRoundTrip(EnumParser<T> parser, Class<T> type) throws EnumParserException {
        Set<String> keys = new HashSet<>();
        for (T option : type.getEnumConstants()) {
            String key = parser.parse(option);
            keys.add(key);
            assertEquals(option, parser.parse(key));
        }
        assertEquals(type.getEnumConstants().length, keys.size());
        assertThrows(EnumParserException.class, () -> parser.parse("unknown"));
        // The casts pick the String and the enum overloads of parse, so both null forms are
        // checked.
        assertThrows(EnumParserException.class, () -> parser.parse((String) null));
        assertThrows(EnumParserException.class, () -> parser.parse((T) null));
    }

    @Test
    void everyOptionReadsBackFromItsKey() throws EnumParserException {
        assertRoundTrip(new QtAdvancedMergeFileOptionEnumParser(), QtAdvancedMergeFileOption.class);
        assertRoundTrip(new QtAdvancedMergeLocationOptionEnumParser(), QtAdvancedMergeLocationOption.class);
        assertRoundTrip(new QtAdvancedSplitFileOptionEnumParser(), QtAdvancedSplitFileOption.class);
        assertRoundTrip(new QtAdvancedSplitLocationOptionEnumParser(), QtAdvancedSplitLocationOption.class);
        assertRoundTrip(new QtBilingualExportLocationOptionEnumParser(), QtBilingualExportLocationOption.class);
        // A round trip alone still passes if every key were renamed, so fixing the split-words key
        // to splitWords catches a change in the written form.
        assertEquals("splitWords", new QtAdvancedSplitFileOptionEnumParser().parse(QtAdvancedSplitFileOption.SPLIT_WORDS));
    }
}
