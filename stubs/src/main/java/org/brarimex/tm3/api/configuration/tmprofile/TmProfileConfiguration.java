// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmProfileConfiguration.
package org.brarimex.tm3.api.configuration.tmprofile;

import org.brarimex.tm3.api.configuration.cleanup.CleanupConfiguration;
import org.brarimex.tm3.api.configuration.leverage.LeverageConfiguration;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;

/**
 * The TM settings of a project as an exchanged project carries them.
 */
public class TmProfileConfiguration {

    private boolean _newConfigEnabled;

    private WordCountConfiguration _wordCountConfiguration;

    private CleanupConfiguration _cleanupConfiguration;

    private LeverageConfiguration _leverageConfiguration;

    private String _penalizableProjectAttributeValue;

    public boolean isNewConfigEnabled() {
        return _newConfigEnabled;
    }

    public void setNewConfigEnabled(boolean newConfigEnabled) {
        _newConfigEnabled = newConfigEnabled;
    }

    public WordCountConfiguration getWordCountConfiguration() {
        return _wordCountConfiguration;
    }

    public void setWordCountConfiguration(WordCountConfiguration wordCountConfiguration) {
        _wordCountConfiguration = wordCountConfiguration;
    }

    public CleanupConfiguration getCleanupConfiguration() {
        return _cleanupConfiguration;
    }

    public void setCleanupConfiguration(CleanupConfiguration cleanupConfiguration) {
        _cleanupConfiguration = cleanupConfiguration;
    }

    public LeverageConfiguration getLeverageConfiguration() {
        return _leverageConfiguration;
    }

    public void setLeverageConfiguration(LeverageConfiguration leverageConfiguration) {
        _leverageConfiguration = leverageConfiguration;
    }

    public String getPenalizableProjectAttributeValue() {
        return _penalizableProjectAttributeValue;
    }

    public void setPenalizableProjectAttributeValue(String penalizableProjectAttributeValue) {
        _penalizableProjectAttributeValue = penalizableProjectAttributeValue;
    }
}
