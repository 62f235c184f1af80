/*
 * Drives BlacklistServiceImpl and its helpers against real folders and files under a per-test
 * temporary directory. Each test builds its own service objects, so no service state passes
 * between tests. The Mlr factory is initialized once per class, and a user context is installed
 * before each test and removed after it. Blacklists are created from a descriptor, then either
 * registered on a project configuration item or wrapped in a connector, and after that searched,
 * filled, imported or exported. Segments to search come from a one-unit XLIFF file written by the
 * segment helper.
 */
package org.brarimex.editor.blacklist.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
import org.brarimex.editor.blacklist.services.BlacklistExportType;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.BlacklistServiceResult;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.validation.BlacklistValidator;
import org.brarimex.editor.blacklist.validation.BlacklistValidatorException;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.workbench.mlr.MlrImpl;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.blacklist.SegmentBlacklistTermHit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The blacklist jobs: a local blacklist is created, connected and its terms are found in
 * targets; duplicates are refused and the demo limits hold.
 */
class BlacklistServiceImplTest {

    /**
     * JUnit creates a fresh directory for each test, so paths such as bl, a or in.txt never
     * collide with another test's files.
     */
    @TempDir
    Path _dir;

    @BeforeAll
    static void licence() {
        // The factory is shared by the whole JVM; the null check skips initialization when it has
        // already been done.
        if (MlrFactory.getInstance().getMlr() == null) {
            MlrFactory.getInstance().initializeFactory("Brarimex Editor", "5.20.0", MlrImpl.class);
        }
    }

    @BeforeEach
    void enter() {
        // Each test runs as user1; leave clears the context so it does not carry into the next
        // test.
        ContextHolder.setContext(new UserContext("user1"));
    }

    @AfterEach
    void leave() {
        ContextHolder.clearContext();
    }

