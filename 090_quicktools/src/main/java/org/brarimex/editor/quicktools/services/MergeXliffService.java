/*
 * Declares merging of XLIFF files as set by a merge configuration, reporting progress to a monitor
 * and returning report statistics.
 */
package org.brarimex.editor.quicktools.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.quicktools.xliff.tools.MergeServiceConfiguration;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;

public interface MergeXliffService {

  ReportStatistics merge(
      MergeServiceConfiguration mergeServiceConfiguration, ProcessMonitor processMonitor);
}
