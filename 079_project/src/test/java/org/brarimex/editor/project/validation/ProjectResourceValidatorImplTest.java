/*
 * Checks that the resource check flags an XLIFF whose file is absent. The descriptor points into
 * an empty temp folder, and the BL project proxy answers only its configuration item. The asserts
 * cover both the returned result and the descriptor, which the check marks in place.
 */
package org.brarimex.editor.project.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;

import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.validation.ProjectResourceValidationResult;
import org.brarimex.editor.project.services.validation.ProjectResourceValidatorConfiguration;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectResourceValidatorImplTest {

    /**
     * The XLIFF path is built inside this folder, but no file is written, so the file does not
     * exist.
     */
    @TempDir
    File _dir;

    @Test
    void deletedXliffIsReportedInvalid() {
        XliffDocumentDescriptor desc = new XliffDocumentDescriptor("/src/a.docx", null,
                new File(_dir, "a.txlf").getPath(), "a.txlf");
        XliffFilesProjectConfigurationItem item = new XliffFilesProjectConfigurationItem();
        item.addXliffDocumentDescriptor(desc);
        // Only getProjectConfigurationItem gives a value; every other call returns null.
        BlProject bl = (BlProject) Proxy.newProxyInstance(BlProject.class.getClassLoader(),
                new Class<?>[] { BlProject.class },
                (p, method, args) -> "getProjectConfigurationItem".equals(method.getName()) ? item : null);
        ProjectResourceValidatorConfiguration conf = new ProjectResourceValidatorConfiguration();
        // XLIFF checking is switched on, so the missing file is looked at.
        conf.setCheckXliffs(true);

        ProjectResourceValidationResult result = new ProjectResourceValidatorImpl().checkProjectResources(bl, conf,
                null);

        // The absent file is listed in the result, and the check also writes the invalid flag onto
        // the descriptor itself.
        assertEquals(1, result.getInvalidXliffs().size());
        assertTrue(desc.isInvalidXliff());
    }
}
