/*
 * Builds MsPreviewServiceImpl with a lambda that makes previewers, each of which records the
 * configuration and SegmentProvider it receives in test fields, and sends temp-file creation into
 * the JUnit temp directory. Each document holder is put together from JDK proxies made by fake:
 * three fixed segments split over two subdocuments, an IndexResult for the filter, and preferences
 * reached through the BL and ML projects. The tests call createWordDocument with false for export
 * per document and with true for export of the filtered segments, then read back what the
 * previewer got. A user context is set on the thread before every test and cleared after it.
 */
package org.brarimex.editor.preview.ms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.BilingmentSegment;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.context.services.TemporaryResourcesProviderService;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.MsPreviewTagFormattingType;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.filters3.msoffice.common.SegmentProvider;
import org.brarimex.filters3.msoffice.preview.WordDocumentPreviewer;
import org.brarimex.filters3.msoffice.preview.WordDocumentPreviewerConfiguration;
import org.brarimex.filters3.msoffice.preview.WordDocumentPreviewerFormatting;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Word preview of an open document: the segments handed to the previewer (per document, or
 * only those of the current filter, in its order) and the table settings taken from the preferences.
 */
class MsPreviewServiceImplTest {

    /**
     * Computes a proxied method's result from the call's arguments; it may throw Exception so that
     * answers can do file work such as createTempFile.
     */
    private interface Answer {
        Object answer(Object[] args) throws Exception;
    }

    /** An implementation of the interface that answers the named methods and returns defaults else. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Answer> answers) {
        // Answers are looked up by method name alone, so overloads with one name share one answer
        // and read their arguments by position.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Answer answer = answers.get(method.getName());
            if (answer != null) {
                return answer.answer(args);
            }
            // equals and hashCode get identity behaviour so that proxies compare and hash like
            // plain objects; any other unanswered method falls through to a zero value.
            switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                Class<?> r = method.getReturnType();
                // Primitive return types need a boxed zero, because a proxy handler that returns
                // null for a primitive return makes the call throw NullPointerException.
                if (r == boolean.class) {
                    return Boolean.FALSE;
                }
                return r == int.class ? (Object) 0 : r == double.class ? (Object) 0d : r == long.class ? (Object) 0L : null;
            }
        });
    }

    @TempDir
    File _dir;

    /**
     * Three distinct anonymous instances let assertSame tell which segment the exporter received;
     * their indices 0 to 2 are the numbers that getSegment and getBilingmentSegment look up.
     */
    private final XliffSegment[] _segments = { new XliffSegment() {
    }, new XliffSegment() {
    }, new XliffSegment() {
    } };

    /** The subdocument of each segment: two in a.docx, one in b.docx. */
    private final int[] _subdocuments = { 0, 0, 1 };

    /**
     * Overwritten by every export, so the assertions always see the provider from the latest
     * createWordDocument call.
     */
    private SegmentProvider _exported;

    private WordDocumentPreviewerConfiguration _configuration;

    /**
     * When it is set, export throws this instead of recording, which drives the failure test.
     */
    private RuntimeException _exportFailure;

    /**
     * The context is cleared in leave so that it cannot carry over to a later test on the same
     * thread.
     */
    @BeforeEach
    void enter() {
        UserContext context = new UserContext("c1");
        context.setUsername("anna");
        ContextHolder.setContext(context);
    }

    @AfterEach
    void leave() {
        ContextHolder.clearContext();
    }

    private MsPreviewServiceImpl service() {
        // The service gets a lambda that makes a new anonymous previewer on each call; that
        // previewer's only behaviour is to write into this test's fields.
        MsPreviewServiceImpl service = new MsPreviewServiceImpl(() -> new WordDocumentPreviewer() {
            @Override
            public void setConfiguration(WordDocumentPreviewerConfiguration configuration) {
                _configuration = configuration;
            }

            @Override
            public void export(SegmentProvider segments, File file) {
                if (_exportFailure != null) {
                    throw _exportFailure;
                }
                _exported = segments;
            }
        });
        // createTempFile uses its third and fourth arguments as prefix and suffix and creates the
        // file in the temp directory, so the file that is returned really exists.
        TemporaryResourcesProviderService temp = fake(TemporaryResourcesProviderService.class,
                Map.of("createTempFile", a -> File.createTempFile((String) a[2], (String) a[3], _dir)));
        service.addAppResourcesService(fake(AppResourcesService.class, Map.of("getTempResourcesProvider", a -> temp)));
        return service;
    }

    /**
     * Offers only a display name and a visible segment count; the counts used here, 2 and 1, add
     * up to the three entries of _segments.
     */
    private static Bilingment subdocument(String name, int segments) {
        return fake(Bilingment.class,
                Map.of("getDisplayFilename", a -> name, "getTotalVisibleSegmentCount", a -> segments));
    }

