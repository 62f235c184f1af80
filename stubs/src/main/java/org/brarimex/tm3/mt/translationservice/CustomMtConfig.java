// Stand-in for the maker's tm3 MT library: a customer's own MT web service: its URL, the JSON key
// holding the translation in the answer, and the extra request headers.
package org.brarimex.tm3.mt.translationservice;

import java.util.ArrayList;
import java.util.List;

public class CustomMtConfig {

    private final String _url;
    private final String _jsonKey;
    private final List<String> _headerParameters;

    public CustomMtConfig(String url, String jsonKey, List<String> headerParameters) {
        _url = url;
        _jsonKey = jsonKey;
        _headerParameters = headerParameters == null ? new ArrayList<>() : headerParameters;
    }

    public String getUrl() {
        return _url;
    }

    public String getJsonKey() {
        return _jsonKey;
    }

    public List<String> getHeaderParameters() {
        return _headerParameters;
    }
}
