/*
 * Drives the feedback communicator against proxy services. A branding stub supplies the report url
 * and product data. An HTTP stub records each posted url and answers with a status, reason and
 * body set per test, or refuses the connection when none is set. The tests check when a report
 * counts as submitted and which errors are collected, including for a failed attachment upload.
 */
package org.brarimex.editor.help.amando.communicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppContextService;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpStreamResult;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Sending feedback: the server's answer decides whether the user is told it was submitted.
 */
class AmandoCommunicatorImplTest {

    /**
     * One communicator per test instance; its services are added in the setup before every test.
     */
    private final AmandoCommunicatorImpl _communicator = new AmandoCommunicatorImpl();

    /**
     * Urls passed to the post call, in order, so a test can check which endpoint was used.
     */
    private final List<String> _postedUrls = new ArrayList<>();

    /** The server's answer: status code, reason and body, or null when nothing listens. */
    private Object[] _answer;

    /**
     * Creates a dynamic proxy for one service interface; the unchecked cast holds because the
     * proxy implements exactly that interface.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
    }

    @BeforeEach
    void services() {
        // A user context is set before each test and cleared after it, so tests do not see one
        // another's user.
        ContextHolder.setContext(new UserContext("feedbackUser"));
        _communicator.addAppContextService(proxy(AppContextService.class, (p, m, a) -> null));
        // Three branding methods return fixed values, and any other gets null.
        _communicator.addBrandingService(proxy(BrandingService.class, (p, m, a) -> {
            switch (m.getName()) {
            // The base url, to which the communicator appends /createFeedback when sending a
            // report, as the first test shows.
            case "getFeedbackReportUrl":
                return "http://localhost:51742/feedback";
            case "getSignatureToolName":
                return "Brarimex Editor";
            case "getProductVersion":
                return "5.20.0";
            default:
                return null;
            }
        }));
        _communicator.addHttpAssistanceClientService(proxy(HttpAssistanceClientService.class, (p, m, a) -> {
            if (m.getName().equals("postToServerWithCredentials")) {
                _postedUrls.add((String) a[0]);
                // A null answer stands for a server nobody listens on: the post throws
                // ConnectException before any response exists.
                if (_answer == null) {
                    throw new ConnectException("Connection refused");
                }
                // Builds an HttpClient response from the stored status and reason, with the body
                // as a UTF-8 entity, wrapped as the stream result the communicator reads.
                BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, (Integer) _answer[0],
                        (String) _answer[1]);
                response.setEntity(new StringEntity((String) _answer[2], StandardCharsets.UTF_8));
                return new HttpStreamResult(response);
            }
            if (m.getName().equals("uploadFileToServerWithCredentials")) {
                // Every attachment upload fails with an IOException, which the last test relies
                // on.
                throw new IOException("Request aborted");
            }
            if (m.getName().equals("getStringHttpResponse")) {
                // Reads the body back from the stream result, so the communicator parses the JSON
                // the test set.
                return IOUtils.toString(((HttpStreamResult) a[0]).getInputStreamContent(), StandardCharsets.UTF_8);
            }
            return null;
        }));
    }

    @AfterEach
    void leave() {
        ContextHolder.clearContext();
    }

    private AmandoResponseParameter send() {
        AmandoSendReportParameter param = new AmandoSendReportParameter();
        param.setFeedbackContent("The editor is fine.");
        param.setFeedbackMail("user@example.org");
        param.setLoadSystemInfo(true);
        return _communicator.sendFeedbackReport(param, null);
    }

    @Test
    void finishedReportWithIdIsSubmitted() {
        // Status 200 with a body giving feedbackId f1 and finished true.
        _answer = new Object[] { 200, "OK", "{\"feedbackId\":\"f1\",\"finished\":true}" };

        AmandoResponseParameter response = send();

        assertTrue(response.isSubmitSucceeded());
        assertEquals("f1", response.getFeedbackId());
        assertTrue(response.getCollectedErrors().isEmpty());
        // The create endpoint is the branding url plus /createFeedback.
        assertEquals("http://localhost:51742/feedback/createFeedback", _postedUrls.get(0));
    }

    @Test
    void serverErrorIsReportedWithItsStatus() {
        // The body is well formed and finished, so only the 503 status makes the report fail.
        _answer = new Object[] { 503, "Service Unavailable", "{\"feedbackId\":\"f2\",\"finished\":true}" };

        AmandoResponseParameter response = send();

        assertFalse(response.isSubmitSucceeded());
        assertEquals(1, response.getCollectedErrors().size());
        // The single error text carries both the status code and its reason phrase.
        assertTrue(response.getCollectedErrors().get(0).contains("503"));
        assertTrue(response.getCollectedErrors().get(0).contains("Service Unavailable"));
    }

    @Test
    void unreachableServerIsReportedAsNotAvailable() throws IOException {
        _answer = null;

        AmandoResponseParameter response = send();

        assertFalse(response.isSubmitSucceeded());
        // A refused connection maps to the text under key AmandoCommunicatorImpl.0, not to the
        // exception's own message.
        assertEquals(Messages.getString("AmandoCommunicatorImpl.0"), response.getCollectedErrors().get(0));
    }

    @Test
    void failedAttachmentUploadIsNotReportedAsSubmitted() {
        AmandoAttachmentParameter param = new AmandoAttachmentParameter();
        param.setFeedbackId("f1");
        // The upload stub throws whatever file is given.
        param.setFilesToUpload(Collections.singletonList(new File("full.log")));

        AmandoResponseParameter response = _communicator.sendAttachment(param, null, null);

        assertFalse(response.isSubmitSucceeded());
        // The IOException from the upload yields exactly one collected error.
        assertEquals(1, response.getCollectedErrors().size());
    }
}
