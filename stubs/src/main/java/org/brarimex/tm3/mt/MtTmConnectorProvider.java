// Stand-in for the maker's tm3 MT library: makes the connectors of the MT connection infos (the
// translation services and both Google Translate versions); see WordListMtConnector.
package org.brarimex.tm3.mt;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnector;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.mt.googletranslate.GoogleTranslateTmConnectionInfo;
import org.brarimex.tm3.mt.translationservice.TranslationServiceTmConnectionInfo;

public class MtTmConnectorProvider implements IConnectorProvider {

    @Override
    public IConnector getConnector(ConnectionInfo connectionInfo) {
        if (connectionInfo instanceof TranslationServiceTmConnectionInfo
                || connectionInfo instanceof GoogleTranslateTmConnectionInfo
                || connectionInfo instanceof org.brarimex.tm3.mt.googletranslate2.GoogleTranslateTmConnectionInfo) {
            return new WordListMtConnector(connectionInfo);
        }
        return null;
    }
}
