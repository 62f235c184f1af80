// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ConnectionStringHelper.
package org.brarimex.tm3.commonlayer.util;

import java.net.URI;
import java.net.URISyntaxException;

import org.brarimex.tm3.api.TmURIParseException;

/**
 * Brings old glossary connection strings into the current form, where the user and password are
 * "usr=" and "pwd=" parameters separated by "&amp;".
 */
public class ConnectionStringHelper {

    /** "scheme://user:pwd@host/path?a=b;c=d" becomes "scheme://host/path?a=b&amp;c=d&amp;usr=user&amp;pwd=pwd". */
    public String fixLegacyGlossaryConnectionString(String connectionString) throws TmURIParseException {
        if (connectionString == null) {
            throw new TmURIParseException("Empty connection string");
        }
        URI uri;
        try {
            uri = new URI(connectionString.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            throw new TmURIParseException("Invalid connection string " + connectionString, e);
        }
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new TmURIParseException("Invalid connection string " + connectionString);
        }
        StringBuilder query = new StringBuilder(uri.getRawQuery() == null ? "" : uri.getRawQuery().replace(';', '&'));
        String userInfo = uri.getRawUserInfo();
        if (userInfo != null) {
            int colon = userInfo.indexOf(':');
            append(query, "usr=" + (colon < 0 ? userInfo : userInfo.substring(0, colon)));
            if (colon >= 0) {
                append(query, "pwd=" + userInfo.substring(colon + 1));
            }
        }
        StringBuilder fixed = new StringBuilder(uri.getScheme()).append("://").append(uri.getHost());
        if (uri.getPort() >= 0) {
            fixed.append(':').append(uri.getPort());
        }
        fixed.append(uri.getRawPath() == null ? "" : uri.getRawPath());
        if (query.length() > 0) {
            fixed.append('?').append(query);
        }
        return fixed.toString();
    }

    private static void append(StringBuilder query, String parameter) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(parameter);
    }
}
