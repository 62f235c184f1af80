/*
 * Declares swapping of the XLIFF files at the given paths under a progress monitor, with
 * outputTargets and layer flags, returning statistics.
 */
package org.brarimex.editor.quicktools.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;

public interface SwapXliffService {

  ReportStatistics swap(
      List<String> toSwapFilePaths,
      ProcessMonitor processMonitor,
      boolean outputTargets,
      boolean layer);
}
