/*
 * Builds a BlacklistRepositoriesProvider over the given connector provider and connection list,
 * then sets its four locale acceptance levels before returning it.
 */
package org.brarimex.editor.blacklist.services.impl;

import java.util.List;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.BlacklistRepositoriesProvider;
import org.brarimex.tm3.commonlayer.ConnectorProvider;

public class BlacklistRepositoriesProviderFactory {
    public BlacklistRepositoriesProvider createProvider(ConnectorProvider factory,
                                                        List<ConnectionInfo> connectionInfos,
                                                        LocaleAcceptanceLevel targetReadLocaleAcceptance,
                                                        LocaleAcceptanceLevel targetWriteLocaleAcceptance)
                                                                                                         throws TmException {
        final BlacklistRepositoriesProvider blacklistRepositoriesProvider = new BlacklistRepositoriesProvider(factory,
                connectionInfos);
        // Source and target sides receive the same levels. The read argument sets both read levels
        // and the write argument sets both write levels, so callers cannot give the source side
        // different levels through this method.
        blacklistRepositoriesProvider.setSourceReadLocaleAcceptanceLevel(targetReadLocaleAcceptance);
        blacklistRepositoriesProvider.setSourceWriteLocaleAcceptanceLevel(targetWriteLocaleAcceptance);
        blacklistRepositoriesProvider.setTargetReadLocaleAcceptanceLevel(targetReadLocaleAcceptance);
        blacklistRepositoriesProvider.setTargetWriteLocaleAcceptanceLevel(targetWriteLocaleAcceptance);
        return blacklistRepositoriesProvider;
    }
}
