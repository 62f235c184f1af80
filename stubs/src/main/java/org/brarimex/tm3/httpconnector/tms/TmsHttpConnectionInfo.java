// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmsHttpConnectionInfo.
package org.brarimex.tm3.httpconnector.tms;

import java.util.regex.Pattern;

import org.brarimex.tm3.api.TmConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmURIParseException;
/**
 * A TM on a TM server reached over HTTP, "tm://", "tms://", "http://" or "https://".
 */
public class TmsHttpConnectionInfo extends TmConnectionInfo {

    /** The connection strings this info is made from. */
    public static final Pattern RE_TM_LOGIN = Pattern.compile("^(tms?|https?)://.+$");

    private final String _url;

    public TmsHttpConnectionInfo(String url) throws TmException {
        if (url == null || !RE_TM_LOGIN.matcher(url).matches()) {
            throw new TmURIParseException("Invalid connection string: " + url);
        }
        _url = url;
    }

    @Override
    public String getAddress() {
        return _url;
    }

    private String _cleanerPassword;

    public String getCleanerPassword() {
        return _cleanerPassword;
    }

    public void setCleanerPassword(String cleanerPassword) {
        _cleanerPassword = cleanerPassword;
    }
}
