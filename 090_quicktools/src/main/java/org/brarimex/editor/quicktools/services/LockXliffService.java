/*
 * Declares locking of the XLIFF files at the given paths under a progress monitor, with
 * outputTargets and layer flags, returning lock statistics.
 */
package org.brarimex.editor.quicktools.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.xliff.tools.statistics.LockReportStatistics;

public interface LockXliffService {

  LockReportStatistics lock(
      List<String> toLockFilePaths,
      ProcessMonitor processMonitor,
      boolean outputTargets,
      boolean layer);
}
