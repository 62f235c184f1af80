// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IBlacklistWriter.
package org.brarimex.tm3.api.blacklist;

import java.io.IOException;

/**
 * Receives exported terms, e.g. to write a file.
 */
public interface IBlacklistWriter {

    void write(BlacklistTerm term) throws IOException;

    void close();
}
