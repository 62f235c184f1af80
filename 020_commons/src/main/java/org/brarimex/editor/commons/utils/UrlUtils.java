/*
 * Parses a URL string with java.net.URL to return its host or tell whether its protocol is exactly
 * "https"; both methods turn a MalformedURLException into an IllegalArgumentException carrying
 * URL_INVALID filled with the input.
 */
package org.brarimex.editor.commons.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

	public static final String URL_INVALID = "Specified url \"%s\" isn't valid.";

	private static final String HTTPS = "https";

	private UrlUtils() {
		throw new IllegalStateException("Utility class");
	}

	public static String getHostUrl(String urlAddress) {
		try {
			return new URL(urlAddress).getHost();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(String.format(URL_INVALID, urlAddress), e);
		}
	}

	public static boolean isSecureProtocol(String urlAddress) {
		try {
			return HTTPS.equals(new URL(urlAddress).getProtocol());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(String.format(URL_INVALID, urlAddress), e);
		}
	}
}
