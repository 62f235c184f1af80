// Stand-in for the maker's tm3 spell-check library: spell checking by the Bing web service, an outside
// server that is not reached here, so no connector serves this info.
package org.brarimex.tm3.spellcheck.bing;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.spellcheck.SpellCheckConnectionInfo;

public class BingSpellcheckConnectionInfo extends SpellCheckConnectionInfo {

    /** The key, mode and text length are what the web service would need. */
    public BingSpellcheckConnectionInfo(String apiKey, String localeCode, BingSpellMode mode, int textLength) {
        setName(localeCode);
        setSource(Locale.get(localeCode));
        setTarget(Locale.get(localeCode));
    }

    @Override
    public String getAddress() {
        return "bing:" + getName();
    }
}
