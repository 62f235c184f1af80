/*
 * Builds a TmRepositoriesProvider over the given connector provider and connections, copying the
 * four locale acceptance levels (source and target, read and write) from the descriptor and always
 * enabling newer-matches-first ordering.
 */
package org.brarimex.editor.tm.services.impl;

import java.util.List;

import org.brarimex.editor.tm.services.TmLocaleAcceptanceLevelDescriptor;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;

public class TmRepositoriesProviderFactory {

  /**
   * Each call returns a new provider; the descriptor must not be null, because all four of its
   * getters are called without a check.
   */
  public TmRepositoriesProvider createProvider(ConnectorProvider factory, List<ConnectionInfo> connectionInfos,
          TmLocaleAcceptanceLevelDescriptor tmLocaleAcceptanceLevelDescriptor) throws TmException {

    TmRepositoriesProvider tmReposetoriesProvider = new TmRepositoriesProvider(factory, connectionInfos);

    tmReposetoriesProvider.setSourceReadLocaleAcceptanceLevel(
            tmLocaleAcceptanceLevelDescriptor.getSourceReadLocaleAcceptance());
    tmReposetoriesProvider.setSourceWriteLocaleAcceptanceLevel(
            tmLocaleAcceptanceLevelDescriptor.getSourceWriteLocaleAcceptance());
    tmReposetoriesProvider.setTargetReadLocaleAcceptanceLevel(
            tmLocaleAcceptanceLevelDescriptor.getTargetReadLocaleAcceptance());
    tmReposetoriesProvider.setTargetWriteLocaleAcceptanceLevel(
            tmLocaleAcceptanceLevelDescriptor.getTargetWriteLocaleAcceptance());
    // Set unconditionally; the descriptor has no field that controls match ordering.
    tmReposetoriesProvider.setNewerMatchesFirst(true);

    return tmReposetoriesProvider;
  }
}
