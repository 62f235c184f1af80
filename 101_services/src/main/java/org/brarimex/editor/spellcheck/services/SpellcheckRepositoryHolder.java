/*
 * Holds the repositories provider and the whitelist dictionary manipulator in final fields set
 * once by the constructor. One form of SpellcheckService.connect returns it wrapped in
 * SpellcheckServiceResult, and its two values match the two settable fields of
 * SpellcheckConfigurationItem.
 */
package org.brarimex.editor.spellcheck.services;

import org.brarimex.editor.spellcheck.services.whitelist.SpellcheckWhitelistDictionaryManipulator;
import org.brarimex.tm3.commonlayer.SpellCheckRepositoriesProvider;

public class SpellcheckRepositoryHolder {

    private final SpellCheckRepositoriesProvider _repositoriesProvider;

    private final SpellcheckWhitelistDictionaryManipulator _whitelistDictionaryManipulator;

    /**
     * Neither argument is checked, so a null reaches the getters unchanged.
     */
    public SpellcheckRepositoryHolder(SpellCheckRepositoriesProvider repositoriesProvider,
            SpellcheckWhitelistDictionaryManipulator whitelistDictionaryManipulator) {
        _repositoriesProvider = repositoriesProvider;
        _whitelistDictionaryManipulator = whitelistDictionaryManipulator;
    }

    public SpellCheckRepositoriesProvider getRepositoriesProvider() {
        return _repositoriesProvider;
    }

    public SpellcheckWhitelistDictionaryManipulator getWhitelistDictionaryManipulator() {
        return _whitelistDictionaryManipulator;
    }

}
