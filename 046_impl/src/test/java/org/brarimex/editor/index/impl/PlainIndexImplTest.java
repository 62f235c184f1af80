/*
 * Tests the plain index that IndexManagerImpl stores in two files in a temporary directory. The
 * tests cover adding, reading and updating segments past the initial size, split and merge
 * renumbering the segments that follow, and filtering and sorting into an IndexResult. They also
 * cover the manager refusing bad arguments. Each test gets a new manager and index, and the index
 * is closed through that manager afterwards.
 */
package org.brarimex.editor.index.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.IndexSorter;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.PlainIndexException;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;
import org.brarimex.editor.mastersettings.model.GroupSettingsKey;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.LongSettingsKey;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlainIndexImplTest {

    /**
     * JUnit makes a new directory for each test and deletes it afterwards.
     */
    @TempDir
    File _dir;

    private IndexManagerImpl _manager;

    private PlainIndex _index;

    @BeforeEach
    void create() {
        _manager = new IndexManagerImpl();
        // The stub settings give FALSE for every boolean key and null for every other key.
        _manager.addMasterSettingsService(new Settings());
        // Sized for 2 segments, so the adds below make both files grow.
        _index = _manager.create(_dir, "content.idx", "position.idx", 2);
    }

    @AfterEach
    void close() {
        // The index is closed through the manager that created it;
        // managerRejectsBadArgumentsAndForeignIndexes shows that the manager refuses other
        // indexes.
        _manager.close(_index);
    }

    @Test
    void storesUpdatesAndGrowsBeyondInitialSize() {
        // 500 adds go far past the capacity of 2. Each add returns the new segment's ordinal,
        // which is the count before the add.
        for (int i = 0; i < 500; i++) {
            SegmentContent content = new SegmentContent("source " + i, "target \u00e9 " + i);
            // Scores cycle through 0 to 100 and every even ordinal is locked, so segment 321 has
            // score 321 % 101 = 18 and is unlocked.
            content.setScore(i % 101);
            content.setLocked(i % 2 == 0);
            assertEquals(i, _index.add(content));
        }
        assertEquals(500, _index.getSegmentCount());
        SegmentContent read = _index.get(321);
        assertEquals("source 321", read.getSource());
        assertEquals("target \u00e9 321", read.getTarget());
        assertEquals(321 % 101, read.getScore());
        assertFalse(read.isLocked());

        // The replacement text differs in length from the old text, yet segment 322 still reads
        // back unchanged afterwards.
        _index.update(321, new SegmentContent("new source", "new target"));
        assertEquals("new target", _index.get(321).getTarget());
        assertEquals("source 322", _index.get(322).getSource());

        // Ordinal 500 equals the count, one past the last segment, so get and update both throw;
        // add also throws for a null target.
        assertThrows(PlainIndexException.class, () -> _index.get(500));
        assertThrows(PlainIndexException.class, () -> _index.update(500, new SegmentContent("a", "b")));
        assertThrows(PlainIndexException.class, () -> _index.add(new SegmentContent("a", null)));
    }

    @Test
    void splitAndMergeShiftTheFollowingSegments() {
        for (String s : new String[] { "a", "b", "c" }) {
            _index.add(new SegmentContent(s, s.toUpperCase()));
        }
        // Segment 1 becomes two segments, so "c" moves from ordinal 2 to 3 and the count goes from
        // 3 to 4.
        _index.split(1, new SegmentContent("b1", "B1"), new SegmentContent("b2", "B2"));
        assertEquals(4, _index.getSegmentCount());
        assertEquals("a", _index.get(0).getSource());
        assertEquals("b1", _index.get(1).getSource());
        assertEquals("b2", _index.get(2).getSource());
        assertEquals("c", _index.get(3).getSource());

        // Merging at 1 joins segments 1 and 2 into one, so "c" moves back to ordinal 2.
        _index.merge(1, new SegmentContent("b", "B"));
        assertEquals(3, _index.getSegmentCount());
        assertEquals("b", _index.get(1).getSource());
        assertEquals("c", _index.get(2).getSource());

        // Ordinal 2 is now the last segment, with none after it to merge, so this throws.
        assertThrows(PlainIndexException.class, () -> _index.merge(2, new SegmentContent("x", "X")));
    }

    @Test
    void filtersSortsAndInvertsSegmentOrder() {
        // Ordinal i gets scores[i], so ordinals 1, 2 and 4 (scores 100, 75, 90) pass the filter
        // below.
        int[] scores = { 50, 100, 75, 0, 90 };
        for (int i = 0; i < scores.length; i++) {
            SegmentContent content = new SegmentContent("s" + i, "t" + i);
            content.setScore(scores[i]);
            _index.add(content);
        }
        AbstractIndexFilter atLeast75 = new AbstractIndexFilter() {
            @Override
            public boolean filter(SegmentContent content, SegmentFiltersProjectConfigurationItem item,
                    SegmentFiltersProjectConfig config) {
                return content.getScore() >= 75;
            }
        };
        IndexSorter byScore = new IndexSorter() {
            @Override
            public SegmentField[] getRequiredFields() {
                return new SegmentField[] { SegmentField.COMBINED_INT_1 };
            }

            @Override
            public int compare(SegmentContent s1, SegmentContent s2) {
                return Integer.compare(s1.getScore(), s2.getScore());
            }
        };

        // Sorting the kept ordinals by ascending score gives 2 (75), 4 (90), 1 (100).
        IndexResult result = _index.getSegments(atLeast75, byScore);
        assertEquals(3, result.segmentCount);
        // Only the first segmentCount entries are compared. Ordinal 2 is at place 0, 4 at place 1
        // and 1 at place 2, which gives the inverted array below.
        assertArrayEquals(new int[] { 2, 4, 1 }, java.util.Arrays.copyOf(result.segments, result.segmentCount));
        // inverted maps a document ordinal to its place in the result, -1 when filtered out
        assertArrayEquals(new int[] { -1, 2, 0, -1, 1 }, result.inverted);

        // With no filter and no sorter, all five segments come back.
        IndexResult all = _index.getSegments(null, null);
        assertEquals(5, all.segmentCount);
    }

    @Test
    void managerRejectsBadArgumentsAndForeignIndexes() {
        // create made content.idx as a plain file in the test directory.
        File plainFile = new File(_dir, "content.idx");
        assertTrue(plainFile.isFile());
        // A plain file where a directory is expected is refused, and so is an empty file name.
        assertThrows(PlainIndexException.class, () -> _manager.create(plainFile, "a", "b", 1));
        assertThrows(PlainIndexException.class, () -> _manager.create(_dir, "", "b", 1));
        // A dynamic proxy returns null for every call; the manager did not create it, so close
        // refuses it.
        PlainIndex foreign = (PlainIndex) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { PlainIndex.class }, (proxy, method, args) -> null);
        assertThrows(PlainIndexException.class, () -> _manager.close(foreign));
    }

    /**
     * A MasterSettingsService stub that answers FALSE for booleans and null for other lookups, and
     * returns the map from prefix removal as it was passed in.
     */
    private static final class Settings implements MasterSettingsService {
        @Override
        public Boolean getConfiguration(BooleanSettingsKey key) {
            return Boolean.FALSE;
        }

        @Override
        public Map<String, String> getConfiguration(GroupSettingsKey key) {
            return null;
        }

        @Override
        public Integer getConfiguration(IntegerSettingsKey key) {
            return null;
        }

        @Override
        public Long getConfiguration(LongSettingsKey key) {
            return null;
        }

        @Override
        public String getConfiguration(StringSettingsKey key) {
            return null;
        }

        @Override
        public Map<String, String> removeConfigurationPropertyPrefixes(Map<String, String> map, String prefix) {
            return map;
        }
    }
}
