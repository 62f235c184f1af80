/*
 * Tracks a process's progress on a start..end percentage scale (0..100 by default). A root reports
 * it to a ProcessListener, while a child scales it by a coefficient and passes it into its parent
 * monitor. Progress arrives through donePerc or doneUnits and is held back until it reaches the
 * step threshold or the end. Children run their own 0..100 range while their coefficients split
 * the parent's remainder, so finishing all children of one split brings the parent to its end.
 * Abort state comes from the nearest listener up the parent chain.
 */
package org.brarimex.editor.commons.process;

import java.util.Iterator;

import org.apache.commons.collections.iterators.ObjectArrayIterator;
import org.brarimex.editor.commons.utils.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultProcessMonitor implements ProcessMonitor {

    public static final double DEFAULT_END = 100.0;

    public static final double DEFAULT_START = 0.0;

    /**
     * This is the least pending progress that gets forwarded; the constructor caps it at the range
     * width.
     */
    public static final double DEFAULT_STEP_TRESHOLD = 1.0;

    private static final double DEFAULT_COEFFICIENT = 1.0;

    /**
     * The unit value stays zero until setRemainingUnits is called, so doneUnits moves nothing
     * before that call.
     */
    private static final double DEFAULT_STEP_UNIT_PERCENTAGE = 0.0;

    private static final Logger LOG = LoggerFactory.getLogger(DefaultProcessMonitor.class);

    private double _coeff;

    private double _current;

    private double _end;

    private boolean _ended;

    /**
     * Holds the value of _current at the last forward; _current minus this is the progress not yet
     * reported.
     */
    private double _lastPropagated;

    private ProcessListener _listener;

    private DefaultProcessMonitor _parent;

    /**
     * Holds the last message sent, which is reused when progress comes without text and used to
     * skip repeats.
     */
    private String _previousMessage;

    private double _start;

    private double _stepTreshold;

    private double _unitPercentage;

    public DefaultProcessMonitor(ProcessListener listener) {
        this(DEFAULT_START, DEFAULT_END, DEFAULT_STEP_TRESHOLD, DEFAULT_COEFFICIENT, null, listener);
    }

    /**
     * An empty or inverted range collapses start, end and step to end (start 100, end 50 gives 50
     * for all three). Otherwise the step is capped at end-start, e.g. range 0..0.5 with step 1
     * gets step 0.5.
     */
    private DefaultProcessMonitor(double start, double end, double stepTreshold, double coefficient,
            DefaultProcessMonitor parent, ProcessListener listener) {
        setParent(parent);

        double realStart;
        double realEnd;
        double realStep;
        if (start >= end) {
            realStart = end;
            realEnd = end;
            realStep = end;
        } else {
            double d = end - start;
            if (stepTreshold > d) {
                realStep = d;
            } else {
                realStep = stepTreshold;
            }
            realStart = start;
            realEnd = end;
        }

        setStart(realStart);
        setEnd(realEnd);
        setStepTreshold(realStep);

        setListener(listener);

        setCurrent(realStart);
        setLastPropagated(getCurrentInternal());

        setCoeff(coefficient);

        setUnitPercentage(DEFAULT_STEP_UNIT_PERCENTAGE);

        setEnded(false);

        setPreviousMessage("");

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Setting ProcessMonitor: start=%f, end=%f, stepTreshold=%f", getStart(), getEnd(),
                    getStepTreshold()));
        }
    }

    @Override
    public ProcessMonitor[] createLinearSubMonitors(int total) {
        // A count of zero or less yields one child covering the whole remainder.
        if (total <= 0) {
            total = 1;
        }
        double[] ratio = new double[total];
        double r = 1.0 / total;
        for (int i = 0; i < total; i++) {
            ratio[i] = r;
        }
        return createNonLinearSubMonitors(ratio);
    }

    @Override
    public Iterator<ProcessMonitor> createLinearSubMonitorsIterator(int total) {
        ProcessMonitor[] monitors = createLinearSubMonitors(total);
        return new ObjectArrayIterator(monitors);
    }

    /**
     * Each child's coefficient is ratio[i]/sum times remain/total, so a child running to 100 adds
     * its share of what is left. Example: range 0..100 at current 40 with ratios 1 and 3 gives sum
     * 4, remain 60 and coefficients 0.15 and 0.45; both children finishing add 15 and 45, reaching
     * 100.
     */
    @Override
    public ProcessMonitor[] createNonLinearSubMonitors(double... ratio) {
        int size = ratio.length;
        // Without ratios, or when they sum to zero, one child takes the whole remainder.
        if (size == 0) {
            return createNonLinearSubMonitors(DEFAULT_COEFFICIENT);
        }
        double sum = 0;
        for (int i = 0; i < size; i++) {
            sum += ratio[i];
        }
        if (sum == 0) {
            return createNonLinearSubMonitors(DEFAULT_COEFFICIENT);
        }

        double remain = getEnd() - getCurrentInternal();
        double total = getEnd() - getStart();
        // A collapsed range has zero width; this keeps remain/total finite, and equal to one when
        // nothing remains.
        if (total == 0.0) {
            if (remain == 0.0) {
                total = getEnd();
                remain = getEnd();
            } else {
                total = remain;
            }
        }

        ProcessMonitor[] monitors = new ProcessMonitor[size];
        for (int i = 0; i < size; i++) {
            double coeff = ratio[i] / sum * (remain / total);

            // Children have no listener, so both their progress and their abort checks pass
            // through this monitor.
            monitors[i] = new DefaultProcessMonitor(DEFAULT_START, DEFAULT_END, DEFAULT_STEP_TRESHOLD, coeff, this,
                    null);

            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("Created %d/%d sub-monitor, coefficient: %f", i, size, coeff));
            }
        }

        return monitors;
    }

    @Override
    public Iterator<ProcessMonitor> createNonLinearSubMonitorsIterator(double... ratio) {
        ProcessMonitor[] monitors = createNonLinearSubMonitors(ratio);
        return new ObjectArrayIterator(monitors);
    }

    @Override
    public boolean donePerc(double percentage) {
        return donePerc(percentage, null);
    }

    /**
     * Clamps at end and marks the monitor ended, after which calls change nothing. Progress gained
     * since the last forward is sent once it reaches the step threshold or the end; otherwise only
     * a non-empty message goes out. Example: with step 1, current 0.3 and last forwarded 0,
     * donePerc(0.5) holds 0.8 back, and a further donePerc(0.4) forwards 1.2. Returns the abort
     * state.
     */
    @Override
    public boolean donePerc(double percentage, String message) {
        if (isEnded()) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("Already ended, no more done requests are processed");
            }
            return isAbortedInternal();
        }

        if (percentage < 0.0) {
            LOG.warn("Percentage negative, request is ignored");
            return isAbortedInternal();
        }

        double p = getCurrentInternal() + percentage;

        boolean shouldEnded = false;
        if (p >= getEnd()) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("Total progress percentage reached end percentage");
            }
            p = getEnd();
            shouldEnded = true;
            setEnded(true);
        }
        setCurrent(p);

        double delta = getCurrentInternal() - getLastPropagated();

        if (delta >= getStepTreshold() || shouldEnded) {
            propagate(delta, message);
            setLastPropagated(getCurrentInternal());
        } else if (StringUtils.isNotEmpty(message)) {
            message(message);
        }

        return isAbortedInternal();
    }

    @Override
    public boolean doneUnits(int units) {
        return doneUnits(units, null);
    }

    @Override
    public boolean doneUnits(int units, String message) {
        // With 15 per unit, 2 units add 30.
        double p = getUnitPercentage() * units;

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Converting %d units to percentage: %f", units, p));
        }

        return donePerc(p, message);
    }

    @Override
    public void finished() {
        finished(null);
    }

    @Override
    public void finished(String message) {
        double d = getEnd() - getCurrentInternal();

        // If current already equals end, nothing is sent, not even the message.
        if (d > 0.0) {
            donePerc(d, message);
        }
    }

    @Override
    public double getCurrentPercentage() {
        return getCurrentInternal();
    }

    @Override
    public double getRemainingPercentage() {
        return getEnd() - getCurrentInternal();
    }

    @Override
    public ProcessMonitor getSubMonitor() {
        ProcessMonitor[] monitors = createLinearSubMonitors(1);
        return monitors[0];
    }

    /**
     * A second, discarded child takes the rest, which makes the first child's coefficient
     * percentage/total. Example: range 0..100, current 40 and percentage 20 give ratios 20 and 40
     * and coefficient 20/60 × 60/100 = 0.2, so the child's 100 adds 20. A request above the
     * remainder falls back to a child taking all of it.
     */
    @Override
    public ProcessMonitor getSubMonitor(double percentage) {
        double remain = getRemainingPercentage();
        if (percentage > remain) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(String.format("Percentage %f is not less than remaining percentage %f, using remaining",
                        percentage, remain));
            }
            return getSubMonitor();
        }

        ProcessMonitor[] monitors = createNonLinearSubMonitors(percentage, remain - percentage);
        return monitors[0];
    }

    @Override
    public boolean isAborted() {
        return isAbortedInternal();
    }

    @Override
    public boolean isNotAborted() {
        return !isAborted();
    }

    /**
     * Sends only text that differs from the last one: a child records it and hands it to its
     * parent, while the root sends it with current progress through propagate.
     */
    @Override
    public void message(String message) {
        if (getPreviousMessage() == null || !getPreviousMessage().equals(message)) {
            if (getParent() != null) {
                setPreviousMessage(message);
                getParent().message(message);
            } else {
                propagate(getCurrentInternal(), message);
            }
        }
    }

    /**
     * Spreads the remaining range evenly over units, e.g. remaining 60 and 4 units give 15 per
     * unit.
     */
    @Override
    public void setRemainingUnits(int units) {
        double remain = getEnd() - getCurrentInternal();
        double p = remain / units;
        setUnitPercentage(p);

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format(
                    "Remaining percentage %f, units %d, unitToPerntage %f", remain, units, getUnitPercentage()));
        }
    }

    @Override
    public void started(String message) {
        message(message);
        // Records the text even when it is empty, which propagate on the root skips.
        setPreviousMessage(message);
    }

    private double getCoeff() {
        return _coeff;
    }

    private double getCurrentInternal() {
        return _current;
    }

    private double getEnd() {
        return _end;
    }

    private double getLastPropagated() {
        return _lastPropagated;
    }

    private ProcessListener getListener() {
        return _listener;
    }

    private DefaultProcessMonitor getParent() {
        return _parent;
    }

    private String getPreviousMessage() {
        return _previousMessage;
    }

    private double getStart() {
        return _start;
    }

    private double getStepTreshold() {
        return _stepTreshold;
    }

    private double getUnitPercentage() {
        return _unitPercentage;
    }

    /**
     * The nearest listener up the chain decides; with neither listener nor parent, an error is
     * logged and false is returned.
     */
    private boolean isAbortedInternal() {
        boolean aborted = false;
        if (getListener() != null) {
            aborted = getListener().isAborted();
        } else if (getParent() != null) {
            aborted = getParent().isAbortedInternal();
        } else {
            LOG.error("Neither listener nor parent defined");
        }
        return aborted;
    }

    private boolean isEnded() {
        return _ended;
    }

    /**
     * Empty text is replaced by the previous message. A root sends current progress, truncated to
     * int, in a ProcessEvent and only logs the listener's returned flag. A child feeds the delta
     * times its coefficient into the parent's donePerc, where the parent's own threshold applies.
     */
    private void propagate(double percentage, String message) {
        if (StringUtils.isEmpty(message)) {
            message = getPreviousMessage();
        } else {
            setPreviousMessage(message);
        }

        if (getListener() != null) {
            ProcessEvent event = new ProcessEvent((int) getCurrentInternal(), message);

            boolean aborted = getListener().handleProcessEvent(event);

            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format(
                        "Propagating event to the listener, percentage: %d, message: \"%s\". Abort process %s",
                        event.getPercentage(), event.getMessage(), aborted));
            }
        } else if (getParent() != null) {
            double p = getCoeff() * percentage;

            getParent().donePerc(p, message);

            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("Propagating event to the parent monitor, percentage: %f, message: \"%s\"", p,
                        message));
            }
        } else {
            LOG.error("Neither parent monitor nor process listener defined. Unable to propagate progress");
        }
    }

    private void setCoeff(double coeff) {
        _coeff = coeff;
    }

    private void setCurrent(double current) {
        _current = current;
    }

    private void setEnd(double end) {
        _end = end;
    }

    private void setEnded(boolean ended) {
        _ended = ended;
    }

    private void setLastPropagated(double lastPropagated) {
        _lastPropagated = lastPropagated;
    }

    private void setListener(ProcessListener listener) {
        _listener = listener;
    }

    private void setParent(DefaultProcessMonitor parent) {
        _parent = parent;
    }

    private void setPreviousMessage(String previousMessage) {
        _previousMessage = previousMessage;
    }

    private void setStart(double start) {
        _start = start;
    }

    private void setStepTreshold(double stepTreshold) {
        _stepTreshold = stepTreshold;
    }

    private void setUnitPercentage(double unitPercentage) {
        _unitPercentage = unitPercentage;
    }
}
