// Stand-in for the maker's tm3 MT library: reads the query parameters of an MT login URL such as
// "mt://translationservice.com/translate?type=deepl&authkey=K&src=en-US&tgt=de-DE".
package org.brarimex.tm3.mt;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;

public final class MtLoginUrl {

    private MtLoginUrl() {
    }

    public static Map<String, String> parameters(String url) {
        Map<String, String> parameters = new HashMap<>();
        int query = url == null ? -1 : url.indexOf('?');
        if (query < 0) {
            return parameters;
        }
        for (String pair : url.substring(query + 1).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                try {
                    parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    parameters.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
        }
        return parameters;
    }

    /** Sets the language pair named by the src and tgt parameters. */
    public static void applyLocales(ConnectionInfo info, Map<String, String> parameters) {
        info.setSource(Locale.get(parameters.get("src")));
        info.setTarget(Locale.get(parameters.get("tgt")));
    }
}
