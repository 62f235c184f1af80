// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ISpellCheckerProvider.
package org.brarimex.tm3.api.spellcheck;

import org.brarimex.tm3.api.IConnector;

/**
 * A connector to one spell checking engine.
 */
public interface ISpellCheckerProvider extends IConnector {

    ISpellChecker getChecker();
}
