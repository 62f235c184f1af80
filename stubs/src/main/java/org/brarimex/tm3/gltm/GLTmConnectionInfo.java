// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): GLTmConnectionInfo.
package org.brarimex.tm3.gltm;

import java.util.regex.Pattern;

import org.brarimex.tm3.api.TmConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmURIParseException;
/**
 * A TM on a GlobalLink TM server, "gltm://" or "wf://".
 */
public class GLTmConnectionInfo extends TmConnectionInfo {

    /** The connection strings this info is made from. */
    public static final Pattern RE_TM_LOGIN = Pattern.compile("^(gltm|wf)://.+$");

    private final String _url;

    public GLTmConnectionInfo(String url) throws TmException {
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

    private String _softId;

    public void setSoftId(String softId) {
        _softId = softId;
    }

    private int _connectionTimeout;

    private int _shortTimeout;

    private int _longTimeout;

    private boolean _encryptConnection;

    private int _searchDepth;

    public void setConnectionTimeout(int connectionTimeout) {
        _connectionTimeout = connectionTimeout;
    }

    public void setShortTimeout(int shortTimeout) {
        _shortTimeout = shortTimeout;
    }

    public void setLongTimeout(int longTimeout) {
        _longTimeout = longTimeout;
    }

    public void setEncryptConnection(boolean encryptConnection) {
        _encryptConnection = encryptConnection;
    }

    public void setSearchDepth(int searchDepth) {
        _searchDepth = searchDepth;
    }
}
