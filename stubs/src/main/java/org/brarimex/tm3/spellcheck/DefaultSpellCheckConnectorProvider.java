// Stand-in for the maker's tm3 spell-check library: makes connectors for the spell checkers that work
// here, which are the Hunspell dictionaries. Other kinds (Office, Bing) get none.
package org.brarimex.tm3.spellcheck;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnector;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.spellcheck.hunspell.HunspellSpellCheckConnectionInfo;
import org.brarimex.tm3.spellcheck.hunspell.HunspellSpellChecker;

public class DefaultSpellCheckConnectorProvider implements IConnectorProvider {

    @Override
    public IConnector getConnector(ConnectionInfo connectionInfo) {
        if (connectionInfo instanceof HunspellSpellCheckConnectionInfo) {
            return new HunspellSpellChecker((HunspellSpellCheckConnectionInfo) connectionInfo);
        }
        return null;
    }
}
