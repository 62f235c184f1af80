/*
 * Checks that finishing a new project passes real TM options when sizing its TMs for the demo
 * TM-size limit. A user context is set whose project manager hands out a configuration holder
 * returning default TM options. The TM service returns a size calculator that reports the TM one
 * over the limit only when it gets options, and 0 without them. A project with one English to
 * German local TM is then checked through the private checkTmRestriction. The size must be judged
 * not allowed, which happens only if the options reached the calculator.
 */
package org.brarimex.editor.project.desktop.creation;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Function;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.edit.TempBlProjectData;
import org.brarimex.editor.project.services.edit.TempMlProjectData;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmSizeCalculator;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionValidationResult;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.impl.TmRestrictionsServiceImpl;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.workbench.mlr.MlrImpl;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Finishing the wizard of a new project checks the demo TM-size limit on the real sizes of its
 * TMs, which are read with the default TM options.
 */
class PcFinishActionTest {

    @BeforeAll
    static void demoLicence() {
        // The factory is initialized only when no licence object is set yet, so one already set in
        // the same JVM is kept.
        if (MlrFactory.getInstance().getMlr() == null) {
            MlrFactory.getInstance().initializeFactory("Brarimex Editor", "5.20.0", MlrImpl.class);
        }
    }

    @AfterEach
    void leave() {
        // This runs after each test, so the user context set in the test does not reach later
        // tests.
        ContextHolder.clearContext();
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Function<Object[], Object> answer) {
        // Every method of the proxied interface, whatever its name, returns answer(args). args is
        // null for methods without parameters.
        return (T) Proxy.newProxyInstance(PcFinishActionTest.class.getClassLoader(), new Class<?>[] { type },
                (p, method, args) -> answer.apply(args));
    }

    @Test
    void aNewProjectWithATmOverTheDemoLimitIsRestricted() throws Exception {
        TmOptionsConfigurationItem defaultOptions = new TmOptionsConfigurationItem();
        // Returns defaultOptions only when the first argument is TmOptionsConfigurationItem.class.
        // Any other call gets null.
        UpdatableConfigurationItemHolder defaults = proxy(UpdatableConfigurationItemHolder.class,
                args -> TmOptionsConfigurationItem.class.equals(args[0]) ? defaultOptions : null);
        UserContext context = new UserContext("user1");
        // Every project-manager call returns the holder, so whichever method the action uses to
        // reach configuration gets the defaults.
        context.setProjectManager(proxy(ProjectManagerService.class, args -> defaults));
        ContextHolder.setContext(context);

        // A TM is sized by connecting to it with the TM options; without them the size counts as 0.
        LocalTmSizeCalculator sizes = new LocalTmSizeCalculator() {
            @Override
            public boolean disconnectLargeLocalTms(TmProjectConfigurationItem item, int maxTmSize,
                    TmOptionsConfigurationItem options) {
                return false;
            }

            @Override
            public int getTmSize(LocalTmConnectionDescriptor descriptor, ProcessMonitor monitor,
                    TmOptionsConfigurationItem options) {
                // Options present give the limit plus one, which is over it. Null options give 0,
                // which is under it. So the assertion fails if the action sizes without options.
                return options == null ? 0 : TmRestrictionsServiceImpl.TM_SIZE_LICENSE_LIMIT + 1;
            }
        };
        PcFinishAction action = new PcFinishAction();
        action.addTmRestrictionsService(new TmRestrictionsServiceImpl());
        // Every TmService call returns the stub calculator, so no real TM is opened.
        action.addTmService(proxy(TmService.class, args -> sizes));

        TmProjectConfigurationItem tms = new TmProjectConfigurationItem();
        // The path under the temp directory is only a location. The stub calculator never reads
        // it.
        tms.addTmConnectionDescriptor(new LocalTmConnectionDescriptor(
                new File(System.getProperty("java.io.tmpdir"), "bigTm").getPath(), "bigTm", Locale.ENGLISH,
                Locale.GERMAN, false, true, true));
        TempBlProjectData german = new TempBlProjectData(Locale.GERMAN);
        german.setProjectConfigurationItem(tms);
        TempMlProjectData newProject = new TempMlProjectData();
        newProject.setSourceLanguage(Locale.ENGLISH);
        newProject.addBlProject(german);

        // The method is private, so it is reached by reflection. setAccessible must come before
        // invoke, or invoke throws IllegalAccessException.
        Method check = PcFinishAction.class.getDeclaredMethod("checkTmRestriction", TempMlProjectData.class,
                ProcessMonitor.class);
        check.setAccessible(true);
        TmRestrictionValidationResult result = (TmRestrictionValidationResult) check.invoke(action, newProject,
                new DummyProcessMonitor());

        assertFalse(result.isTmsSizeAllowed());
    }
}
