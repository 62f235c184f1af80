/*
 * Checks that the XLIFF split and merge services refuse bad configurations with
 * IllegalArgumentException. The cases are an empty file list, an output location that is a plain
 * file and, for merge only, an originals directory that does not exist.
 */
package org.brarimex.editor.quicktools.xliff.tools;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.quicktools.services.items.QtAdvancedSplitFileOption;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SplitMergeServiceChecksTest {

    @TempDir
    Path _dir;

    @Test
    void splitRefusesNoFilesOrALocationThatIsNoFolder() throws IOException {
        // This is a regular file that does exist, so the refusal comes from its not being a folder
        // rather than from a missing path.
        File notAFolder = Files.createFile(_dir.resolve("plain.txt")).toFile();
        // Only the path of a.txlf is listed; the file itself is never created.
        List<String> files = Collections.singletonList(_dir.resolve("a.txlf").toString());
        SplitXliffServiceImpl service = new SplitXliffServiceImpl();

        // A split option is set but no files, so the missing file list is the only fault in this
        // configuration.
        SplitServiceConfiguration none = new SplitServiceConfiguration();
        none.setSplitFileOption(QtAdvancedSplitFileOption.SPLIT_TO_PARTS);
        assertThrows(IllegalArgumentException.class, () -> service.split(none, new DummyProcessMonitor()));

        SplitServiceConfiguration badLocation = new SplitServiceConfiguration();
        badLocation.setFiles(files);
        badLocation.setSplitFileOption(QtAdvancedSplitFileOption.SPLIT_TO_PARTS);
        badLocation.setCustomLocation(notAFolder.getPath());
        assertThrows(IllegalArgumentException.class, () -> service.split(badLocation, new DummyProcessMonitor()));
    }

    @Test
    void mergeRefusesNoFilesOrLocationsThatAreNoFolders() throws IOException {
        File notAFolder = Files.createFile(_dir.resolve("plain.txt")).toFile();
        List<String> files = Collections.singletonList(_dir.resolve("a.txlf").toString());
        MergeXliffServiceImpl service = new MergeXliffServiceImpl();

        // A fresh configuration with no files set.
        assertThrows(IllegalArgumentException.class,
                () -> service.merge(new MergeServiceConfiguration(), new DummyProcessMonitor()));

        MergeServiceConfiguration badLocation = new MergeServiceConfiguration();
        badLocation.setFiles(files);
        badLocation.setCustomLocation(notAFolder.getPath());
        assertThrows(IllegalArgumentException.class, () -> service.merge(badLocation, new DummyProcessMonitor()));

        MergeServiceConfiguration badOriginals = new MergeServiceConfiguration();
        badOriginals.setFiles(files);
        // Points the originals directory at a path under the temp folder that was never created.
        badOriginals.setMasterFilesDirectory(_dir.resolve("missing").toString());
        assertThrows(IllegalArgumentException.class, () -> service.merge(badOriginals, new DummyProcessMonitor()));
    }
}
