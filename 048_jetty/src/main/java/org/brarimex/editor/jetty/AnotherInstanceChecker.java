/*
 * Detects whether another instance of the app is already serving on the configured web server
 * port. It sends a GET to the test URL on that port carrying a fixed test string. The reply is
 * compared with that string plus its checksum, with or without the Base64-encoded system user name
 * appended. Only the two exact forms count as another instance. A connection failure or any other
 * reply leads to a further attempt, up to ATTEMPTS, each attempt after the first preceded by a
 * pause.
 */
package org.brarimex.editor.jetty;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.EncryptUtils;
import org.brarimex.editor.commons.utils.HttpUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnotherInstanceChecker {

    /**
     * With five attempts and a 500 ms pause before each one after the first, the pauses add up to
     * at most 4 × 500 = 2000 ms, plus the request time.
     */
    private static final int ATTEMPTS = 5;
    private static final int DELAY = 500;

    private static final Logger LOG = LoggerFactory.getLogger(AnotherInstanceChecker.class);

    private static final String TEST_STRING = "qwertyuioplkjhgfdsazxcvbnm";

    public AnotherInstanceChecker() {
    }

    protected boolean isAnotherInstance() {
        boolean anotherInstance = false;

        LOG.info("Checking another instance");

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("commandId", "testId");
        paramMap.put("testParam", TEST_STRING);
        paramMap.put("testParam2", TEST_STRING);

        // Both expected replies begin with this text, so a reply that carries a different user
        // suffix still passes the startsWith test below.
        String expectedAppResponse = TEST_STRING + StringUtils.checkSum(TEST_STRING);
        String expectedAppResponseWithUsername = expectedAppResponse
                + EncryptUtils.encodeBase64(SystemUtils.getSystemUser());

        //
        // A running instance may answer with the encoded user name appended, which tells
        // whether the same user runs it. The request is retried up to ATTEMPTS times.
        //
        for (int attempt = 0; attempt < ATTEMPTS && !anotherInstance; attempt++) {
            if (attempt > 0) {
                sleep();
            }
            LOG.debug("Attempt {}", attempt);
            String response;
            try {
                response = getResponse(paramMap);
            } catch (IOException e) {
                LOG.debug("connection failed: {}", e.getMessage());
                continue;
            }
            if (response.equals(expectedAppResponseWithUsername)) {
                LOG.info("Same user is running another instance of the app");
                anotherInstance = true;
            } else {
                if (response.equals(expectedAppResponse)) {
                    // This response must be returned by < 5.2.0
                    LOG.info("Another instance is running (version < 5.2.0)");
                    anotherInstance = true;
                } else {
                    // Checked only after both exact matches have failed, because both of those
                    // replies also start with this prefix. A prefix match with some other suffix
                    // is logged but not counted, so the loop tries again.
                    if (response.startsWith(expectedAppResponse)) {
                        LOG.info("Different user is running another instance of the app");
                    } else {
                        LOG.debug("Non-matching response: {}", response);
                    }
                }
            }
        }
        return anotherInstance;
    }

    /**
     * The disconnect in finally runs even when reading the reply throws. The IOException then
     * reaches the caller, which counts the attempt as a failed connection.
     */
    private String getResponse(Map<String, String> paramMap) throws IOException {
        HttpURLConnection connection = HttpUtils.requestGet(HttpUtils.getTestUrl(
                SystemUtils.getSystemPropertyWebserverPort()), paramMap);
        try {
            return HttpUtils.getResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * An interruption is logged and not rethrown, so the next attempt starts without the rest of
     * the delay.
     */
    private void sleep() {
        try {
            Thread.sleep(DELAY);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage(), e);
        }
    }
}
