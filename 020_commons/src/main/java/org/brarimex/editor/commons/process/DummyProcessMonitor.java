/*
 * A no-op ProcessMonitor that records nothing and never reports an abort, for use where progress
 * tracking is optional. Progress reports, messages and lifecycle calls are ignored, and both
 * percentage getters return 0. Every way of getting sub-monitors yields new instances of this same
 * class, so code that splits work into sub-tasks runs unchanged without a real monitor. Other
 * classes in this package fall back to it when given a null monitor or an empty Optional.
 */
package org.brarimex.editor.commons.process;

import java.util.Iterator;

import org.apache.commons.collections.iterators.ObjectArrayIterator;

public class DummyProcessMonitor implements ProcessMonitor {

    @Override
    public ProcessMonitor[] createLinearSubMonitors(int nbrOfSubMonitors) {
        return createLinearSubMonitorsInternal(nbrOfSubMonitors);
    }

    @Override
    public Iterator<ProcessMonitor> createLinearSubMonitorsIterator(
            int nbrOfSubMonitors) {
        ProcessMonitor[] monitors = createLinearSubMonitorsInternal(nbrOfSubMonitors);
        return new ObjectArrayIterator(monitors);
    }

    @Override
    public ProcessMonitor[] createNonLinearSubMonitors(
            double... subMonitorPercentages) {
        // The percentage values are ignored; only how many were passed sets the array length, e.g.
        // (20, 30, 50) gives three dummies.
        return createLinearSubMonitorsInternal(subMonitorPercentages.length);
    }

    @Override
    public Iterator<ProcessMonitor> createNonLinearSubMonitorsIterator(
            double... subMonitorPercentages) {
        ProcessMonitor[] monitors = createLinearSubMonitorsInternal(subMonitorPercentages.length);
        return new ObjectArrayIterator(monitors);
    }

    @Override
    public boolean donePerc(double percentage) {
        // Always false, so a caller's loop that stops on abort runs to completion.
        return false;
    }

    @Override
    public boolean donePerc(double percentage, String completionMessage) {
        return false;
    }

    @Override
    public boolean doneUnits(int units) {
        return false;
    }

    @Override
    public boolean doneUnits(int units, String currentStatusMessage) {
        return false;
    }

    @Override
    public void finished() {
    }

    @Override
    public void finished(String statusMessage) {
    }

    @Override
    public double getCurrentPercentage() {
        return 0;
    }

    @Override
    public double getRemainingPercentage() {
        return 0;
    }

    @Override
    public ProcessMonitor getSubMonitor() {
        // A new instance on each call; no state is shared with the parent.
        return createDummySubMonitor();
    }

    @Override
    public ProcessMonitor getSubMonitor(double percentageAllocation) {
        return createDummySubMonitor();
    }

    @Override
    public boolean isAborted() {
        return false;
    }

    @Override
    public boolean isNotAborted() {
        return true;
    }

    @Override
    public void message(String statusMessage) {
    }

    @Override
    public void setRemainingUnits(int units) {
    }

    @Override
    public void started(String startMessage) {
    }

    private DummyProcessMonitor createDummySubMonitor() {
        return new DummyProcessMonitor();
    }

    private ProcessMonitor[] createLinearSubMonitorsInternal(
            int nbrOfSubMonitors) {
        // A negative count is clamped to 0, giving an empty array instead of a
        // NegativeArraySizeException.
        nbrOfSubMonitors = (nbrOfSubMonitors >= 0) ? nbrOfSubMonitors : 0;
        ProcessMonitor monitors[] = new ProcessMonitor[nbrOfSubMonitors];
        for (int i = 0; i < nbrOfSubMonitors; i++) {
            monitors[i] = createDummySubMonitor();
        }
        return monitors;
    }
}
