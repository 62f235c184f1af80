/*
 * Lookup of SLF4J loggers by name, with a test for whether one exists.
 */
package org.brarimex.editor.workbench.log;

import org.slf4j.Logger;

public interface ILogProvider {
    public boolean exists(String logName);

    public Logger getLog(String logName);
}
