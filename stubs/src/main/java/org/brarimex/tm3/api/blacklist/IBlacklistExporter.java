// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IBlacklistExporter.
package org.brarimex.tm3.api.blacklist;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.tm3.api.BatchProcessResult;

/**
 * Writes the terms of one blacklist to a writer; errors are reported in the result.
 */
public interface IBlacklistExporter {

    BatchProcessResult exportTerms(IBlacklistWriter writer, ProcessStatusListener listener);
}
