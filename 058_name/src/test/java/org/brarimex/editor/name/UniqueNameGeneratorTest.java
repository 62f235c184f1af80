/*
 * Checks that UniqueNameGenerator, asked for two names that a case-ignoring matcher treats as
 * equal, returns results that the same matcher still tells apart.
 */
package org.brarimex.editor.name;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.junit.jupiter.api.Test;

class UniqueNameGeneratorTest {

    @Test
    void namesEqualUnderTheMatcherGetDistinctNames() {
        // Lower-cases the whole name, so "a.txt" and "A.txt" give the same match content.
        NameMatcher ignoreCase = name -> new FileNameString(name.toString().toLowerCase());
        FileNameString lower = new FileNameString("a.txt");
        FileNameString upper = new FileNameString("A.txt");

        // No existing names are passed, so the only possible clash is between the two requested
        // names.
        Map<FileNameString, FileNameString> names = new UniqueNameGenerator().generateNames(
                Collections.emptyList(), Arrays.asList(lower, upper), "/work", ignoreCase, new SimpleNameCreator());

        assertNotEquals(ignoreCase.extractMatchContent(names.get(lower)),
                ignoreCase.extractMatchContent(names.get(upper)));
    }
}
