/*
 * Per-project spellcheck state: a connected flag plus the repositories provider and whitelist
 * dictionary manipulator, the same two values SpellcheckRepositoryHolder carries, here settable
 * after construction. The modified flag starts false, and clearModified is the only path that
 * writes it, through the private setModified. None of the public setters touch that flag.
 */
package org.brarimex.editor.spellcheck.services.item;

import org.brarimex.editor.project.services.BlProjectConfigurationItem;
import org.brarimex.editor.spellcheck.services.whitelist.SpellcheckWhitelistDictionaryManipulator;
import org.brarimex.tm3.commonlayer.SpellCheckRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpellcheckConfigurationItem implements BlProjectConfigurationItem {

    /**
     * Protected so subclasses share one logger named after this class.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(SpellcheckConfigurationItem.class);

    /**
     * Written only through setConnected; nothing here links it to whether the provider and
     * manipulator are set, so callers must keep the flag and the two values in step.
     */
    private boolean _connected;

    private boolean _modified;

    private SpellCheckRepositoriesProvider _repositoriesProvider;

    private SpellcheckWhitelistDictionaryManipulator _whitelistDictionaryManipulator;

    public void clearModified() {
        setModified(false);
    }

    public SpellCheckRepositoriesProvider getRepositoriesProvider() {
        return _repositoriesProvider;
    }

    public SpellcheckWhitelistDictionaryManipulator getWhitelistDictionaryManipulator() {
        return _whitelistDictionaryManipulator;
    }

    public boolean isConnected() {
        return _connected;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setConnected(boolean connected) {
        _connected = connected;
    }

    public void setRepositoriesProvider(SpellCheckRepositoriesProvider repositoriesProvider) {
        _repositoriesProvider = repositoriesProvider;
    }

    public void setWhitelistDictionaryManipulator(
            SpellcheckWhitelistDictionaryManipulator whitelistDictionaryManipulator) {
        _whitelistDictionaryManipulator = whitelistDictionaryManipulator;
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }

}
