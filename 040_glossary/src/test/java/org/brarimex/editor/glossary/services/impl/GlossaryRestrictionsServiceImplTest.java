/*
 * Runs the glossary restrictions service under the licence factory's default setup and checks its
 * demo rules. Remote glossaries are refused with a viewable message and fail the local-only
 * validation. Deselection keeps only the first two selected local glossaries in list order and
 * drops any remote one. Helpers build local descriptors under the system temp folder and remote
 * ones on a localhost url.
 */
package org.brarimex.editor.glossary.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRestrictionValidationResult;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.workbench.mlr.MlrImpl;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Without a licence the program runs as a demo: local glossaries only, at most two selected.
 */
class GlossaryRestrictionsServiceImplTest {

    private final GlossaryRestrictionsServiceImpl _service = new GlossaryRestrictionsServiceImpl();

    /**
     * Runs once before all tests; the factory is initialized only when it has no instance yet, so
     * one already set up in the same JVM is kept.
     */
    @BeforeAll
    static void demoLicence() {
        if (MlrFactory.getInstance().getMlr() == null) {
            MlrFactory.getInstance().initializeFactory("Brarimex Editor", "5.20.0", MlrImpl.class);
        }
    }

    private static GlossaryConnectionDescriptor local(String name, boolean selected) {
        // An absolute path under java.io.tmpdir; the folder itself is not created here.
        String path = new File(System.getProperty("java.io.tmpdir"), name).getAbsolutePath();
        return new LocalGlossaryConnectionDescriptor(path, name, Locale.ENGLISH, Locale.GERMAN, false, selected);
    }

    private static GlossaryConnectionDescriptor remote(String name) {
        return new HttpGlossaryConnectionDescriptor("http://localhost:1/" + name, name, Locale.ENGLISH,
                Locale.GERMAN, false, true, false);
    }

    @Test
    void remoteGlossariesAreRefused() {
        ObjectHolder<String> message = new ObjectHolder<>();
        // The refusal comes back as false, with the message written into the holder.
        assertFalse(_service.canWorkWithRemoteGlossary(message));
        assertEquals(GlossaryRestrictionsServiceImpl.CANNOT_WORK_WITH_REMOTE_GLOSSARY_VIEWABLE, message.getObject());

        GlossaryProjectConfigurationItem item = new GlossaryProjectConfigurationItem();
        item.addGlossaryConnectionDescriptor(remote("server"));
        GlossaryRestrictionValidationResult result = _service.checkGlossaryRestriction(item);
        // A project holding a remote descriptor fails the local-only check.
        assertFalse(result.isLocalGlossariesOnly());
    }

    @Test
    void atMostTwoLocalGlossariesStaySelected() {
        GlossaryProjectConfigurationItem item = new GlossaryProjectConfigurationItem();
        GlossaryConnectionDescriptor first = local("g1", true);
        GlossaryConnectionDescriptor server = remote("server");
        GlossaryConnectionDescriptor second = local("g2", true);
        GlossaryConnectionDescriptor third = local("g3", true);
        for (GlossaryConnectionDescriptor d : new GlossaryConnectionDescriptor[] { first, server, second, third }) {
            item.addGlossaryConnectionDescriptor(d);
        }

        // The descriptors are walked in insertion order: the remote one is deselected, the first
        // two local ones stay selected and the third local one is deselected.
        _service.deselectRestrictedGlossaries(item);

        assertTrue(first.isSelected());
        assertFalse(server.isSelected());
        assertTrue(second.isSelected());
        assertFalse(third.isSelected());

        ObjectHolder<String> message = new ObjectHolder<>();
        // With two local glossaries already selected, a third is refused and the limit message is
        // set.
        assertFalse(_service.canSelectGlossary(third, item, message));
        assertEquals(GlossaryRestrictionsServiceImpl.SELECTED_GLOSSARIES_LIMIT_VIEWABLE, message.getObject());
        // One already selected may be selected again.
        assertTrue(_service.canSelectGlossary(first, item, new ObjectHolder<>()));
    }
}
