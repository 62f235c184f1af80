/*
 * Replays the "import into new resource" flow for TM, glossary and blacklist against a fake window
 * made of dynamic proxies that record what the sequencer asks for. runFlow sends the import,
 * prepare and create events in that order, checks after each which dialogs were closed, which
 * commands were queued and which executor calls were made, then confirms that later events do
 * nothing and that an unknown id throws. Each test then inspects the queued re-run and the import
 * parameter that the sequencer rewrote.
 */
package org.brarimex.editor.quicktools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.quicktools.blacklist.QtImportBlacklistParameter;
import org.brarimex.editor.quicktools.blacklist.QtImportIntoNewBlacklistEventParam;
import org.brarimex.editor.quicktools.blacklist.QtImportIntoNewBlacklistSequencer;
import org.brarimex.editor.quicktools.glossary.QtImportGlossaryParameter;
import org.brarimex.editor.quicktools.glossary.QtImportIntoNewGlossaryEventParam;
import org.brarimex.editor.quicktools.glossary.QtImportIntoNewGlossarySequencer;
import org.brarimex.editor.quicktools.tm.QtImportIntoNewTmEventParam;
import org.brarimex.editor.quicktools.tm.QtImportIntoNewTmSequencer;
import org.brarimex.editor.quicktools.tm.QtImportTmParameter;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.junit.jupiter.api.Test;

/**
 * Importing into a new TM, glossary or blacklist: the import dialog closes, the create dialog
 * opens, and once the new resource exists the original import runs again, appending into it.
 */
class QtImportIntoNewSequencersTest {

    /** What the sequencer asked of the window: closed dialogs, queued commands, executor calls. */
    private static final class Window {
        /**
         * Dialog ids passed to closeDialog, in call order.
         */
        final List<String> closedDialogs = new ArrayList<>();
        /**
         * Every holder passed to addPendingItem, in order; index 0 is the prepare command and
         * index 1 is the re-run of the import.
         */
        final List<PendingItemHolder> queued = new ArrayList<>();
        /**
         * The second argument of each execute call, its call type.
         */
        final List<ExecutorCallType> executed = new ArrayList<>();
        final IWuiContext context;

        Window() {
            // Reports any dialog as open and records each closed id; every other dialog method
            // returns null.
            WuiDialog dialog = proxy(WuiDialog.class, (name, args) -> {
                if (name.equals("isDialogOpened")) {
                    return Boolean.TRUE;
                }
                if (name.equals("closeDialog")) {
                    closedDialogs.add((String) args[0]);
                }
                return null;
            });
            WuiExecutor executor = proxy(WuiExecutor.class, (name, args) -> {
                if (name.equals("execute")) {
                    executed.add((ExecutorCallType) args[1]);
                }
                return null;
            });
            // The holder picks a stub by its first argument: a request for WuiDialog.class gets
            // the dialog stub, and any other class gets the executor stub.
            WuiElementHolder elements = proxy(WuiElementHolder.class,
                    (name, args) -> args[0] == WuiDialog.class ? dialog : executor);
            // addPendingItem records the holder and returns an id built from the queue size,
            // "pending1" then "pending2"; every other pool method returns "controller-parameter".
            PendingPoolService pool = proxy(PendingPoolService.class, (name, args) -> {
                if (name.equals("addPendingItem")) {
                    queued.add((PendingItemHolder) args[0]);
                    return "pending" + queued.size();
                }
                return "controller-parameter";
            });
            // Any call to the collector gets a new, empty InitDialogData.
            InitDialogDataCollector dialogs = proxy(InitDialogDataCollector.class, (name, args) -> new InitDialogData());
            // The context serves only the three services above; any other getter returns null.
            context = proxy(IWuiContext.class, (name, args) -> {
                switch (name) {
                case "getWuiElementHolder":
                    return elements;
                case "getPendingPoolService":
                    return pool;
                case "getInitDialogDataCollector":
                    return dialogs;
                default:
                    return null;
                }
            });
        }
    }

    /**
     * Receives the invoked method's name and its arguments, which proxy guarantees are never null.
     */
    private interface Answer {
        Object answer(String method, Object[] args);
    }

    private static <T> T proxy(Class<T> type, Answer answer) {
        // Proxy passes null arguments for a method without parameters, so an empty array is
        // substituted. If an answer returns null for a method with a primitive result, the proxy
        // throws NullPointerException, which is why isDialogOpened is answered explicitly.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (p, m, a) -> answer.answer(m.getName(), a == null ? new Object[0] : a)));
    }

    /**
     * Runs the three events of the flow and checks what the window saw; returns the command queued
     * last, which is the re-run of the import.
     */
    private static PendingItemHolder runFlow(Sequencer sequencer, String importId, String prepareId, String createId,
            EventParameter createEvent) {
        // A fresh window per flow keeps the recorded calls of one resource type out of another's
        // checks.
        Window window = new Window();

        // The import event must close the dialog named in the parameter, "import-dialog", queue
        // the prepare command and make exactly one CONTROLLER executor call.
        sequencer.event(importId, window.context, null);
        assertEquals(List.of("import-dialog"), window.closedDialogs);
        assertEquals(prepareId, window.queued.get(0).getCommandId());
        assertEquals(List.of(ExecutorCallType.CONTROLLER), window.executed);

        // The prepare event queues nothing more and leaves the flow open, waiting for creation.
        sequencer.event(prepareId, window.context, null);
        assertEquals(1, window.queued.size());
        assertFalse(sequencer.isFinished());

        // The create event carries the new resource's id; it ends the flow, queues the re-run as
        // the second command and adds an ACTION executor call.
        sequencer.event(createId, window.context, createEvent);
        assertTrue(sequencer.isFinished());
        assertEquals(2, window.queued.size());
        assertEquals(List.of(ExecutorCallType.CONTROLLER, ExecutorCallType.ACTION), window.executed);

        // Events after the end change nothing.
        sequencer.event(importId, window.context, null);
        assertEquals(2, window.queued.size());

        // An event id the sequencer does not know is rejected with IllegalArgumentException even
        // after the flow has finished.
        assertThrows(IllegalArgumentException.class, () -> sequencer.event("qtSomethingElse", window.context, null));
        return window.queued.get(1);
    }

