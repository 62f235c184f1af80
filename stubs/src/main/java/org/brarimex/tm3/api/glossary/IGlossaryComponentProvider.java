// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IGlossaryComponentProvider.
package org.brarimex.tm3.api.glossary;

/**
 * The components of a connected glossary that callers work with directly.
 */
public interface IGlossaryComponentProvider {

    IGlossaryBrowser getBrowser();

    IGlossaryUpdater getUpdater();
}
