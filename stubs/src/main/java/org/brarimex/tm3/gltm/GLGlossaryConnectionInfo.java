// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): GLGlossaryConnectionInfo.
package org.brarimex.tm3.gltm;

import java.util.regex.Pattern;

import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.api.glossary.GlossaryConnectionInfo;
/**
 * A glossary on a GlobalLink server, "gltm://" or "wf://".
 */
public class GLGlossaryConnectionInfo extends GlossaryConnectionInfo {

    /** The connection strings this info is made from. */
    public static final Pattern RE_LOGIN = Pattern.compile("^(gltm|wf)://.+$");

    private final String _url;

    public GLGlossaryConnectionInfo(String url) throws TmException {
        if (url == null || !RE_LOGIN.matcher(url).matches()) {
            throw new TmURIParseException("Invalid connection string: " + url);
        }
        _url = url;
    }

    @Override
    public String getAddress() {
        return _url;
    }

    private String _softId;

    public void setSoftId(String softId) {
        _softId = softId;
    }
}
