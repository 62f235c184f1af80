/*
 * Checks the limits that TmRestrictionsServiceImpl enforces. A remote TM is refused both when
 * asked about alone and when it sits inside a selection. A selection of three TMs is refused, and
 * so is a local TM sized at 501. Each refusal puts its own message constant into the holder. Sizes
 * come from a stub calculator rather than real TMs, so the TM paths need not exist on disk.
 */
package org.brarimex.editor.tm.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmSizeCalculator;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.workbench.mlr.MlrImpl;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Without a licence the program runs as a demo: local TMs only, at most two selected, none over
 * 500 entries.
 */
class TmRestrictionsServiceImplTest {

    private final TmRestrictionsServiceImpl _service = new TmRestrictionsServiceImpl();

    @BeforeAll
    static void demoLicence() {
        // The factory is initialised only when it has no licence object yet, so one set up earlier
        // in the same JVM is left as it is.
        if (MlrFactory.getInstance().getMlr() == null) {
            MlrFactory.getInstance().initializeFactory("Brarimex Editor", "5.20.0", MlrImpl.class);
        }
    }

    private static LocalTmConnectionDescriptor local(String name) {
        // The TM path lies under the temp directory and ends in the symbolic name, so every name
        // gives a distinct descriptor.
        String path = new File(System.getProperty("java.io.tmpdir"), name).getAbsolutePath();
        return new LocalTmConnectionDescriptor(path, name, Locale.ENGLISH, Locale.GERMAN, false, true, false);
    }

    /** Sizes a TM by the number in its name. */
    private static LocalTmSizeCalculator sizes() {
        return new LocalTmSizeCalculator() {
            @Override
            public boolean disconnectLargeLocalTms(TmProjectConfigurationItem item, int maxTmSize,
                    TmOptionsConfigurationItem options) {
                // The stub never reports a disconnection, so only getTmSize shapes the outcome in
                // these tests.
                return false;
            }

            @Override
            public int getTmSize(LocalTmConnectionDescriptor descriptor, org.brarimex.editor.commons.process.ProcessMonitor monitor,
                    TmOptionsConfigurationItem options) {
                // Strips every non-digit from the name, so "tm501" sizes to 501 and "tm10" to 10.
                // A name without digits would make parseInt throw.
                return Integer.parseInt(descriptor.getSymbolicName().replaceAll("\\D", ""));
            }
        };
    }

    private boolean canWorkWith(ObjectHolder<String> message, TmConnectionDescriptor... tms) {
        // Each call gets a fresh stub calculator, a dummy monitor and default TM options, so the
        // calls share no state.
        return _service.canWorkWithSelectedTms(List.of(tms), sizes(), message, new DummyProcessMonitor(),
                new TmOptionsConfigurationItem());
    }

    @Test
    void remoteTmsAreRefused() {
        ObjectHolder<String> message = new ObjectHolder<>();
        // The direct query about a remote TM is refused and fills the holder with the remote-TM
        // message.
        assertFalse(_service.canWorkWithRemoteTm(message));
        assertEquals(TmRestrictionsServiceImpl.CANNOT_WORK_WITH_REMOTE_TM_VIEWABLE, message.getObject());

        message = new ObjectHolder<>();
        // One HTTP descriptor next to a valid local one is enough to refuse the whole selection,
        // with the same message.
        assertFalse(canWorkWith(message, local("tm1"), new HttpTmConnectionDescriptor("http://localhost:1/tm",
                "server", null, Locale.ENGLISH, Locale.GERMAN, false, true, false, false)));
        assertEquals(TmRestrictionsServiceImpl.CANNOT_WORK_WITH_REMOTE_TM_VIEWABLE, message.getObject());
    }

    @Test
    void atMostTwoSmallLocalTms() {
        // Sizes 10 and 500 pass, which shows that 500 itself is still within the limit.
        assertTrue(canWorkWith(new ObjectHolder<>(), local("tm10"), local("tm500")));

        ObjectHolder<String> message = new ObjectHolder<>();
        // Three tiny TMs fail on their count alone, since each is far below the size limit.
        assertFalse(canWorkWith(message, local("tm1"), local("tm2"), local("tm3")));
        assertEquals(TmRestrictionsServiceImpl.SELECTED_TMS_LIMIT_VIEWABLE, message.getObject());

        message = new ObjectHolder<>();
        // A single TM fails on size alone, one entry over the limit.
        assertFalse(canWorkWith(message, local("tm501")));
        assertEquals(TmRestrictionsServiceImpl.LOCAL_TM_SIZE_LIMIT_MESSAGE_VIEWABLE, message.getObject());
    }
}
