package org.brarimex.editor.http.services;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for building query URLs and reducing a URL to its origin.
 */
public class HttpUrlUtils {

    private static final Logger LOG = LoggerFactory.getLogger(HttpUrlUtils.class);

    private static final String QUESTION_MARK = "?";

    private HttpUrlUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Creates GET HTTP style URL by URL string and {@link Map} paramaters map
     *
     * @param urlToFetch
     *            URL to fetch
     * @param properties
     *            GET parameters
     * @return GET HTTP style URL
     */
    public static String createHttpGetStyleUrl(String urlToFetch, Map<String, String> properties) {
        // Map iteration order sets parameter order in the query string.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        for (Map.Entry<String, String> propertyEntry : properties.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(propertyEntry.getKey(), propertyEntry.getValue()));
        }
        return createHttpGetStyleUrl(urlToFetch, nameValuePairs);
    }

    /**
     * Takes in a URL, parses out all but the hostname and builds a new URL based on protocol and host (including port).
     *
     * @param fullPathUrl
     *            the given url.
     * @return a URL with no path or other query parameters.
     */
    public static String provideBaseDomainAndPortURLString(String fullPathUrl) {
        URL baseDomainUrl = null;
        try {
            URL url = new URL(fullPathUrl);
            String protocol = url.getProtocol();
            String host = url.getHost();
            int port = url.getPort();
            // An empty file part drops the path, query and fragment.
            baseDomainUrl = new URL(protocol, host, port, "");
        } catch (MalformedURLException e) {
            LOG.error(String.format(
                    "URL error occured for '%s'. Either no legal protocol could be found or the string could not be parsed.",
                    fullPathUrl));
        }
        // On a malformed input the result is an empty string, never null.
        return baseDomainUrl != null ? baseDomainUrl.toString() : "";
    }

    /**
     * Creates GET style URL string by passing URL to fetch with GET parameters
     *
     * @param urlToFetch
     *            {@link String} URL string to fetch
     * @param nameValuePairs
     *            {@link List} of {@link NameValuePair} GET parameters
     * @return URL
     */
    private static String createHttpGetStyleUrl(String urlToFetch, List<NameValuePair> nameValuePairs) {
        // A ? is added if the URL has no query yet; otherwise parameters are joined with &, so a URL
        // that already has a query such as a?x=1 becomes a?x=1&y=2.
        if (!urlToFetch.contains(QUESTION_MARK)) {
            urlToFetch += QUESTION_MARK;
        } else if (!urlToFetch.endsWith(QUESTION_MARK) && !urlToFetch.endsWith("&")) {
            urlToFetch += "&";
        }
        // Keys and values are form-encoded as UTF-8, with pairs joined by &.
        String paramString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
        return urlToFetch + paramString;
    }
}
