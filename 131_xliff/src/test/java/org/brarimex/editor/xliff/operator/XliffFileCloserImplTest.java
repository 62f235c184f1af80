/*
 * Closes one file in force-close mode. Its document proxy reports modified and throws when saved,
 * and the closer must return that same holder as dirty. The proxies answer only the methods they
 * name and return null for every other call.
 */
package org.brarimex.editor.xliff.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.xliff.services.ClosingFileDescriptor;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.XliffFileCloserConfiguration;
import org.junit.jupiter.api.Test;

class XliffFileCloserImplTest {

    @Test
    void fileWhoseSaveFailsIsReportedAsStillDirty() {
        // A modified document whose save fails.
        Bilingment document = (Bilingment) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Bilingment.class }, (proxy, method, args) -> {
                    if (method.getName().equals("save")) {
                        throw new IllegalStateException("disk full");
                    }
                    // Only isDocumentModified answers true. A proxy that returns null for a
                    // primitive return type throws NullPointerException, so the closer must not
                    // call any other such method on the document.
                    return method.getName().equals("isDocumentModified") ? Boolean.TRUE : null;
                });
        XliffDocumentHolder holder = (XliffDocumentHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { XliffDocumentHolder.class },
                (proxy, method, args) -> method.getName().equals("getDocument") ? document : null);
        XliffFileCloserConfiguration configuration = new XliffFileCloserConfiguration();
        configuration.setForceClose(true);
        // The descriptor pairs the holder with true, and this file is the only entry in the
        // closing list.
        configuration.setClosingFileList(Collections.singletonList(new ClosingFileDescriptor(holder, true)));

        List<XliffDocumentHolder> dirty = new XliffFileCloserImpl().close(configuration).getDirtyFiles();
        assertEquals(1, dirty.size());
        // The closer returns the same holder instance, not a copy.
        assertSame(holder, dirty.get(0));
    }
}
