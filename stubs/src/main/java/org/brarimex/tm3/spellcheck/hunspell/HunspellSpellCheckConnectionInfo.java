// Stand-in for the maker's tm3 spell-check library: where a Hunspell dictionary lies. The URL is
// "hunspell:" followed by the dictionary path without extension ("hunspell:/dicts/en_US/en_US" for
// en_US.dic and en_US.aff); its last part names the locale.
package org.brarimex.tm3.spellcheck.hunspell;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.spellcheck.SpellCheckConnectionInfo;
import org.brarimex.tm3.api.spellcheck.SpellcheckIgnoreRegexHolder;
import org.brarimex.tm3.spellcheck.model.SpellCheckUrlProtocol;

public class HunspellSpellCheckConnectionInfo extends SpellCheckConnectionInfo {

    private final String _url;
    private List<SpellcheckIgnoreRegexHolder> _spellcheckIgnoreRegexHolders = new ArrayList<>();

    public HunspellSpellCheckConnectionInfo(String url) {
        _url = url;
        String basePath = getDictionaryBasePath();
        setName(new File(basePath).getName());
        Locale locale = Locale.get(new File(basePath).getName());
        setSource(locale);
        setTarget(locale);
    }

    /** The dictionary path without extension. */
    public String getDictionaryBasePath() {
        String protocol = SpellCheckUrlProtocol.HUNSPELL.getProtocol();
        return _url.startsWith(protocol) ? _url.substring(protocol.length()) : _url;
    }

    public List<SpellcheckIgnoreRegexHolder> getSpellcheckIgnoreRegexHolders() {
        return _spellcheckIgnoreRegexHolders;
    }

    public void setSpellcheckIgnoreRegexHolders(List<SpellcheckIgnoreRegexHolder> spellcheckIgnoreRegexHolders) {
        _spellcheckIgnoreRegexHolders = spellcheckIgnoreRegexHolders == null ? new ArrayList<>()
                : spellcheckIgnoreRegexHolders;
    }

    @Override
    public String getAddress() {
        return _url;
    }
}
