// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ITmWriter.
package org.brarimex.tm3.api;

import java.io.IOException;

/**
 * Receives exported TUs, e.g. to write a TMX file.
 */
public interface ITmWriter {

    void write(XliffTmSegment segment) throws IOException;

    void close();
}