    /**
     * The parent sequencer's id in its stringified form; each test checks that the re-run
     * parameter still names "parent" although the sequencer's own id is "own".
     */
    private static final String PARENT = AdditionalServerDataHelper.stringifySequencerId("parent");

    @Test
    void importIntoNewTmRerunsTheImportAppendingIntoTheCreatedTm() {
        QtImportTmParameter param = new QtImportTmParameter();
        param.setDialogId("import-dialog");
        param.setImportIntoNewTm(true);
        param.setImportPolicy("OVERWRITE");
        param.setAdditionalServerData(PARENT);
        // The sequencer is given the import command id and the original parameter, which it later
        // changes in place.
        QtImportIntoNewTmSequencer sequencer = new QtImportIntoNewTmSequencer("qtImportTm", param);
        sequencer.setSequencerId("own");

        // "tm-7" stands for the id of the TM just created, delivered with the create event.
        PendingItemHolder rerun = runFlow(sequencer, "qtImportTm", "qtPrepareLocalTm", "qtCreateLocalTm",
                new QtImportIntoNewTmEventParam("tm-7"));

        assertEquals("qtImportTm", rerun.getCommandId());
        // The re-run carries the very parameter object passed in, so the asserts below read the
        // state the sequencer wrote.
        assertSame(param, rerun.getParameter());
        assertEquals("tm-7", param.getTmId());
        // OVERWRITE turns into APPEND, the new-TM flag is cleared and import into a read-only TM
        // is allowed on the re-run.
        assertEquals("APPEND", param.getImportPolicy());
        assertFalse(param.isImportIntoNewTm());
        assertTrue(param.isAllowImportToReadonlyTm());
        assertEquals("parent", AdditionalServerDataHelper.getSequencerId(param.getAdditionalServerData()));
    }

    @Test
    void importIntoNewGlossaryRerunsTheImportAppendingIntoTheCreatedGlossary() {
        QtImportGlossaryParameter param = new QtImportGlossaryParameter();
        param.setDialogId("import-dialog");
        param.setImportIntoNewGlossary(true);
        param.setImportPolicy("OVERWRITE");
        param.setAdditionalServerData(PARENT);
        QtImportIntoNewGlossarySequencer sequencer = new QtImportIntoNewGlossarySequencer("qtImportGlossary", param);
        sequencer.setSequencerId("own");

        // The glossary flow uses the same three-event order with its own command ids; "gl-3" is
        // the created glossary's id.
        PendingItemHolder rerun = runFlow(sequencer, "qtImportGlossary", "qtPrepareLocalGlossary",
                "qtCreateLocalGlossary", new QtImportIntoNewGlossaryEventParam("gl-3"));

        assertEquals("qtImportGlossary", rerun.getCommandId());
        assertEquals("gl-3", param.getGlossaryId());
        assertEquals("APPEND", param.getImportPolicy());
        // As for the TM, the flag is cleared and read-only import allowed; the identity of the
        // queued parameter is not asserted here.
        assertFalse(param.isImportIntoNewGlossary());
        assertTrue(param.isAllowImportToReadonlyGlossary());
        assertEquals("parent", AdditionalServerDataHelper.getSequencerId(param.getAdditionalServerData()));
    }

    @Test
    void importIntoNewBlacklistRerunsTheImportAppendingIntoTheCreatedBlacklist() {
        QtImportBlacklistParameter param = new QtImportBlacklistParameter();
        param.setDialogId("import-dialog");
        param.setImportIntoNewBlacklist(true);
        param.setImportPolicy("OVERWRITE");
        param.setAdditionalServerData(PARENT);
        QtImportIntoNewBlacklistSequencer sequencer = new QtImportIntoNewBlacklistSequencer("qtImportBlacklist", param);
        sequencer.setSequencerId("own");

        // The blacklist flow follows the same order; "bl-5" is the id of the created blacklist.
        PendingItemHolder rerun = runFlow(sequencer, "qtImportBlacklist", "qtPrepareLocalBlacklist",
                "qtCreateLocalBlacklist", new QtImportIntoNewBlacklistEventParam("bl-5"));

        assertEquals("qtImportBlacklist", rerun.getCommandId());
        assertEquals("bl-5", param.getBlacklistId());
        assertEquals("APPEND", param.getImportPolicy());
        assertFalse(param.isImportIntoNewBlacklist());
        // The re-run may write into a read-only blacklist, and the parent sequencer id survives
        // unchanged.
        assertTrue(param.isAllowImportToReadonlyBlacklist());
        assertEquals("parent", AdditionalServerDataHelper.getSequencerId(param.getAdditionalServerData()));
    }
}
