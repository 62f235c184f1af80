/*
 * Contract for a spellcheck backend: an id, a name, a priority, and connection info for a locale
 * id, which can fail with SpellcheckProviderException.
 */
package org.brarimex.editor.spellcheck.services;

import org.brarimex.tm3.api.spellcheck.SpellCheckConnectionInfo;

public interface SpellCheckProvider {
    String MAIN_SPELLCHECKER_ID = "hunspell";

    String getId();

    String getName();

    int getPriority();

    SpellCheckConnectionInfo provideSpellCheckConnectionInfo(String localeId) throws SpellcheckProviderException;

}
