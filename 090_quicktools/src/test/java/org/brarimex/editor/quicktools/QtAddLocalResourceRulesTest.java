/*
 * Drives the non-public checkParameter of each of the three add-local actions by reflection, under
 * a user context installed in ContextHolder. The shared assertRules runs one script per action:
 * outside the desktop it expects specific viewable errors for a missing path and for a plain file,
 * an error for an empty path, and success for a real folder; then it switches to desktop mode and
 * expects a null path to pass. The context is cleared after each test.
 */
package org.brarimex.editor.quicktools;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.quicktools.blacklist.QtAddLocalBlacklistAction;
import org.brarimex.editor.quicktools.blacklist.QtAddLocalBlacklistParameter;
import org.brarimex.editor.quicktools.glossary.QtAddLocalGlossaryAction;
import org.brarimex.editor.quicktools.glossary.QtAddLocalGlossaryParameter;
import org.brarimex.editor.quicktools.tm.QtAddLocalTmAction;
import org.brarimex.editor.quicktools.tm.QtAddLocalTmParameter;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Adding a local TM, glossary or blacklist by path (outside the desktop): the path must name an
 * existing folder, and the user is told which of the two it is not. On the desktop the folder is
 * chosen in the dialog later, so the request itself is not checked.
 */
class QtAddLocalResourceRulesTest {

    /**
     * JUnit creates this directory fresh for each test method and deletes it afterwards; all three
     * assertRules calls in the one test share it.
     */
    @TempDir
    Path dir;

    @AfterEach
    void leave() {
        // ContextHolder keeps the context set by enter; clearing it here keeps a desktop or
        // non-desktop user from leaking into later tests.
        ContextHolder.clearContext();
    }

    /**
     * Each call replaces the current context with a new user context whose only varied setting is
     * the desktop flag.
     */
    private static void enter(boolean desktop) {
        UserContext context = new UserContext("user");
        context.setDesktop(desktop);
        ContextHolder.setContext(context);
    }

    private static void check(Object action, Object param) throws Throwable {
        // getDeclaredMethod finds only a checkParameter declared on the action's own class with an
        // Object parameter, not one it inherits; setAccessible allows calling it even when it is
        // not public.
        Method method = action.getClass().getDeclaredMethod("checkParameter", Object.class);
        method.setAccessible(true);
        try {
            method.invoke(action, param);
        } catch (InvocationTargetException e) {
            // Reflection wraps whatever checkParameter throws; rethrowing the cause lets
            // assertThrows see the ActionServiceException itself.
            throw e.getCause();
        }
    }

    private void assertRules(Object action, Function<String, Object> param, String missingText, String notFolderText)
            throws IOException {
        // The file is named after the action class, e.g. "QtAddLocalTmAction.txt", because
        // Files.createFile fails if the name already exists in the shared directory.
        File file = Files.createFile(dir.resolve(action.getClass().getSimpleName() + ".txt")).toFile();
        enter(false);

        // "absent" is a path under the temporary directory that is never created.
        ActionServiceException missing = assertThrows(ActionServiceException.class,
                () -> check(action, param.apply(dir.resolve("absent").toString())));
        assertEquals(missingText, missing.getMessage());
        assertTrue(missing.isViewable());

        ActionServiceException notFolder = assertThrows(ActionServiceException.class,
                () -> check(action, param.apply(file.getPath())));
        assertEquals(notFolderText, notFolder.getMessage());
        assertTrue(notFolder.isViewable());

        // An empty path must also be refused; its message is not checked.
        assertThrows(ActionServiceException.class, () -> check(action, param.apply("")));
        assertDoesNotThrow(() -> check(action, param.apply(dir.toString())));

        // In desktop mode the check is expected to pass even with a null path.
        enter(true);
        assertDoesNotThrow(() -> check(action, param.apply(null)));
    }

    /**
     * Each call pairs an action with a factory that puts the path into that action's parameter
     * type, plus the two messages expected for a missing path and for a file that is not a folder.
     */
    @Test
    void aLocalTmGlossaryOrBlacklistIsAddedOnlyFromAnExistingFolder() throws IOException {
        assertRules(new QtAddLocalTmAction(), path -> {
            QtAddLocalTmParameter p = new QtAddLocalTmParameter();
            p.setTmPath(path);
            return p;
        }, "The TM path is not valid.", "The file is not a TM.");

        assertRules(new QtAddLocalGlossaryAction(), path -> {
            QtAddLocalGlossaryParameter p = new QtAddLocalGlossaryParameter();
            p.setGlossaryPath(path);
            return p;
        }, "The glossary path is not valid.", "The file is not a glossary.");

        assertRules(new QtAddLocalBlacklistAction(), path -> {
            QtAddLocalBlacklistParameter p = new QtAddLocalBlacklistParameter();
            p.setBlacklistPath(path);
            return p;
        }, "The blacklist path is not valid.", "The file is not a blacklist.");
    }
}
