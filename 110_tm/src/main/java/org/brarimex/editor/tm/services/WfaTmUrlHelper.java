package org.brarimex.editor.tm.services;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.editor.commons.utils.UrlUtils;

public class WfaTmUrlHelper {

	public static final String BASE_URL = "https://anywherebeta.wordfast.com/";

    private static final String HTTP = "http";

    /**
     * The greedy prefix means the text after the last wfakey= is captured, and that text must
     * contain an @ with characters on both sides or nothing matches.
     */
    private static final Pattern API_KEY_PATTERN = Pattern.compile("^(?:.*wfakey=)(.+@.+)$");

    /**
     * Group 1 is the optional s of the scheme, and group 2 runs from :// up to the /anywhere that
     * comes before ?version=.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("^wfa(s?)(://.*)/anywhere\\?version=.*$");
    
	private static final String API_VERSION_03 = "v3";
	
    private static final String CONNECTION_STRING = "%s://%s/anywhere?version=%s&wfakey=%s";

    private static final String VERSION_PARAMETER = "&version=";

    private static final String WFA = "wfa";

    private static final String WFAS = "wfas";

    private WfaTmUrlHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static String createConnectionString(String apiKey) {
        return createConnectionString(BASE_URL, apiKey);
    }

    public static String createConnectionString(String url, String apiKey) {
        return String.format(CONNECTION_STRING,
                             getConnectionStringProtocol(url),
                             UrlUtils.getHostUrl(url),
                             API_VERSION_03,
                             apiKey);
    }
    
    /**
     * Returns an empty string when nothing matches. Example: ...wfakey=a@b&version=v3 first
     * captures a@b&version=v3, then the split trims it to a@b.
     */
    public static String extractApiKey(String connectionString) {
        String key = "";
        final Matcher matcher = API_KEY_PATTERN.matcher(connectionString);
        if (matcher.find()) {
            key = matcher.group(1);
            if (key.contains(VERSION_PARAMETER)) {
                key = key.split(VERSION_PARAMETER)[0];
            }
        }

        return key;
    }

    public static String extractUrl(String connectionString) {
        String url = "";
        final Matcher matcher = URL_PATTERN.matcher(connectionString);
        if (matcher.find()) {
            final String protocol = HTTP + matcher.group(1);
            final String urlPart = matcher.group(2);

            url = protocol + urlPart;
        }

        return url;
    }

    private static String getConnectionStringProtocol(String url) {
        return UrlUtils.isSecureProtocol(url) ? WFAS : WFA;
    }
}
