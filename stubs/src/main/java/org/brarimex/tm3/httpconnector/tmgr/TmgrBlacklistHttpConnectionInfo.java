// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmgrBlacklistHttpConnectionInfo.
package org.brarimex.tm3.httpconnector.tmgr;

import java.util.regex.Pattern;

import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.api.blacklist.BlacklistConnectionInfo;
/**
 * A blacklist on a terminology server reached over HTTP, "tmgr://", "tmgrs://", "http://" or "https://".
 */
public class TmgrBlacklistHttpConnectionInfo extends BlacklistConnectionInfo {

    /** The connection strings this info is made from. */
    public static final Pattern RE_LOGIN = Pattern.compile("^(tmgrs?|https?)://.+$");

    private final String _url;

    public TmgrBlacklistHttpConnectionInfo(String url) throws TmException {
        if (url == null || !RE_LOGIN.matcher(url).matches()) {
            throw new TmURIParseException("Invalid connection string: " + url);
        }
        _url = url;
    }

    @Override
    public String getAddress() {
        return _url;
    }
}
