package org.brarimex.editor.glossary.services;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.editor.commons.utils.UrlUtils;

public class WfaGlossaryUrlHelper {

    public static final String BASE_URL = "https://anywherebeta.wordfast.com/";

    private static final String HTTP = "http";

    private static final Pattern API_KEY_PATTERN = Pattern.compile("^(?:.*wfakey=)(.+@.+)$");

    private static final Pattern URL_PATTERN = Pattern.compile("^wfa(s?)(://.*)/anywhere\\?version=.*$");

    private static final String API_VERSION_03 = "v3";

    private static final String CONNECTION_STRING = "%s://%s/anywhere?version=%s&wfakey=%s";

    private static final String VERSION_PARAMETER = "&version=";

    private static final String WFA = "wfa";

    private static final String WFAS = "wfas";

    private WfaGlossaryUrlHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static String createConnectionString(String apiKey) {
        return createConnectionString(BASE_URL, apiKey);
    }

    public static String createConnectionString(String baseUrl, String apiKey) {
        return String.format(CONNECTION_STRING, getConnectionStringProtocol(baseUrl),
                UrlUtils.getHostUrl(baseUrl), API_VERSION_03, apiKey);
    }

    /**
     * A key matches only if it contains '@'. The greedy group can also take a trailing version
     * parameter, which is cut off, so "...wfakey=a@b&version=v3" gives "a@b".
     */
    public static String extractApiKey(String connectionString) {
        Matcher apiKeyMatcher = API_KEY_PATTERN.matcher(connectionString);
        String match = "";

        if (apiKeyMatcher.find()) {
            match = apiKeyMatcher.group(1);
            if (match.contains(VERSION_PARAMETER)) {
                match = match.split(VERSION_PARAMETER)[0];
            }
        }

        return match;
    }

    public static String extractUrl(String connectionString) {
        Matcher urlMatcher = URL_PATTERN.matcher(connectionString);
        String match = "";

        if (urlMatcher.find()) {
            String securityPart = HTTP + urlMatcher.group(1);
            String wfaUrlPart = urlMatcher.group(2);
            match = securityPart + wfaUrlPart;
        }

        return match;
    }

    private static String getConnectionStringProtocol(String baseUrl) {
        return UrlUtils.isSecureProtocol(baseUrl) ? WFAS : WFA;
    }

}
