/*
 * Declares splitting of XLIFF files as set by a split configuration, reporting progress to a
 * monitor and returning report statistics.
 */
package org.brarimex.editor.quicktools.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.quicktools.xliff.tools.SplitServiceConfiguration;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;

public interface SplitXliffService {

  ReportStatistics split(
      SplitServiceConfiguration splitServiceConfiguration, ProcessMonitor processMonitor);
}
