/*
 * Declares unlocking of the XLIFF files at the given paths under a progress monitor, returning
 * unlock report statistics.
 */
package org.brarimex.editor.quicktools.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.xliff.tools.statistics.UnlockReportStatistics;

public interface UnlockXliffService {

  UnlockReportStatistics unlock(
      List<String> toUnlockFilePaths, ProcessMonitor processMonitor);
}
