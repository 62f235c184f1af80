// Stand-in for the maker's tm3 MT library: a connection to version 2 of Google Translate (an API key),
// made in code or from a login URL "mt://google.com/translate?version=V2&apikey=...&src=...&tgt=...".
package org.brarimex.tm3.mt.googletranslate2;

import java.util.Map;
import java.util.regex.Pattern;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.mt.MtLoginUrl;

public class GoogleTranslateTmConnectionInfo extends ConnectionInfo {

    public static final Pattern GOOGLE_V2_LOGIN = Pattern.compile("^mt://google\\.com/translate\\?version=V2.*$");

    private String _apiKey;

    public GoogleTranslateTmConnectionInfo() {
        setName("Google Translate");
    }

    public GoogleTranslateTmConnectionInfo(String loginUrl) {
        this();
        Map<String, String> parameters = MtLoginUrl.parameters(loginUrl);
        MtLoginUrl.applyLocales(this, parameters);
        _apiKey = parameters.get("apikey");
    }

    public String getApiKey() {
        return _apiKey;
    }

    public void setApiKey(String apiKey) {
        _apiKey = apiKey;
    }

    @Override
    public String getAddress() {
        return "mt://google.com/translate?version=V2&src=" + getSource() + "&tgt=" + getTarget();
    }
}
