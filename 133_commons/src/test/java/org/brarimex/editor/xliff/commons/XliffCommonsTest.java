/*
 * Small checks of XLIFF helper classes: naming working and translated files, ignored misspellings
 * kept per segment, the UI state parser, and merged word statistics. The last test builds
 * Bilingment proxies with a given hash code and identity equality, nests two of them in a parent,
 * and gives a word count to only one.
 */
package org.brarimex.editor.xliff.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.xliff.commons.operator.XliffNameCreator;
import org.brarimex.editor.xliff.commons.services.SpellcheckIteratableData;
import org.brarimex.editor.xliff.commons.services.TranslationStatisticsUpdaterImpl;
import org.brarimex.editor.xliff.commons.translate.TranslatedFileNameCreator;
import org.brarimex.editor.xliff.commons.utils.XliffTargetStateUIEnumParser;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.junit.jupiter.api.Test;

class XliffCommonsTest {

    /** Working XLIFF files are named after the source, with suffix and counter before its extension. */
    @Test
    void xliffNamesKeepTheSourceExtension() {
        // Suffix _x goes after the base name and before the source extension.
        XliffNameCreator creator = new XliffNameCreator("_x");
        String base = "out";
        // Counter 0 adds no number: a.html becomes a_x.html.txlf.
        assertEquals(base + File.separator + "a_x.html.txlf",
                creator.create(new FileNameString("a.html"), base, 0).toString());
        // An input already ending in .txlf does not get the extension twice: a.html.txlf with
        // counter 2 gives a_x2.html.txlf.
        assertEquals(base + File.separator + "a_x2.html.txlf",
                creator.create(new FileNameString("a.html.txlf"), base, 2).toString());
        assertEquals(base + File.separator + "a_x2.txlf",
                creator.create(new FileNameString("a.txlf"), base, 2).toString());
        // The no-argument creator adds no suffix, so counter 3 follows the base name directly.
        assertEquals(base + File.separator + "a3.doc.txlf",
                new XliffNameCreator().create(new FileNameString("a.doc"), base, 3).toString());
    }

    /** The translated file takes the working source name, else the XLIFF name without .txlf; Visio gets .vdx. */
    @Test
    void translatedFileNames() {
        TranslatedFileNameCreator creator = new TranslatedFileNameCreator();
        // With no second path the result is Report.docx, which matches both the source name and
        // the XLIFF name with its upper-case .TXLF removed.
        assertEquals("Report.docx", creator.create(new XliffDocumentDescriptor("/src/Report.docx", null, null,
                "/p/txlf/Report.docx.TXLF")));
        // The second path's name, work.html, wins over both the source name and the XLIFF name.
        assertEquals("work.html", creator.create(new XliffDocumentDescriptor("/src/a.html", "/w/work.html", null,
                "a.html.txlf")));
        assertEquals("drawing.vdx", creator.create(new XliffDocumentDescriptor(null, null, null, "drawing.vsd.txlf")));
        // extensionCheck leaves an upper-case VSD as it is, so only the lower-case extension is
        // replaced.
        assertEquals("drawing.VSD", creator.extensionCheck("drawing.VSD"));
    }

    /** An ignored misspelling holds within its segment only. */
    @Test
    void ignoredMisspellingsLastForOneSegment() {
        SpellcheckIteratableData data = new SpellcheckIteratableData();
        data.setNewStartingPosition(4, 0);
        data.addIgnoredMisspell(SpellcheckHit.CreateIgnoredHit(3, 5));

        // Same ordinal 4 with a new position keeps the ignored hit, and the scope reads TARGET.
        data.setNewStartingPosition(4, 9);
        assertEquals(1, data.getIgnoredSegmentMisspells().size());
        assertEquals(SegmentScopeType.TARGET, data.getNewStartingPosition().getScope());
        assertEquals(9, data.getNewStartingPosition().getPosition());

        // Moving to ordinal 5 clears the ignored list.
        data.setNewStartingPosition(5, 0);
        assertEquals(0, data.getIgnoredSegmentMisspells().size());
        assertEquals(5, data.getNewStartingPosition().getIndexOrdinal());
    }

    /** UI state names: unknown names fall back to needs-translation, final shows as translated. */
    @Test
    void targetStatesForTheUi() throws Exception {
        XliffTargetStateUIEnumParser parser = new XliffTargetStateUIEnumParser();
        assertEquals(XliffTargetStateEnum.TSRREVIEWED, parser.parse("reviewed"));
        // The capitalised name is not recognised and falls back to needs-translation.
        assertEquals(XliffTargetStateEnum.NEEDS_TRANSLATION, parser.parse("Translated"));
        assertEquals("translated", parser.parse(XliffTargetStateEnum.FINAL));
        // A null name throws instead of falling back.
        assertThrows(EnumParserException.class, () -> parser.parse((String) null));
    }

    /** One document without a word count leaves the merged word totals at 0, whatever the order. */
    @Test
    void mergedWordCountsStayInvalidOnceADocumentIsInvalid() {
        Bilingment uncounted = document(1, List.of());
        Bilingment counted = document(2, List.of());
        TranslationStatisticsUpdaterImpl updater = new TranslationStatisticsUpdaterImpl();
        // The parent document holds both children, and statistics are set up from it.
        updater.initializeTranslationStatistics(document(3, List.of(uncounted, counted)));
        // Only the counted child gets a word count; the uncounted one is never updated.
        updater.updateTranslatedWordCount(counted, 10, 4);

        // The one child that was never counted keeps the merged total at 0.
        assertEquals(0, updater.calculateMergedTranslationStatistics().getTotalWordsCount());
    }

    private static Bilingment document(int hash, List<Bilingment> documents) {
        return (Bilingment) Proxy.newProxyInstance(Bilingment.class.getClassLoader(), new Class<?>[] { Bilingment.class },
                (proxy, method, args) -> switch (method.getName()) {
                    case "hashCode" -> hash;
                    // Equality is identity, so two proxies with the same hash are still different
                    // documents.
                    case "equals" -> proxy == args[0];
                    case "getDocuments" -> documents;
                    default -> null;
                });
    }
}