    private XliffDocumentHolder holder(IndexResult index, GeneralPreferencesConfigurationItem preferences) {
        // getSegment and getBilingmentSegment index _segments by their first argument and pair
        // each segment with its subdocument index from _subdocuments; de-DE supplies the file
        // name's locale suffix.
        Bilingment document = fake(Bilingment.class, Map.of(
                "getDocuments", a -> Arrays.asList(subdocument("a.docx", 2), subdocument("b.docx", 1)),
                "getSegment", a -> _segments[(Integer) a[0]],
                "getBilingmentSegment", a -> new BilingmentSegment(_segments[(Integer) a[0]], (Integer) a[0],
                        _subdocuments[(Integer) a[0]]),
                "getTotalVisibleSegmentCount", a -> _segments.length,
                "getTargetLocale", a -> Locale.get("de-DE")));
        // The preferences reach the service only by this chain: holder, BL project, ML project,
        // then getProjectConfigurationItem.
        MlProject mlProject = fake(MlProject.class, Map.of("getProjectConfigurationItem", a -> preferences));
        BlProject blProject = fake(BlProject.class, Map.of("getMlProject", a -> mlProject));
        return fake(XliffDocumentHolder.class,
                Map.of("getDocument", a -> document, "getIndexResults", a -> index, "getBlProject", a -> blProject));
    }

    @Test
    void eachDocumentIsExportedWithItsSegmentsOrOnlyTheFilteredSegmentsInFilterOrder() {
        IndexResult index = new IndexResult();
        // the filter shows the third segment, then the first
        index.segments = new int[] { 2, 0 };
        // inverted maps each segment number to its place in the filter: segment 0 is second (1),
        // segment 1 is hidden (-1), and segment 2 is first (0).
        index.inverted = new int[] { 1, -1, 0 };
        index.segmentCount = 2;
        GeneralPreferencesConfigurationItem preferences = new GeneralPreferencesConfigurationItem();

        File whole = service().createWordDocument(holder(index, preferences), false);
        assertTrue(whole.isFile());
        assertTrue(whole.getName().startsWith("word_preview_"));
        assertTrue(whole.getName().endsWith("_" + Locale.get("de-DE").getCode() + ".doc"), whole.getName());
        // Unfiltered, the provider mirrors getDocuments: two documents holding 2 and 1 segments,
        // and all three segments at their own indices.
        assertEquals(2, _exported.getDocumentsCount());
        assertEquals("b.docx", _exported.getDocumentName(1));
        assertEquals(2, _exported.getSegmentsCount(0));
        assertEquals(3, _exported.getSegmentCount());
        assertSame(_segments[2], _exported.getSegment(2));
        // the id shown is the subdocument ordinal counted from one
        assertEquals("2", _exported.getSegmentId(2));

        // With true, everything goes into a single document whose name is each subdocument name
        // followed by a newline, and only the two filtered segments are in it.
        service().createWordDocument(holder(index, preferences), true);
        assertEquals(1, _exported.getDocumentsCount());
        assertEquals("a.docx\nb.docx\n", _exported.getDocumentName(0));
        assertEquals(2, _exported.getSegmentCount());
        assertEquals(2, _exported.getSegmentsCount(0));
        assertSame(_segments[2], _exported.getSegment(0));
        assertSame(_segments[0], _exported.getSegment(1));
        // Segment 2 lies in subdocument 1, so it shows "2"; segment 0 lies in subdocument 0, so it
        // shows "1".
        assertEquals("2", _exported.getSegmentId(0));
        assertEquals("1", _exported.getSegmentId(1));
    }

    @Test
    void theTableColumnsAndTagFormattingFollowThePreferences() {
        // Source column on gives target-column-only off, the score and segment-id flags carry over
        // unchanged, and the tag format type maps to the previewer formatting of the same name.
        GeneralPreferencesConfigurationItem preferences = new GeneralPreferencesConfigurationItem();
        preferences.setSourceColInBilingualTable(true);
        preferences.setScoreColInBilingualTable(false);
        preferences.setSegIdColInBilingualTable(true);
        preferences.setSelectedTagFormatTypeInBilingualTable(MsPreviewTagFormattingType.PLACEHOLDER);
        // An empty IndexResult is enough here, because only the captured configuration is checked.
        service().createWordDocument(holder(new IndexResult(), preferences), false);
        assertFalse(_configuration.isTargetColumnOnly());
        assertFalse(_configuration.isAddScoreColumn());
        assertTrue(_configuration.isAddSegmentIdColumn());
        assertEquals(WordDocumentPreviewerFormatting.PLACEHOLDER, _configuration.getFormatting());

        // The same preferences object is changed and a fresh service exports again, so the
        // captured configuration shows the current values: source column off gives
        // target-column-only.
        preferences.setSourceColInBilingualTable(false);
        preferences.setSelectedTagFormatTypeInBilingualTable(MsPreviewTagFormattingType.NO_TAG);
        service().createWordDocument(holder(new IndexResult(), preferences), false);
        assertTrue(_configuration.isTargetColumnOnly());
        assertEquals(WordDocumentPreviewerFormatting.NO_TAG, _configuration.getFormatting());
    }

    @Test
    void aFailedExportIsAPreviewErrorAndLeavesTheThreadAsItWas() {
        // A null holder is refused with IllegalArgumentException rather than wrapped as
        // PreviewException.
        assertThrows(IllegalArgumentException.class, () -> service().createWordDocument(null, false));

        _exportFailure = new IllegalStateException("broken");
        // The context class loader is captured here so that the check after the failure can
        // compare against it.
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        assertThrows(PreviewException.class,
                () -> service().createWordDocument(holder(new IndexResult(), new GeneralPreferencesConfigurationItem()), false));
        assertSame(before, Thread.currentThread().getContextClassLoader());
    }
}
