// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IGlossaryExporter.
package org.brarimex.tm3.api.glossary;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.tm3.api.BatchProcessResult;

/**
 * Writes the terms of one glossary to a writer; errors are reported in the result.
 */
public interface IGlossaryExporter {

    BatchProcessResult exportTerms(IGlossaryWriter writer, ProcessStatusListener listener);
}
