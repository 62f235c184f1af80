/*
 * Immutable wrapper around one GlossaryRepositoriesProvider, set at construction and never
 * replaced, which connect and search calls pass around.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;

public class GlossaryRepositoryHolder {
  private final GlossaryRepositoriesProvider _repositoriesProvider;

  public GlossaryRepositoryHolder(GlossaryRepositoriesProvider repositoriesProvider) {
    this._repositoriesProvider = repositoriesProvider;
  }

  public GlossaryRepositoriesProvider getRepositoriesProvider() {
    return _repositoriesProvider;
  }
}
