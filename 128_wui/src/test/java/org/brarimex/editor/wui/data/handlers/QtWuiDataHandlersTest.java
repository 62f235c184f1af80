/*
 * Checks that the quick tools' data handlers turn file trees and TM descriptors into nested maps
 * keyed as the client expects. The first test gives a Transcheck handler a file, an empty
 * directory and a directory with one file, then compares the packed fields; a cleanup handler
 * serves as the case without a type column. The second test packs a local TM, an HTTP TM, a grid
 * TM keyed by its grid id, and a descriptor of an unknown subclass that must be rejected.
 */
package org.brarimex.editor.wui.data.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

/**
 * The quick tools' file trees and TM lists become the plain maps the client reads.
 */
class QtWuiDataHandlersTest {

    /**
     * Builds one file leaf under /p with id id-<name> and US as the source locale; target may be
     * null to test the empty-locale case.
     */
    private static QtStructure<XmlFileInfo> file(String name, String size, String type, Locale target) {
        XmlFileInfo info = new XmlFileInfo(new FileGridEntry(name, new FileNameString("/p/" + name), "r",
                new FileNameString("/p")), size, type, Locale.US, target);
        info.setId("id-" + name);
        return new QtStructure<>("/p/" + name, info);
    }

    @SuppressWarnings("unchecked")
    @Test
    void fileTreeKeepsOrderDropsEmptyDirectoriesAndFormatsTxlfSizes() {
        // A directory with no children, which the packed list must leave out.
        QtStructure<XmlFileInfo> empty = new QtStructure<>("/p/empty", Collections.emptyList());
        QtStructure<XmlFileInfo> dir = new QtStructure<>("/p/sub",
                Arrays.asList(file("b.txlf", "1", "WF TXLF Document (*.txlf)", null)));
        List<Object> list = new QtTranscheckFileWuiDataHandler()
                .prepareFilesList(Arrays.asList(file("a.txlf", "12", "WF TXLF Document (*.txlf)", Locale.GERMAN), empty, dir));

        // Two entries, not three: the empty directory is dropped while the order is kept.
        assertEquals(2, list.size());
        Map<String, Object> a = (Map<String, Object>) list.get(0);
        assertEquals("id-a.txlf", a.get("fileId"));
        // With the TXLF type a bare count gets a unit: 12 becomes 12 segments, and 1 further down
        // becomes the singular 1 segment.
        assertEquals("12 segments", a.get("size"));
        assertEquals("de", a.get("targetLocaleValue"));
        assertEquals("WF TXLF Document (*.txlf)", a.get("type"));

        Map<String, Object> sub = (Map<String, Object>) list.get(1);
        // A directory is named by the last segment of its path, so /p/sub gives sub, and its files
        // go under children.
        assertEquals("sub", sub.get("name"));
        Map<String, Object> b = (Map<String, Object>) ((List<Object>) sub.get("children")).get(0);
        assertEquals("1 segment", b.get("size"));
        // A missing locale is sent as an empty value, never left out.
        assertEquals("", b.get("targetLocaleValue"));

        // Handlers without the type column leave it out; other types keep the size as given.
        Map<String, Object> c = (Map<String, Object>) new QtCleanupWuiDataHandler()
                .prepareFilesList(Arrays.asList(file("c.docx", "3 KB", "MS Word", null))).get(0);
        assertFalse(c.containsKey("type"));
        assertEquals("3 KB", c.get("size"));
    }

    @SuppressWarnings("unchecked")
    @Test
    void tmsCarryTheirTypeAndGridTmsTheGridIdAndProject() {
        // A local TM with an explicit TM id; the HTTP one below has none set.
        TmConnectionDescriptor local = new LocalTmConnectionDescriptor("/tm/a.txt", "A", Locale.US, Locale.GERMAN,
                false, true, true);
        local.setTmId("tm-1");
        TmConnectionDescriptor http = new HttpTmConnectionDescriptor("http://host/tm", "B", null, Locale.US, Locale.GERMAN,
                true, true, false, false);
        QtTmWuiDataHandler handler = new QtTmWuiDataHandler();

        // Each descriptor becomes a map whose tmType names its kind, with locales given as codes
        // such as en-US.
        List<Object> tms = handler.prepareTms(Arrays.asList(local, http));
        Map<String, Object> first = (Map<String, Object>) tms.get(0);
        assertEquals("tm-1", first.get("tmId"));
        assertEquals("local", first.get("tmType"));
        assertEquals("en-US", first.get("sourceLocaleValue"));
        assertEquals("http", ((Map<String, Object>) tms.get(1)).get("tmType"));

        // Grid TMs come as a map from grid id to a holder that pairs a project name with a
        // descriptor; the key becomes tmId.
        Map<String, TmConnectionDescriptorHolder> grid = new LinkedHashMap<>();
        grid.put("grid-7", new TmConnectionDescriptorHolder("Project X", http));
        Map<String, Object> gridTm = (Map<String, Object>) handler.prepareGridTms(grid).get(0);
        assertEquals("grid-7", gridTm.get("tmId"));
        assertEquals("Project X", gridTm.get("projectName"));
        // The HTTP descriptor built above is expected to be packed as read-only.
        assertEquals(Boolean.TRUE, gridTm.get("readOnly"));

        // Anonymous subclass that is neither local nor HTTP, with URL hooks that pass values
        // through unchanged.
        TmConnectionDescriptor foreign = new TmConnectionDescriptor("x", "D", Locale.US, Locale.GERMAN, false, false,
                false) {
            @Override
            protected String prepareDescriptiveUrl(String preparedUrl) {
                return preparedUrl;
            }

            @Override
            protected String prepareUrl(String url) {
                return url;
            }
        };
        // A descriptor of a kind the client does not know aborts the whole list.
        assertThrows(IllegalArgumentException.class, () -> handler.prepareTms(Arrays.asList(foreign)));
    }
}
