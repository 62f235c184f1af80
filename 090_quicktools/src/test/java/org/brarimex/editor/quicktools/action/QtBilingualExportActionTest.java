/*
 * Calls the private single-direction export method by reflection, with every collaborator faked
 * through dynamic proxies. The glossary service hands out a repository holder wrapping a provider
 * whose disconnect only sets a flag. The export service fails on any call, so the assertion shows
 * the repositories are disconnected even when the export itself throws.
 */
package org.brarimex.editor.quicktools.action;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingualexport.services.BilingualExportConfig;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportService;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryRestrictionsService;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Bilingual export with a glossary: the glossary repositories connected for a language direction
 * are disconnected once its export is done.
 */
class QtBilingualExportActionTest {

    @AfterEach
    void leave() {
        // The context set in the test is dropped so it does not carry over into other tests.
        ContextHolder.clearContext();
    }

    /**
     * Every method of the proxy returns the answer for that method, whatever the arguments; the
     * answer must fit the return type, since a wrong type throws ClassCastException and null for a
     * primitive throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Function<Method, Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> answer.apply(method));
    }

    @Test
    void glossaryRepositoriesAreDisconnectedAfterTheExport() throws Exception {
        AtomicBoolean disconnected = new AtomicBoolean();
        // Anonymous subclass built with null arguments; only disconnect is overridden, to record
        // the call.
        GlossaryRepositoriesProvider provider = new GlossaryRepositoriesProvider(null, null) {
            @Override
            public synchronized void disconnect() {
                disconnected.set(true);
            }
        };
        // Every method of the holder returns a new GlossaryOptionsConfigurationItem.
        UpdatableConfigurationItemHolder defaults = fake(UpdatableConfigurationItemHolder.class,
                m -> new GlossaryOptionsConfigurationItem());
        UserContext context = new UserContext("user");
        // Any project manager call returns the holder above.
        context.setProjectManager(fake(ProjectManagerService.class, m -> defaults));
        ContextHolder.setContext(context);

        QtBilingualExportAction action = new QtBilingualExportAction();
        // Every restriction check answers TRUE.
        action.addGlossaryRestrictionsService(fake(GlossaryRestrictionsService.class, m -> Boolean.TRUE));
        // Only glossaryConnectWithBatchClient yields a result, wrapping a holder on the recording
        // provider; other glossary calls return null.
        action.addGlossaryService(fake(GlossaryService.class, m -> m.getName().equals("glossaryConnectWithBatchClient")
                ? new GlossaryServiceResult<>(new GlossaryRepositoryHolder(provider)) : null));
        // Any export call throws, so the test covers the disconnect on the failure path.
        action.addBilingualExportImportService(fake(BilingualExportImportService.class, m -> {
            throw new IllegalArgumentException("export failed");
        }));

        QtBilingualExportParameter param = new QtBilingualExportParameter();
        param.setBilingualExportOptions(new QtBilingualExportOptions());
        param.getBilingualExportOptions().setBilingualExportLocationOption("placeInOriginalFileLocation");
        LocalePair pair = new LocalePair(Locale.makeLocale("en-US"), Locale.makeLocale("fr-FR"));
        // The parameter list must match the private method exactly, or getDeclaredMethod throws
        // NoSuchMethodException.
        Method export = QtBilingualExportAction.class.getDeclaredMethod("performSingleLanguageDirectionExport",
                ProgressActionData.class, QtBilingualExportParameter.class,
                BilingualExportConfig.class, ObjectHolder.class, List.class, ProcessMonitor.class, Map.Entry.class);
        export.setAccessible(true);
        // The progress data is null, and the entry maps the en-US to fr-FR pair to one file. If
        // the export failure escaped the method, invoke would throw InvocationTargetException and
        // the test would fail before the assertion.
        export.invoke(action, null, param, new BilingualExportConfig(), new ObjectHolder<String>(),
                Collections.singletonList(new HttpGlossaryConnectionDescriptor("http://host/gl", "gl", pair.getSourceLocale(),
                        pair.getTargetLocale(), false, true, false)),
                new DummyProcessMonitor(), new AbstractMap.SimpleEntry<>(pair, Collections.singletonList("/tmp/a.txlf")));
        assertTrue(disconnected.get());
    }
}
