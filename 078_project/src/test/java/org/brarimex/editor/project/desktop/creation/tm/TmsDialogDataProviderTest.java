/*
 * Checks how the TM part of the project creation dialog is prepared: one test groups TM parameters
 * by locale pair, and the other turns dialog entries into the maps the dialog reads. Both start
 * from LocalTmConnectionDescriptor values. In the first test, the provider reaches those
 * descriptors only through a registry proxy that is backed by the _registry map. The test must
 * fill _registry before it calls the provider, because the proxy reads the map on every lookup.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.project.desktop.creation.ui.model.PcTmDataParameter;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

/**
 * Changing the project locales in the creation dialog regroups the TMs already added.
 */
class TmsDialogDataProviderTest {

    /**
     * Three locales: EN is the project source, DE is the only project target, and FR is a target
     * that the project no longer has.
     */
    private static final Locale EN = Locale.makeLocale("en-US");
    private static final Locale DE = Locale.makeLocale("de-DE");
    private static final Locale FR = Locale.makeLocale("fr-FR");

    /**
     * Maps a TM id to its descriptor; the proxy from registry() reads it on each call, so later
     * puts are visible.
     */
    private final Map<String, TmConnectionDescriptor> _registry = new HashMap<>();

    /**
     * Implements only getTmDescriptor, answering _registry.get(id); any other method throws, so a
     * test fails at once if the provider starts using more of the service.
     */
    private PcRegistryService registry() {
        return (PcRegistryService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { PcRegistryService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getTmDescriptor")) {
                        return _registry.get(args[0]);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    /**
     * Builds one dialog row as the provider receives it: TM id, priority as free text, and the
     * read-only choice.
     */
    private static PcTmDataParameter tm(String id, String priority, boolean readOnly) {
        PcTmDataParameter param = new PcTmDataParameter();
        param.setTmId(id);
        param.setPriority(priority);
        param.setReadOnly(readOnly);
        return param;
    }

    @Test
    void groupsTmsByProjectLocalePairAndKeepsTheDialogChoices() {
        // "a" pairs EN with DE and so matches the project; "b" pairs EN with FR, which is not a
        // project target.
        _registry.put("a", new LocalTmConnectionDescriptor("/tms/a", "A", EN, DE, false, true, false));
        _registry.put("b", new LocalTmConnectionDescriptor("/tms/b", "B", EN, FR, false, true, true));
        PcRegistryService registry = registry();

        // Priority text is passed as "PRIMARY" and "secondary"; the asserts below expect only "a"
        // to come back primary, so upper case is accepted for the primary choice.
        Map<SimpleEntry<Locale, Locale>, List<TmDialogData>> tms = new TmsDialogDataProvider()
                .prepareLocaleValidatedTmsDialogData(() -> registry, EN, Arrays.asList(DE),
                        Arrays.asList(tm("a", "PRIMARY", true), tm("b", "secondary", false)));

        // Groups are keyed by a (source, target) SimpleEntry, which compares both parts, so a
        // fresh entry finds the group.
        TmDialogData matching = tms.get(new SimpleEntry<>(EN, DE)).get(0);
        assertEquals("a", matching.getId());
        assertTrue(matching.isValid());
        // Primary and read-only are taken from the dialog row, not from the registered descriptor.
        assertTrue(matching.getDescriptor().isPrimary());
        assertTrue(matching.getDescriptor().isReadOnly());

        // A TM whose target is no longer a project target stays, under its own pair, as invalid.
        TmDialogData other = tms.get(new SimpleEntry<>(EN, FR)).get(0);
        assertFalse(other.isValid());
        assertFalse(other.getDescriptor().isPrimary());
        // One group per distinct pair: (EN, DE) and (EN, FR).
        assertEquals(2, tms.size());
    }

    @Test
    void writesEachTmOfAGroupForTheDialog() {
        TmConnectionDescriptor desc = new LocalTmConnectionDescriptor("/tms/a", "A", EN, DE, true, true, true);

        // The third constructor argument is the validity flag; it is false here and comes back
        // under VALID.
        List<Object> data = new PcTmWuiDataHandler()
                .prepareTmsData(Arrays.asList(new TmDialogData("a", desc, false)));

        // Each element of the list is one TM written as a map keyed by the handler's constants.
        @SuppressWarnings("unchecked")
        Map<String, Object> tm = (Map<String, Object>) data.get(0);
        assertEquals("a", tm.get(PcTmWuiDataHandler.TM_ID));
        assertEquals("A", tm.get(PcTmWuiDataHandler.NAME));
        assertEquals("local", tm.get(PcTmWuiDataHandler.TYPE));
        // Priority is written in lower case, and a local descriptor is typed "local".
        assertEquals("primary", tm.get(PcTmWuiDataHandler.PRIORITY));
        assertEquals(Boolean.TRUE, tm.get(PcTmWuiDataHandler.READ_ONLY));
        assertEquals(Boolean.FALSE, tm.get(PcTmWuiDataHandler.VALID));
    }
}
