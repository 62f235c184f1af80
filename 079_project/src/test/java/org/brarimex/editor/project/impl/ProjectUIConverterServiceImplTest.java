/*
 * Checks the file grid that ProjectUIConverterServiceImpl writes into a project map under
 * "txlfFilesGrid". Bilingual and multilingual projects are built as proxies that answer from a
 * name-to-value map. The converter gets a permission provider, reads the BL projects of the ML
 * project, and writes one row per XLIFF file. The test runs this once with both permissions
 * granted and once with both denied, to show which row fields depend on them.
 */
package org.brarimex.editor.project.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.wui.services.ui.converter.ProjectUIConverterPermissionProviderService;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

class ProjectUIConverterServiceImplTest {

    /**
     * Every call is answered by looking up the method name in answers; methods not listed return
     * null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (p, method, args) -> answers.get(method.getName()));
    }

    /**
     * The target path is built from the locale code, so a Japanese project with "c.txlf" gets
     * "/p/ja/c.txlf".
     */
    private static BlProject bl(Locale target, String... xliffNames) {
        XliffFilesProjectConfigurationItem item = new XliffFilesProjectConfigurationItem();
        for (String name : xliffNames) {
            item.addXliffDocumentDescriptor(new XliffDocumentDescriptor(null, "/src/" + name, null,
                    "/p/" + target.getCode() + "/" + name, name));
        }
        Map<String, Object> answers = new HashMap<>();
        answers.put("getTargetLanguage", target);
        answers.put("getProjectConfigurationItem", item);
        return proxy(BlProject.class, answers);
    }

    /**
     * Both permissions are set to the same flag, so a run grants both or denies both.
     */
    private static List<Map<String, Object>> fileRows(boolean permitted, BlProject... bls) {
        Map<String, Object> allowed = new HashMap<>();
        allowed.put("canAddAbsoluteXliffPath", permitted);
        allowed.put("canAddTranslationStatus", permitted);
        ProjectUIConverterServiceImpl converter = new ProjectUIConverterServiceImpl();
        // The permission provider must be added before the grid is built, because it decides which
        // fields each row carries.
        converter.addProjectUIConverterPermissionProviderService(
                proxy(ProjectUIConverterPermissionProviderService.class, allowed));
        MlProject ml = proxy(MlProject.class, Map.of("getBlProjects", Arrays.asList(bls)));

        Map<String, Object> projectMap = new HashMap<>();
        converter.insertFileGridDataIntoMap(projectMap, ml);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> rows = (List<Map<String, Object>>) projectMap.get("txlfFilesGrid");
        return rows;
    }

    @Test
    void fileRowsCarryTheirTargetLanguageAndOnlyPermittedFields() {
        // Rows follow the BL projects in order, so the two German files come first and the
        // Japanese "c.txlf" is at index 2.
        List<Map<String, Object>> rows = fileRows(true, bl(Locale.GERMAN, "a.txlf", "b.txlf"),
                bl(Locale.JAPANESE, "c.txlf"));

        assertEquals(3, rows.size());
        assertEquals(Locale.GERMAN.toString(), rows.get(0).get("targetLanguage"));
        assertEquals(Locale.JAPANESE.toString(), rows.get(2).get("targetLanguage"));
        assertEquals("c.txlf", rows.get(2).get("name"));
        assertEquals("/p/ja/c.txlf", rows.get(2).get("path"));
        // None of these descriptors records a status, and such a file is shown as "PENDING".
        assertEquals("PENDING", rows.get(2).get("translationStatus"));
        // Two files in the same project still get distinct row ids.
        assertFalse(rows.get(0).get("id").equals(rows.get(1).get("id")));

        // With both permissions denied, the path and status fields are left out, but the
        // statistics field is still written.
        List<Map<String, Object>> restricted = fileRows(false, bl(Locale.GERMAN, "a.txlf"));
        assertFalse(restricted.get(0).containsKey("path"));
        assertFalse(restricted.get(0).containsKey("translationStatus"));
        assertTrue(restricted.get(0).containsKey("translationStatistics"));
    }
}
