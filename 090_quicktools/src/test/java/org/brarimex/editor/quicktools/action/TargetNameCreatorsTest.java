/*
 * Checks how the two target name creators build an output path from an input file name, an output
 * folder, a repetition number and optional affixes.
 */
package org.brarimex.editor.quicktools.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.brarimex.editor.commons.string.FileNameString;
import org.junit.jupiter.api.Test;

class TargetNameCreatorsTest {

    /**
     * Expected paths use the platform separator, so the checks hold on any operating system.
     */
    private static String path(String name) {
        return "out" + File.separator + name;
    }

    @Test
    void targetNameAddsSuffixAndRepetitionBeforeTheExtension() {
        TargetNameCreator creator = new TargetNameCreator("_t");
        FileNameString original = new FileNameString("in" + File.separator + "report.docx");

        // Repetition 0 adds nothing, while 2 is appended after the suffix: "report" + "_t" + "2" +
        // ".docx".
        assertEquals(path("report_t.docx"), creator.create(original, "out", 0).toString());
        assertEquals(path("report_t2.docx"), creator.create(original, "out", 2).toString());
        // backupCreate puts its extra text after the suffix, "report_t_bak.docx".
        assertEquals(path("report_t_bak.docx"), creator.backupCreate(original, "out", "_bak").toString());
        // With a null suffix only the repetition is appended, "report" + "1" + ".docx".
        assertEquals(path("report1.docx"), new TargetNameCreator(null).create(original, "out", 1).toString());
    }

    @Test
    void targetFromXliffNameDropsTheBilingualExtension() {
        TargetFromXliffNameCreator creator = new TargetFromXliffNameCreator("pre_", "_t");
        FileNameString original = new FileNameString("in" + File.separator + "document.docx.sdlxliff");

        // The last extension, ".sdlxliff", is dropped and the inner name is built as prefix +
        // "document" + suffix + ".docx".
        assertEquals(path("pre_document_t.docx"), creator.create(original, "out", 0).toString());
        assertEquals(path("pre_document_t3.docx"), creator.create(original, "out", 3).toString());
        // A null prefix and an empty suffix leave the inner name unchanged.
        assertEquals(path("document.docx"),
                new TargetFromXliffNameCreator(null, "").create(original, "out", 0).toString());
    }
}
