// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): WfaTmConnectionInfo.
package org.brarimex.tm3.wfa;

import java.util.regex.Pattern;

import org.brarimex.tm3.api.TmConnectionInfo;
import org.brarimex.tm3.api.TmURIParseException;
/**
 * A TM on a WFA server, "wfa(s)://&lt;host&gt;/anywhere?version=&lt;v&gt;&amp;wfakey=&lt;key&gt;".
 */
public class WfaTmConnectionInfo extends TmConnectionInfo {

    /** The connection strings this info is made from. */
    public static final Pattern WFA_TM_CONNECTION_PATTERN = Pattern.compile("^wfas?://.+$");

    private final String _url;

    public WfaTmConnectionInfo(String url) throws TmURIParseException {
        if (url == null || !WFA_TM_CONNECTION_PATTERN.matcher(url).matches()) {
            throw new TmURIParseException("Invalid connection string: " + url);
        }
        _url = url;
    }

    @Override
    public String getAddress() {
        return _url;
    }

    private boolean _useSessionTime;

    public void setUseSessionTime(boolean useSessionTime) {
        _useSessionTime = useSessionTime;
    }
}
