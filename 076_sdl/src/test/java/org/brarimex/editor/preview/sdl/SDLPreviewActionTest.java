/*
 * Runs SDLPreviewAction.longProcess with services built as JDK proxies and records what crosses
 * each boundary: the file the saver writes, the parameters posted to the configured server
 * address, and the HTML file the previewer opens. The saver writes different text from the source
 * file, so the posted content shows which of the two was sent. The action gets a monitor whose
 * getSubMonitor returns the monitor itself, and notifyStart is overridden with an empty body.
 * After the successful run, _sdlDocument is switched off to check that an unsupported document is
 * refused before anything is posted.
 */
package org.brarimex.editor.preview.sdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.brarimex.editor.actions.services.ProcessItem;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.ProgressBarType;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.context.services.TemporaryResourcesProviderService;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpStreamResult;
import org.brarimex.editor.mastersettings.constants.SdlServerConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.HtmlPreviewer;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverConfiguration;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SDL preview: the translated file goes to the preview server Base64-encoded, the HTML it
 * answers is opened as the preview, and the translated temp file does not outlive the action.
 */
class SDLPreviewActionTest {

    /**
     * Returns a proxied call's result from its arguments; it may throw checked exceptions, as the
     * file-reading answers can.
     */
    private interface Answer {
        Object answer(Object[] args) throws Exception;
    }

    /** An implementation of the interface that answers the named methods and returns defaults else. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Answer> answers) {
        // The proxied call's answer is looked up by method name, whatever its parameter types.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Answer answer = answers.get(method.getName());
            if (answer != null) {
                return answer.answer(args);
            }
            switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                Class<?> r = method.getReturnType();
                // A primitive return gets FALSE or a boxed zero, because a null result for a
                // primitive type makes the proxied call throw NullPointerException.
                if (r == boolean.class) {
                    return Boolean.FALSE;
                }
                return r == int.class ? (Object) 0 : r == double.class ? (Object) 0d : r == long.class ? (Object) 0L : null;
            }
        });
    }

    @TempDir
    File _dir;

    /**
     * Collects the parameters of every post; the test clears it before the refused request, so an
     * empty map afterwards shows that nothing was sent.
     */
    private final Map<String, String> _posted = new HashMap<>();

    private String _postedTo;

    /**
     * The file the saver was told to write, kept so that its name and its later removal can be
     * checked.
     */
    private File _targetFile;

    private String _previewed;

    /**
     * Read on each isSdlPreviewSupportable call, so changing it affects the next longProcess.
     */
    private boolean _sdlDocument = true;

    @BeforeEach
    void enter() {
        UserContext context = new UserContext("c1");
        context.setUsername("anna");
        ContextHolder.setContext(context);
    }

    @AfterEach
    void leave() {
        ContextHolder.clearContext();
    }

