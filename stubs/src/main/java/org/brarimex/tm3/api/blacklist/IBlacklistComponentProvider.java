// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IBlacklistComponentProvider.
package org.brarimex.tm3.api.blacklist;

/**
 * The components of a connected blacklist that callers work with directly.
 */
public interface IBlacklistComponentProvider {

    IBlacklistBrowser getBrowser();

    IBlacklistUpdater getUpdater();
}
