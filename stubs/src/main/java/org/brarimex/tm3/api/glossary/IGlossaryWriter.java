// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IGlossaryWriter.
package org.brarimex.tm3.api.glossary;

import java.io.IOException;

/**
 * Receives exported terms, e.g. to write a file.
 */
public interface IGlossaryWriter {

    void write(Term term) throws IOException;

    void close();
}
