/*
 * Contract for measuring a local TM's size under a process monitor, and for disconnecting local
 * TMs from a project configuration given a maximum size.
 */
package org.brarimex.editor.tm.services;

import org.brarimex.editor.commons.process.ProcessMonitor;

public interface LocalTmSizeCalculator {

  boolean disconnectLargeLocalTms(TmProjectConfigurationItem projectConfiguration, int maxTmSize, TmOptionsConfigurationItem options);

  int getTmSize(LocalTmConnectionDescriptor descriptor, ProcessMonitor monitor,
      TmOptionsConfigurationItem options);

}
