package org.brarimex.editor.commons.process;

import java.util.Iterator;

public interface ProcessMonitor {

    /**
     * Holds null, so code that passes it must handle a null monitor itself.
     */
    public static final ProcessMonitor NULL_PROCESS_MONITOR = null;

    public ProcessMonitor[] createLinearSubMonitors(int nbrOfSubMonitors);

    public Iterator<ProcessMonitor> createLinearSubMonitorsIterator(
            int nbrOfSubMonitors);

    public ProcessMonitor[] createNonLinearSubMonitors(
            double... subMonitorPercentages);

    public Iterator<ProcessMonitor> createNonLinearSubMonitorsIterator(
            double... subMonitorPercentages);

    /**
     * Increments how much work has been done.
     * 
     * @param percentage
     *            the percentage of total work of this process done since the
     *            last report.
     * @return true if aborted, false otherwise.
     */
    public boolean donePerc(double percentage);

    /**
     * Increments how much work has been done.
     * 
     * @param percentage
     *            the percentage of total work of this process done since the
     *            last report.
     * @param completionMessage
     *            a status message for the current progress.
     * @return true if aborted, false otherwise.
     */
    public boolean donePerc(double percentage, String completionMessage);

    /**
     * Increments how much work has been done, where the total units were set in
     * setRemainingUnits.
     * 
     * @param units
     *            the number of work units done.
     * @return true if aborted, false otherwise.
     */
    public boolean doneUnits(int units);

    /**
     * Increments how much work has been done, where the total units were set in
     * setRemainingUnits.
     * 
     * @param units
     *            the number of work units done.
     * @param completionMessage
     *            a status message for the current progress.
     * @return true if aborted, false otherwise.
     */
    public boolean doneUnits(int units, String completionMessage);

    public void finished();

    public void finished(String statusMessage);

    /**
     * Progress of this monitor, on the same percentage scale passed to donePerc.
     */
    public double getCurrentPercentage();

    public double getRemainingPercentage();

    public ProcessMonitor getSubMonitor();

    /**
     * Sub-monitor given the stated share of this monitor's work.
     */
    public ProcessMonitor getSubMonitor(double percentageAllocation);

    public boolean isAborted();

    /**
     * The dummy implementation keeps this as the negation of isAborted.
     */
    public boolean isNotAborted();

    public void message(String statusMessage);

    /**
     * Sets the remaining number of work units in this task.
     * 
     * @param units
     *            the number of work units later reported through doneUnits().
     */
    public void setRemainingUnits(int units);

    public void started(String startMessage);
}
