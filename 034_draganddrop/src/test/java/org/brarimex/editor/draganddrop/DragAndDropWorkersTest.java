/*
 * Tests which drag-and-drop workers accept a drop, by asking each worker whether it supports the
 * view and all dropped paths. Views are faked with a proxy that answers every call with the view
 * name. A real package zip and a fake one written to a temporary folder show that package files
 * are judged by content.
 */
package org.brarimex.editor.draganddrop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which worker takes a drop: package files open as projects on the home view, TXLF files go to a
 * project or editor, any other file is added as a source file, and an unknown view takes nothing.
 */
class DragAndDropWorkersTest {

    @TempDir
    Path _dir;

    /**
     * The order here is the order accepting reports names in, so every expected list follows it.
     */
    private static final AbstractDragAndDropWorker[] WORKERS = { new DragAndDropGlpWorker(), new DragAndDropSdlWorker(),
            new DragAndDropTxlfWorker(), new DragAndDropSourceWorker() };

    /**
     * Every method called on the proxy returns the view name, whatever the workers ask the
     * perspective for.
     */
    private static WuiPerspective perspective(String name) {
        return (WuiPerspective) Proxy.newProxyInstance(DragAndDropWorkersTest.class.getClassLoader(),
                new Class<?>[] { WuiPerspective.class }, (proxy, method, args) -> name);
    }

    /** The simple names of the workers, in controller order, that accept the drop. */
    private static List<String> accepting(String view, String... paths) {
        List<String> names = new ArrayList<>();
        for (AbstractDragAndDropWorker worker : WORKERS) {
            if (worker.isPerspectiveSupported(perspective(view)) && worker.isFileSupported(paths)) {
                // The class name is shortened, so DragAndDropGlpWorker is reported as "Glp".
                names.add(worker.getClass().getSimpleName().replace("DragAndDrop", "").replace("Worker", ""));
            }
        }
        return names;
    }

    @Test
    void eachKindOfDropIsTakenByItsWorkerOnTheViewsThatAllowIt() throws Exception {
        File glp = _dir.resolve("project.glp").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(glp.toPath()))) {
            zip.putNextEntry(new ZipEntry("project.xml"));
            zip.write("<project/>".getBytes());
        }
        // fake.glp has the right extension but is not a zip, so only the Source worker takes it.
        File fakeGlp = Files.write(_dir.resolve("fake.glp"), "not a zip".getBytes()).toFile();

        assertEquals(List.of("Glp", "Source"), accepting("homeview", glp.getPath()));
        assertEquals(List.of("Source"), accepting("homeview", fakeGlp.getPath()));
        // Upper-case "SDLPPX" is still accepted, and the Sdl worker acts only on homeview, since
        // projectview offers only Source.
        assertEquals(List.of("Sdl", "Source"), accepting("homeview", "a.SDLPPX"));
        assertEquals(List.of("Source"), accepting("projectview", "a.sdlppx"));
        assertEquals(List.of("Txlf"), accepting("editorview", "a.txlf", "b.TXLF"));
        // The Txlf worker needs every path to be TXLF, and Source is not offered on editorview, so
        // a mixed drop there finds no worker.
        assertEquals(List.of(), accepting("editorview", "a.txlf", "b.docx"));
        assertEquals(List.of("Source"), accepting("quicktoolsview", "a.docx"));
        assertEquals(List.of(), accepting("unknownview", "a.docx"));
    }
}
