// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): WfaGlossaryConnectionInfo.
package org.brarimex.tm3.wfa;

import java.util.regex.Pattern;

import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.api.glossary.GlossaryConnectionInfo;
/**
 * A glossary on a WFA server, "wfa(s)://&lt;host&gt;/anywhere?version=&lt;v&gt;&amp;wfakey=&lt;key&gt;".
 */
public class WfaGlossaryConnectionInfo extends GlossaryConnectionInfo {

    /** The connection strings this info is made from. */
    public static final Pattern WFA_GLOSSARY_CONNECTION_PATTERN = Pattern.compile("^wfas?://.+$");

    private final String _url;

    public WfaGlossaryConnectionInfo(String url) throws TmURIParseException {
        if (url == null || !WFA_GLOSSARY_CONNECTION_PATTERN.matcher(url).matches()) {
            throw new TmURIParseException("Invalid connection string: " + url);
        }
        _url = url;
    }

    @Override
    public String getAddress() {
        return _url;
    }
}
