package org.brarimex.editor.commons.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * URLs of this program's own web server on this machine, and plain GET requests to it.
 */
public class HttpUtils {

    /**
     * Always this machine's server, over plain http.
     */
    private static final String LOCAL_URL_FORMAT = "http://localhost:%d/%s";

    /**
     * Used for both connecting and reading, so a call can wait about ten seconds in all.
     */
    private static final int TIMEOUT_MS = 5000;

    private HttpUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The page the browser window opens, naming the window: http://localhost:port/page?windowId=id.
     */
    public static String getBrowserUrl(String html, int port, String windowId) {
        return String.format(LOCAL_URL_FORMAT, port, html) + "?windowId=" + encode(windowId);
    }

    /**
     * The server's test servlet, which echoes a test parameter with its checksum.
     */
    public static String getTestUrl(int port) {
        return String.format(LOCAL_URL_FORMAT, port, "test/");
    }

    /**
     * Reads the response body as UTF-8 text, its lines joined with '\n' (no line break at the end).
     */
    public static String getResponse(HttpURLConnection connection) throws IOException {
        // getInputStream throws IOException for an error status. Closing the reader closes the
        // stream.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            // "\r\n" and "\n" endings both come out as "\n".
            return reader.lines().collect(Collectors.joining("\n"));
        }
    }

    /**
     * Opens a GET request with the parameters URL-encoded in the query.
     */
    public static HttpURLConnection requestGet(String url, Map<String, String> parameters) throws IOException {
        // Pairs follow the map's iteration order.
        String query = parameters.entrySet().stream().map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
                .collect(Collectors.joining("&"));
        // An empty map leaves the URL unchanged. A URL that already has a query gets the pairs
        // after "&".
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        // openConnection does not connect yet, so the settings below still apply.
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static String encode(String value) {
        try {
            // A null becomes empty, so a null value is sent as "key=".
            return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
