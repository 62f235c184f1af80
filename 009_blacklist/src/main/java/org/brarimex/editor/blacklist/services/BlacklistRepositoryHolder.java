/*
 * Immutable wrapper around a single BlacklistRepositoriesProvider, fixed in the constructor, that
 * BlacklistService connection and caching methods pass around.
 */
package org.brarimex.editor.blacklist.services;

import org.brarimex.tm3.commonlayer.BlacklistRepositoriesProvider;

public class BlacklistRepositoryHolder {

    private final BlacklistRepositoriesProvider _repositoriesProvider;

    public BlacklistRepositoryHolder(BlacklistRepositoriesProvider repositoriesProvider) {
        _repositoriesProvider = repositoriesProvider;
    }

    public BlacklistRepositoriesProvider getRepositoriesProvider() {
        return _repositoriesProvider;
    }

}
