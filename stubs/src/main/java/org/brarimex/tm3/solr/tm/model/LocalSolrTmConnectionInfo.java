// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): LocalSolrTmConnectionInfo.
package org.brarimex.tm3.solr.tm.model;

import java.util.regex.Pattern;

import org.brarimex.tm3.api.TmConnectionInfo;
import org.brarimex.tm3.api.TmURIParseException;
/**
 * A TM in a folder on this machine, "local://&lt;path&gt;".
 */
public class LocalSolrTmConnectionInfo extends TmConnectionInfo {

    /** The connection strings this info is made from. */
    public static final Pattern RE_TM_LOGIN = Pattern.compile("^local://(.+)$");

    private final String _url;

    public LocalSolrTmConnectionInfo(String url) throws TmURIParseException {
        if (url == null || !RE_TM_LOGIN.matcher(url).matches()) {
            throw new TmURIParseException("Invalid connection string: " + url);
        }
        _url = url;
    }

    @Override
    public String getAddress() {
        return _url;
    }

    /** The TM's folder. */
    public String getPath() {
        return _url.substring("local://".length());
    }
}
