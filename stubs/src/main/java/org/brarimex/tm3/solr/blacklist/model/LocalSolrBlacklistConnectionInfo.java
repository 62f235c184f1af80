// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): LocalSolrBlacklistConnectionInfo.
package org.brarimex.tm3.solr.blacklist.model;

import java.util.regex.Pattern;

import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.api.blacklist.BlacklistConnectionInfo;
/**
 * A blacklist in a folder on this machine, "local://&lt;path&gt;".
 */
public class LocalSolrBlacklistConnectionInfo extends BlacklistConnectionInfo {

    /** The connection strings this info is made from. */
    public static final Pattern RE_LOGIN = Pattern.compile("^local://(.+)$");

    private final String _url;

    public LocalSolrBlacklistConnectionInfo(String url) throws TmURIParseException {
        if (url == null || !RE_LOGIN.matcher(url).matches()) {
            throw new TmURIParseException("Invalid connection string: " + url);
        }
        _url = url;
    }

    @Override
    public String getAddress() {
        return _url;
    }

    /** The blacklist's folder. */
    public String getPath() {
        return _url.substring("local://".length());
    }
}
