/*
 * Checks that undoing a merge (UCommandMerge.undo) and redoing a split (UCommandSplit.redo)
 * restore two segments and pass both halves to the plain index's split, with the first half marked
 * as a duplicate. Each test writes a small XLIFF 1.2 file whose later trans-unit repeats the text
 * Hello, edits it through the model as the editor does, and registers the segments with a
 * ChecksumAutopropagator. The document holder's services are reflective proxies built by stub and
 * answered by answer. answer records the two SegmentContent arguments of PlainIndex.split in
 * _indexedHalves, the shared state the assertions read.
 */
package org.brarimex.editor.xliff.command.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.TypeVariable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.wui.elements.WuiElementGroup;
import org.brarimex.editor.xliff.autopropagation.impl.ChecksumAutopropagator;
import org.brarimex.editor.xliff.command.UCommandContext;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.TranslationStatisticsUpdater;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.splitmerge.AlteredParagraphs;
import org.brarimex.foundation3.xliff.splitmerge.SplitPosition;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Undoing a merge, or redoing a split, gives back both segments and indexes them with the
 * duplicates they have again.
 */
class UCommandSplitMergeTest {

    /**
     * A fresh directory per test, so both tests can write doc.txlf without meeting each other's
     * file.
     */
    @TempDir
    Path _dir;

    /**
     * Each test sets this before any proxy is called, since Bilingment.getSegment is answered from
     * it.
     */
    private XliffDocument _document;

    /**
     * JUnit creates a new test instance per method by default, so each test starts with an empty
     * list.
     */
    private final List<SegmentContent> _indexedHalves = new ArrayList<>();

