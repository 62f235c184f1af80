// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ITmExporter.
package org.brarimex.tm3.api;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;

/**
 * Writes the TUs of one TM to a writer; errors are reported in the result.
 */
public interface ITmExporter {

    BatchProcessResult exportSegments(ITmWriter writer, ProcessStatusListener listener);

    BatchProcessResult exportSegments(ITmWriter writer, TmConcordanceQuery query, ProcessStatusListener listener);
}
