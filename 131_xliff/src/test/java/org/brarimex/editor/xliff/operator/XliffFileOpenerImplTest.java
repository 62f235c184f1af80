package org.brarimex.editor.xliff.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * The index files of an opened XLIFF are named after the file and a digest of its full path, so
 * reopening a file finds the same names and same-named files in other folders do not collide.
 */
class XliffFileOpenerImplTest {

    /**
     * generateIndexFilePath is private and reached by reflection, so renaming it or changing its
     * parameter types makes this throw NoSuchMethodException.
     */
    private static String indexPath(File file, String extension) throws Exception {
        Method method = XliffFileOpenerImpl.class.getDeclaredMethod("generateIndexFilePath", File.class,
                String.class);
        method.setAccessible(true);
        return (String) method.invoke(new XliffFileOpenerImpl(), file, extension);
    }

    @Test
    void indexNamesAreStablePerPathAndDistinctAcrossFolders() throws Exception {
        File file = new File("/work/a/doc.txlf");
        String name = indexPath(file, "ci");
        assertEquals(name, indexPath(new File("/work/a/doc.txlf"), "ci"));
        // The name is the file name, then 32 lowercase hex digits, then the extension, as in
        // "doc.txlf" + digest + ".ci".
        assertTrue(name.matches("doc\\.txlf[0-9a-f]{32}\\.ci"), name);
        assertNotEquals(name, indexPath(new File("/work/b/doc.txlf"), "ci"));
        // Index files of one document differ only in their extension.
        assertEquals(name.replace(".ci", ".spi"), indexPath(file, "spi"));
    }
}
