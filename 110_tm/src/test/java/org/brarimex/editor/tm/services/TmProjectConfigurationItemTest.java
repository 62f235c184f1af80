package org.brarimex.editor.tm.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

/**
 * The project TM configuration: ids, lookups by url, the readable/writable rules and change
 * tracking of the held descriptors.
 */
class TmProjectConfigurationItemTest {

    private static final String ROOT = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();

    private static LocalTmConnectionDescriptor local(String folder, boolean readOnly, boolean selected) {
        return new LocalTmConnectionDescriptor(new File(ROOT, folder).getPath(), folder, Locale.ENGLISH,
                Locale.GERMAN, readOnly, selected, false);
    }

    @Test
    void addGivesEachTmItsOwnIdAndLooksUpByUrl() {
        TmProjectConfigurationItem item = new TmProjectConfigurationItem();
        LocalTmConnectionDescriptor first = local("tmA", false, true);
        LocalTmConnectionDescriptor second = local("tmB", true, true);

        String firstId = item.addTmConnectionDescriptor(first);
        String secondId = item.addTmConnectionDescriptor(second);

        assertNotEquals(firstId, secondId);
        assertEquals(firstId, first.getTmId());
        assertSame(second, item.getTmConnectionDescriptorById(secondId));
        assertSame(first, item.getTmConnectionDestriptorByTmUrl(new File(ROOT, "tmA").getPath(), null));
        assertNull(item.getTmConnectionDestriptorByTmUrl(new File(ROOT, "tmA").getPath(), firstId));
        assertTrue(item.containsTmWithSimbolicName("tmB", firstId));
        assertFalse(item.containsTmWithSimbolicName("tmB", secondId));
        assertThrows(IllegalArgumentException.class, () -> item.addTmConnectionDescriptor(null));
    }

    @Test
    void readableAndWritableFollowSelectionValidityAndReadOnly() {
        TmProjectConfigurationItem item = new TmProjectConfigurationItem();
        LocalTmConnectionDescriptor readOnly = local("ro", true, true);
        LocalTmConnectionDescriptor writable = local("rw", false, true);
        item.addTmConnectionDescriptor(readOnly);
        item.addTmConnectionDescriptor(writable);

        assertEquals(2, item.readableTmAvailable());
        assertTrue(item.writableTmAvailable());

        writable.setValid(false);
        assertEquals(1, item.readableTmAvailable());
        assertFalse(item.writableTmAvailable());

        writable.setValid(true);
        writable.setSelected(false);
        assertFalse(item.writableTmAvailable());
    }

    @Test
    void updateKeepsTheIdAndUnknownIdIsRejected() {
        TmProjectConfigurationItem item = new TmProjectConfigurationItem();
        String id = item.addTmConnectionDescriptor(local("tmA", false, true));
        LocalTmConnectionDescriptor replacement = local("tmC", false, true);

        assertTrue(item.updateTmConnectionDescriptor(id, replacement));
        assertEquals(id, replacement.getTmId());
        assertSame(replacement, item.getTmConnectionDescriptorById(id));
        assertThrows(IllegalArgumentException.class,
                () -> item.updateTmConnectionDescriptor("no-such-id", local("tmD", false, true)));
    }

    @Test
    void descriptorChangesMarkTheItemModifiedUntilCleared() {
        TmProjectConfigurationItem item = new TmProjectConfigurationItem();
        LocalTmConnectionDescriptor descriptor = local("tmA", false, true);
        item.addTmConnectionDescriptor(descriptor);
        item.clearModified();
        assertFalse(item.isModified());

        descriptor.setReadOnly(false);
        assertFalse(item.isModified(), "setting the same value is no change");
        descriptor.setPrimary(true);
        assertTrue(item.isModified());
        assertTrue(item.isThereAlreadyPrimaryTm());

        item.clearModified();
        assertFalse(descriptor.isModified());
        item.removeTmConnectionDescriptor("no-such-id");
        assertFalse(item.isModified());
    }

    @Test
    void localDescriptorRejectsRelativePathsAndStripsTheOldLocalPrefix() {
        String absolute = new File(ROOT, "tmA").getPath();
        LocalTmConnectionDescriptor prefixed = new LocalTmConnectionDescriptor(
                org.brarimex.tm3.solr.tm.model.TmUrlProtocol.LOCAL.getValue() + absolute, "a", Locale.ENGLISH,
                Locale.GERMAN, false, true, false);
        assertEquals(absolute, prefixed.getUrl());

        LocalTmConnectionDescriptor relative = new LocalTmConnectionDescriptor("relative/tm", "r", Locale.ENGLISH,
                Locale.GERMAN, false, true, false);
        assertNull(relative.getUrl());
        assertEquals(local("tmA", true, false), prefixed, "identity is the class and the url");
    }

    @Test
    void obfuscatedDescriptiveLocationHidesCredentials() {
        GlTmConnectionDescriptor gl = new GlTmConnectionDescriptor("gltm://user:secret@host.example/tm1", "gl",
                Locale.ENGLISH, Locale.GERMAN, false, true, false, true, null, true);
        assertEquals("*****host.example", gl.getDescriptiveLocation());
        assertFalse(gl.isUseCleanupPassword());

        HttpTmConnectionDescriptor http = new HttpTmConnectionDescriptor("tms://host/tm?usr=a&pwd=b", "h", null,
                Locale.ENGLISH, Locale.GERMAN, false, true, false, true);
        assertEquals("tms://host/tm*****", http.getDescriptiveLocation());
        assertEquals("tms://host/tm?usr=a&pwd=b", http.getUrl());
    }

    @Test
    void priorityTextConvertsToThePrimaryFlag() {
        assertTrue(TmPriorityProvider.convertToBooleanValue("Primary"));
        assertFalse(TmPriorityProvider.convertToBooleanValue(TmPriorityProvider.convertToStringValue(false)));
        assertFalse(TmPriorityProvider.convertToBooleanValue(null));
    }
}