    private SDLPreviewAction action(File source) {
        // A one-element array lets the lambda refer to the proxy still being built, so
        // getSubMonitor hands back the same monitor at any depth.
        ProcessMonitor[] monitor = new ProcessMonitor[1];
        monitor[0] = fake(ProcessMonitor.class,
                Map.of("getSubMonitor", a -> monitor[0]));
        SDLPreviewAction action = new SDLPreviewAction(monitor[0]) {
            @Override
            protected void notifyStart(ProgressActionData data, ProgressBarType type) {
            }
        };

        XliffFilesProjectConfigurationItem xliffItem = new XliffFilesProjectConfigurationItem();
        // The source path is passed twice, and the descriptor's id ties the holder's xliff id to
        // this source.
        String xliffId = xliffItem.addXliffDocumentDescriptor(
                new XliffDocumentDescriptor(source.getPath(), source.getPath(), "/p/manual.xml.txlf", "manual.xml.txlf"));
        MlProject mlProject = fake(MlProject.class, Map.of());
        BlProject blProject = fake(BlProject.class,
                Map.of("getProjectConfigurationItem", a -> xliffItem, "getMlProject", a -> mlProject));
        Bilingment document = fake(Bilingment.class, Map.of());
        XliffDocumentHolder holder = fake(XliffDocumentHolder.class, Map.of("getDocument", a -> document,
                "getBlProject", a -> blProject, "getXliffIds", a -> List.of(xliffId),
                "isSdlPreviewSupportable", a -> _sdlDocument));
        action.addOpenedXliffRegistryService(fake(OpenedXliffRegistryService.class,
                Map.of("getDocumentHolder", a -> "d1".equals(a[0]) ? holder : null)));

        TemporaryResourcesProviderService temp = fake(TemporaryResourcesProviderService.class,
                Map.of("createTempFile", a -> File.createTempFile((String) a[2], (String) a[3], _dir)));
        action.addAppResourcesService(fake(AppResourcesService.class, Map.of("getTempResourcesProvider", a -> temp)));
        // The server URL is returned only when the key is SERVER_URL_PROPERTY, compared with ==;
        // any other key gets 30.
        action.addMasterSettingsService(fake(MasterSettingsService.class, Map.of("getConfiguration",
                a -> a[0] == SdlServerConfig.SERVER_URL_PROPERTY ? "http://sdl.test/preview" : Integer.valueOf(30))));
        // The saver's content includes a non-ASCII character, so the decoded comparison also
        // depends on the bytes having been written and read as UTF-8.
        action.addBilingmentSaverService(fake(BilingmentSaverService.class, Map.of("saveTranslatedFile", a -> {
            _targetFile = ((BilingmentSaverConfiguration) a[0]).getTargetFile();
            Files.write(_targetFile.toPath(), "<doc>übersetzt</doc>".getBytes(StandardCharsets.UTF_8));
            return null;
        })));
        // Argument 0 is recorded as the target URL and argument 2 as the parameter map; the reply
        // is a 200 response with a small HTML body.
        action.addHttpAssistanceClientService(fake(HttpAssistanceClientService.class, Map.of("requestToServerPOST", a -> {
            _postedTo = (String) a[0];
            @SuppressWarnings("unchecked")
            Map<String, String> parameters = (Map<String, String>) a[2];
            _posted.putAll(parameters);
            BasicHttpResponse response = new BasicHttpResponse(
                    new org.apache.http.message.BasicStatusLine(new org.apache.http.ProtocolVersion("HTTP", 1, 1), 200, "OK"));
            response.setEntity(new StringEntity("<html>Vorschau</html>", StandardCharsets.UTF_8));
            return new HttpStreamResult(response);
        })));
        // The previewer gets a path string, reads that file at once and keeps its text.
        HtmlPreviewer previewer = fake(HtmlPreviewer.class, Map.of("previewHtmlFile", a -> {
            _previewed = new String(Files.readAllBytes(new File((String) a[0]).toPath()), StandardCharsets.UTF_8);
            return null;
        }));
        action.addHtmlPreviewService(fake(HtmlPreviewService.class, Map.of("provideHtmlPreviewer", a -> previewer)));
        return action;
    }

    /**
     * The request carries a ProcessItem and a doc id but no token.
     */
    private static ProgressActionData request(String docId) {
        SDLPreviewParameter parameter = new SDLPreviewParameter();
        parameter.setDocId(docId);
        ProgressActionData data = new ProgressActionData(null, null) {
        };
        data.setActionParam(parameter);
        data.setProcessItem(new ProcessItem());
        return data;
    }

    @Test
    void theTranslatedFileIsSentToTheServerAndItsHtmlAnswerIsOpened() throws Exception {
        File source = new File(_dir, "manual.xml");
        Files.write(source.toPath(), "<doc>translated</doc>".getBytes(StandardCharsets.UTF_8));
        SDLPreviewAction action = action(source);

        // An empty parameter fails the check, and an unknown id fails in longProcess.
        assertThrows(ActionServiceException.class, () -> action.checkParameter(new SDLPreviewParameter()));
        assertThrows(ActionServiceException.class, () -> action.longProcess(request("unknown")));

        action.longProcess(request("d1"));
        assertEquals("http://sdl.test/preview", _postedTo);
        // base64Blob decodes to the saver's output, not to the source file's text.
        assertEquals("<doc>übersetzt</doc>",
                new String(Base64.getDecoder().decode(_posted.get("base64Blob")), StandardCharsets.UTF_8));
        // preTranslationType and host are expected to be these exact values.
        assertEquals("TGT", _posted.get("preTranslationType"));
        assertEquals("ExternalPreview", _posted.get("host"));
        assertEquals("<html>Vorschau</html>", _previewed);
        assertTrue(_targetFile.getName().startsWith("translated_"));
        // The saver did create this file, so its absence now means the action removed it.
        assertFalse(_targetFile.exists(), "the translated temp file is removed");

        // a document that is not from the other tool gets no preview and nothing is sent
        _sdlDocument = false;
        _posted.clear();
        assertThrows(ActionServiceException.class, () -> action.longProcess(request("d1")));
        // The map stays empty, so the refusal came before any request to the server.
        assertEquals(Collections.emptyMap(), _posted);
    }
}
