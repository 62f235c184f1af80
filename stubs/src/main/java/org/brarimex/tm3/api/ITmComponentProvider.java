// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ITmComponentProvider.
package org.brarimex.tm3.api;

/**
 * The components of a connected TM that callers work with directly.
 */
public interface ITmComponentProvider {

    /** Browsing, look-up and editing of single TUs; null for machine translation. */
    ITmBrowser getBrowser();
}