    /**
     * Answers every call with a default (a stand-in for an interface, a new object for a class),
     * except the document's segments, the notes result, the statistics and the
     * index split, which is recorded.
     */
    private Object stub(Class<?> type) {
        // Each proxy implements only the given interface, and every call goes through answer with
        // that interface as type.
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> answer(type, method, args));
    }

    private Object answer(Class<?> type, Method method, Object[] args) {
        if (type == Bilingment.class && method.getName().equals("getSegment")) {
            // The first argument is the segment index, read from the real document loaded by the
            // test.
            return _document.getSegment((Integer) args[0]);
        } else if (type == PlainIndex.class && method.getName().equals("split")) {
            // The second and third arguments are the two halves; the call then falls through and
            // returns the default for split's return type.
            _indexedHalves.add((SegmentContent) args[1]);
            _indexedHalves.add((SegmentContent) args[2]);
        } else if (type == PlainIndex.class && method.getName().equals("getSegmentElements")) {
            return new NotesElementSearchResult();
        } else if (method.getReturnType() == TranslationStatistics.class) {
            return new TranslationStatistics.TranslationStatisticsBuilder().build();
        }
        Class<?> result = method.getReturnType();
        // For a generic return type, a Class passed as first argument gives the result type;
        // otherwise it is the first type argument of the stubbed interface's first generic
        // superinterface.
        if (method.getGenericReturnType() instanceof TypeVariable) {
            result = args != null && args[0] instanceof Class ? (Class<?>) args[0]
                    : (Class<?>) ((ParameterizedType) type.getGenericInterfaces()[0]).getActualTypeArguments()[0];
        }
        if (result == void.class) {
            return null;
        } else if (result.isPrimitive()) {
            // The single element of a new primitive array is that type's zero value: 0 for int,
            // false for boolean.
            return Array.get(Array.newInstance(result, 1), 0);
        } else if (result.isInterface()) {
            // Interface results get another proxy, so chained calls reach a proxy instead of null.
            return stub(result);
        }
        try {
            // Concrete classes need a no-argument constructor; any class that cannot be built this
            // way gives null.
            return result.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Test
    void undoIndexesBothHalvesWithTheirDuplicates() throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        // Unit 1 holds two seg markers, Hello and world; unit 2 repeats Hello, which makes the
        // duplicate.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"1\"><source>Hello world</source><seg-source><mrk mtype=\"seg\" mid=\"1\">Hello</mrk> "
                + "<mrk mtype=\"seg\" mid=\"2\">world</mrk></seg-source></trans-unit>"
                + "<trans-unit id=\"2\"><source>Hello</source></trans-unit>"
                + "</body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        _document = new XliffDocument(file);

        // The merge as the editor does it: the altered paragraph, the paragraphs after it for their
        // temporary attributes, then the merged paragraph once more.
        AlteredParagraphs altered = _document.getSegment(0).merge(null);
        altered.update();
        _document.getParagraphByPosition(2).update();
        _document.getSegment(0).getParagraph().update();
        // After the merge, segment 0 joins both parts, with the space between them.
        assertEquals("Hello world", _document.getSegment(0).getSource().getTextWithWhite());

        ChecksumAutopropagator autopropagator = new ChecksumAutopropagator(null);
        // Two segments after the merge, Hello world and Hello, each registered with its index as
        // both positions.
        for (int i = 0; i < 2; i++) {
            autopropagator.segmentStarted(_document.getSegment(i), i, i);
        }
        XliffDocumentHolderExtended holder = new XliffDocumentHolderExtended(
                (Bilingment) stub(Bilingment.class), "doc", null, null);
        holder.setAutopropagator(autopropagator);
        holder.setPlainIndex((PlainIndex) stub(PlainIndex.class));
        holder.setBlProject((BlProject) stub(BlProject.class));
        holder.setTranslationStatisticsUpdater((TranslationStatisticsUpdater) stub(TranslationStatisticsUpdater.class));
        holder.setWuiElementGroup(new WuiElementGroup());
        UCommandMerge command = new UCommandMerge(holder,
                new DocumentSegmentHolder(_document.getSegment(0), 0, 0, "doc.txlf"), altered);

        // undo must return a result, here only checked for being non-null.
        assertNotNull(command.undo((UCommandContext) stub(UCommandContext.class)));

        // Undo puts the two parts back as separate segments 0 and 1.
        assertEquals("Hello", _document.getSegment(0).getSource().getTextWithWhite());
        assertEquals("world", _document.getSegment(1).getSource().getTextWithWhite());
        // "Hello" is back at 0 and repeats the segment now at 2.
        assertEquals(2, _indexedHalves.size());
        // Only the first half, Hello, is checked; the duplicate flag of world is not asserted.
        assertTrue(_indexedHalves.get(0).isDuplicate());
    }

    @Test
    void redoOfASplitIndexesBothPartsWithTheirDuplicates() throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        // A single Hello world source with no seg markers, followed by a unit that repeats Hello.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"1\"><source>Hello world</source></trans-unit>"
                + "<trans-unit id=\"2\"><source>Hello</source></trans-unit>"
                + "</body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        _document = new XliffDocument(file);

        // The split as the editor does it: the split paragraph, then the paragraphs after it for
        // their temporary attributes.
        AlteredParagraphs altered = _document.getSegment(0).split(new SplitPosition(0, 6), null);
        altered.getFirstParagraph().update();
        _document.getParagraphByPosition(2).update();
        // trim makes the check ignore any whitespace the first part keeps at its edges.
        assertEquals("Hello", _document.getSegment(0).getSource().getTextWithWhite().trim());

        ChecksumAutopropagator autopropagator = new ChecksumAutopropagator(null);
        // Three segments after the split: the two parts and the later Hello.
        for (int i = 0; i < 3; i++) {
            autopropagator.segmentStarted(_document.getSegment(i), i, i);
        }
        XliffDocumentHolderExtended holder = new XliffDocumentHolderExtended(
                (Bilingment) stub(Bilingment.class), "doc", null, null);
        holder.setAutopropagator(autopropagator);
        holder.setPlainIndex((PlainIndex) stub(PlainIndex.class));
        holder.setBlProject((BlProject) stub(BlProject.class));
        holder.setTranslationStatisticsUpdater((TranslationStatisticsUpdater) stub(TranslationStatisticsUpdater.class));
        holder.setWuiElementGroup(new WuiElementGroup());
        UCommandSplit command = new UCommandSplit(holder,
                new DocumentSegmentHolder(_document.getSegment(0), 0, 0, "doc.txlf"), altered);
        UCommandContext context = (UCommandContext) stub(UCommandContext.class);

        // Undo must first merge the segments back before the redo can split them again.
        assertNotNull(command.undo(context));
        assertEquals("Hello world", _document.getSegment(0).getSource().getTextWithWhite());
        // Both calls record into the same list, so a size of 2 below means exactly one index split
        // across undo and redo.
        assertNotNull(command.redo(context));

        // "Hello" is back at 0 and repeats the segment now at 2.
        assertEquals(2, _indexedHalves.size());
        assertTrue(_indexedHalves.get(0).isDuplicate());
    }
}
