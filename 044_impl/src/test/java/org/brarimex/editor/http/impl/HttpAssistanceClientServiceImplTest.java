/*
 * Runs a one-shot HTTP server on a loopback socket in a background task. After the client's
 * response is read and its stream closed, the test checks that the server side sees end of stream.
 */
package org.brarimex.editor.http.impl;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.brarimex.editor.http.services.HttpStreamResult;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.junit.jupiter.api.Test;

class HttpAssistanceClientServiceImplTest {

    /** Once the caller has read the response, the client leaves no connection open to the server. */
    @Test
    void connectionClosesOnceTheResponseIsRead() throws Exception {
        HttpAssistanceClientServiceImpl service = new HttpAssistanceClientServiceImpl();
        // The settings stub answers FALSE for methods returning Boolean and null for everything
        // else.
        service.addMasterSettingsService((MasterSettingsService) Proxy.newProxyInstance(
                MasterSettingsService.class.getClassLoader(), new Class<?>[] { MasterSettingsService.class },
                (proxy, method, args) -> method.getReturnType() == Boolean.class ? Boolean.FALSE : null));

        // Port 0 picks a free port; a backlog of 1 is enough for the single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FutureTask<Integer> afterResponse = new FutureTask<>(() -> {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(5000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), US_ASCII));
                    // Skips the request line and headers up to the blank line; any request body is
                    // left unread.
                    while (!in.readLine().isEmpty()) {
                    }
                    // Content-Length 2 tells the client that the body "ok" is complete without the
                    // server closing the socket.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(US_ASCII));
                    // Blocks until the client closes (-1) or the 5000 ms timeout fires, which
                    // fails the task with SocketTimeoutException.
                    return in.read();
                }
            });
            new Thread(afterResponse).start();

            HttpStreamResult result = service.requestToServerPOST(
                    "http://127.0.0.1:" + server.getLocalPort() + "/", 5, Map.of(), null);
            assertEquals("ok", service.getStringHttpResponse(result));
            result.getInputStreamContent().close();

            assertEquals(-1, afterResponse.get());
        }
    }
}
