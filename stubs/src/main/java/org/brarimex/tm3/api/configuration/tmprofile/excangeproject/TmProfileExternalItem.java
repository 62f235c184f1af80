// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmProfileExternalItem.
package org.brarimex.tm3.api.configuration.tmprofile.excangeproject;

import org.brarimex.tm3.api.configuration.tmprofile.TmProfileConfiguration;

/**
 * The TM profile item of an exchanged project.
 */
public class TmProfileExternalItem {

    private TmProfileConfiguration _tmProfileConfiguration;

    public TmProfileConfiguration getTmProfileConfiguration() {
        return _tmProfileConfiguration;
    }

    public void setTmProfileConfiguration(TmProfileConfiguration tmProfileConfiguration) {
        _tmProfileConfiguration = tmProfileConfiguration;
    }
}