    /**
     * Writes doc.txlf with one trans-unit whose source is fixed and whose target is the given
     * text, then parses the file and returns that unit's first segment. The target is spliced into
     * the XML unescaped, so it must not contain characters such as < or &. Each call overwrites
     * the same file.
     */
    private XliffSegment segment(String target) throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\">"
                + "<body><trans-unit id=\"1\"><source>Click the button now</source><target>" + target
                + "</target></trans-unit></body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return new XliffDocument(file).getParagraphByPosition(1).getSegmentsIterator().iterator().next();
    }

    @Test
    void aCreatedLocalBlacklistFindsItsTermsInTargets() throws Exception {
        BlacklistServiceImpl service = new BlacklistServiceImpl();
        // Every test that calls blacklist methods on the service activates it first.
        service.activate();
        Locale german = Locale.makeLocale("de-DE");

        // From here on the test uses the returned descriptor, not the one passed in; its blacklist
        // id keys addTerm below.
        LocalBlacklistConnectionDescriptor created = service.createLocalBlacklist(
                new LocalBlacklistConnectionDescriptor(_dir.resolve("bl").toString(), "words", german, false, true));
        BlacklistProjectConfigurationItem item = new BlacklistProjectConfigurationItem();
        service.addBlacklist(item, created);
        // Connection runs over the blacklists registered on the item. Failures are checked through
        // the result, so its errors go into the assertion message.
        BlacklistServiceResult<Void> connected = service.blacklistConnect(item, null);
        assertFalse(connected.isErrorOccurred(), String.valueOf(connected.getErrors()));

        // Adds the term Knopf with Schaltfläche as its suggestion; the call must return true.
        assertTrue(service.addTerm(created.getBlacklistId(), item, "Knopf", "Schaltfläche"));

        List<SegmentBlacklistTermHit> hits = service.search(item, segment("Klicken Sie jetzt den Knopf")).getResult();
        assertEquals(1, hits.size());
        assertEquals("Knopf", hits.get(0).getTerm().getText());
        // The hit's range starts at the term's offset in the target: Knopf sits at index 22 in
        // "Klicken Sie jetzt den Knopf", after 7+1+3+1+5+1+3+1 characters.
        assertEquals("Klicken Sie jetzt den Knopf".indexOf("Knopf"), hits.get(0).getRange().getOffset());
        // Only the term is searched for: a target that holds just its suggestion, Schaltfläche,
        // yields no hit.
        assertTrue(service.search(item, segment("Klicken Sie jetzt die Schaltfläche")).getResult().isEmpty());
    }

    @Test
    void termsImportedFromAWordfastFileAreExportedAgain() throws Exception {
        BlacklistServiceImpl service = new BlacklistServiceImpl();
        service.activate();
        LocalBlacklistConnectionDescriptor created = service.createLocalBlacklist(new LocalBlacklistConnectionDescriptor(
                _dir.resolve("bl").toString(), "words", Locale.makeLocale("de-DE"), false, true));
        Path in = _dir.resolve("in.txt");
        // Tab-separated lines: a term with its suggestion, a term alone, and an empty line. Only
        // the first two count, as the committed total of 2 shows.
        Files.write(in, "Knopf\tSchaltfläche\nFenster\n\n".getBytes(StandardCharsets.UTF_8));
        // The connector carries the user agent of the branding.
        service.addBrandingService((BrandingService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { BrandingService.class }, (proxy, method, args) -> "test-agent"));
        // The branding proxy answers every method with the same string, so only methods that
        // return String may be called on it.
        BlacklistConnector connector = service.createConnector(created);

        // Imports in.txt as WF with the APPEND policy; the committed count gives the terms
        // actually stored.
        BlacklistExportImportProcessResult imported = service.importBlacklist(connector, in.toString(),
                BlacklistImportType.WF, BlacklistTermImportPolicy.APPEND, false, null, false, true);
        assertEquals(2, imported.getCommittedItems(), String.valueOf(imported.getErrorMessages()));

        Path out = _dir.resolve("out.txt");
        BlacklistExportImportProcessResult exported =
                service.exportBlacklist(connector, out.toString(), BlacklistExportType.WF, null, true);
        // Exporting the same connector as WF processes the same two terms, and the written text
        // holds the term and suggestion in their tab-separated form.
        assertEquals(2, exported.getProcessedItems(), String.valueOf(exported.getErrorMessages()));
        String text = new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
        assertTrue(text.contains("Knopf\tSchaltfläche") && text.contains("Fenster"), text);
    }

    @Test
    void aBlacklistNeedsANameAndAPathAndIsAddedOnlyOnce() {
        BlacklistServiceImpl service = new BlacklistServiceImpl();
        service.activate();
        Locale german = Locale.makeLocale("de-DE");
        // An empty name is refused with BlacklistServiceException.
        assertThrows(BlacklistServiceException.class, () -> service.createLocalBlacklist(
                new LocalBlacklistConnectionDescriptor(_dir.resolve("bl").toString(), "", german, false, true)));

        BlacklistProjectConfigurationItem item = new BlacklistProjectConfigurationItem();
        LocalBlacklistConnectionDescriptor first =
                new LocalBlacklistConnectionDescriptor(_dir.resolve("a").toString(), "first", german, false, true);
        // The item now holds a blacklist named first at path a; the validator checks new entries
        // against it.
        item.addBlacklistConnectionDescriptor(first);
        BlacklistValidator validator = new BlacklistValidator();

        BlacklistValidatorException samePath = assertThrows(BlacklistValidatorException.class,
                () -> validator.checkAddingBlacklist(item, first.getUrl(), "a-location", "other"));
        assertTrue(samePath.getMessage().contains("a-location"));
        // A new path under a name that is already in use is refused too, and the message names
        // that name.
        BlacklistValidatorException sameName = assertThrows(BlacklistValidatorException.class,
                () -> validator.checkAddingBlacklist(item, _dir.resolve("b").toString(), "b", "first"));
        assertTrue(sameName.getMessage().contains("first"));
    }

    @Test
    void theDemoAllowsTwoSelectedLocalBlacklistsAndNoRemoteOne() {
        BlacklistRestrictionsServiceImpl restrictions = new BlacklistRestrictionsServiceImpl();
        Locale german = Locale.makeLocale("de-DE");
        BlacklistProjectConfigurationItem item = new BlacklistProjectConfigurationItem();
        for (String name : new String[] { "a", "b", "c" }) {
            item.addBlacklistConnectionDescriptor(
                    new LocalBlacklistConnectionDescriptor(_dir.resolve(name).toString(), name, german, false, true));
        }

        // Three local blacklists are added, and trimming to the demo limit leaves exactly two of
        // them selected.
        restrictions.deselectRestrictedBlacklists(item);
        assertEquals(2, item.getBlacklistConnectionDescriptors().stream().filter(BlacklistConnectionDescriptor::isSelected).count());

        ObjectHolder<String> error = new ObjectHolder<>();
        LocalBlacklistConnectionDescriptor fourth =
                new LocalBlacklistConnectionDescriptor(_dir.resolve("d").toString(), "d", german, false, false);
        // With two already selected, a further one cannot be selected, and the holder receives the
        // limit message constant.
        assertFalse(restrictions.canSelectBlacklist(fourth, item, error));
        assertEquals(BlacklistRestrictionsServiceImpl.SELECTED_BLACKLISTS_LIMIT_VIEWABLE, error.getObject());

        // Remote blacklists are refused outright; the same holder is reused and its message is
        // replaced.
        assertFalse(restrictions.canWorkWithRemoteBlacklist(error));
        assertEquals(BlacklistRestrictionsServiceImpl.CANNOT_WORK_WITH_REMOTE_BLACKLIST_VIEWABLE, error.getObject());
    }
}
