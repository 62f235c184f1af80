// Stand-in for the maker's tm3 MT library: a connection to version 1 of Google Translate, made in code
// or from a login URL "mt://google.com/translate?version=V1&referer=...&src=...&tgt=...".
package org.brarimex.tm3.mt.googletranslate;

import java.util.Map;
import java.util.regex.Pattern;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.mt.MtLoginUrl;

public class GoogleTranslateTmConnectionInfo extends ConnectionInfo {

    public static final Pattern GOOGLE_V1_LOGIN = Pattern.compile("^mt://google\\.com/translate\\?version=V1.*$");

    private String _httpReferer;

    public GoogleTranslateTmConnectionInfo(String loginUrl) {
        Map<String, String> parameters = MtLoginUrl.parameters(loginUrl);
        MtLoginUrl.applyLocales(this, parameters);
        _httpReferer = parameters.get("referer");
        setName("Google Translate");
    }

    public String getHttpReferer() {
        return _httpReferer;
    }

    @Override
    public String getAddress() {
        return "mt://google.com/translate?version=V1&src=" + getSource() + "&tgt=" + getTarget();
    }
}
