/*
 * Bridges analyzer notifications to a ProcessMonitor. Progress reports advance the monitor by the
 * difference from the last reported percentage. Failures are logged and collected by document name
 * for later reporting. The monitor is checked after every progress report, and an abort there is
 * raised as UserAbortException so the analysis stops.
 */
package org.brarimex.editor.project.analyzer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.AnalyzerComponentInfo;
import org.brarimex.tm3.analyzer.AnalyzerNotificationCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdaptedAnalyzerNotificationCallback implements AnalyzerNotificationCallback {

    private static final Logger LOG = LoggerFactory.getLogger(AdaptedAnalyzerNotificationCallback.class);

    /**
     * Keyed by document name, so a second failure for the same name replaces the first.
     */
    private final Map<String, Throwable> _errors = new HashMap<String, Throwable>();

    private int _lastPercentage;
    private ProcessMonitor _monitor;

    public AdaptedAnalyzerNotificationCallback(ProcessMonitor monitor) {
        this._monitor = monitor;
        setLastPercentage(0);
    }

    public Map<String, Throwable> getErrors() {
        return _errors;
    }

    public int getLastPercentage() {
        return _lastPercentage;
    }

    @Override
    public void handleException(AnalysisDocument document, Throwable t) {
        LOG.error(t.getMessage(), t);
        this.getErrors().put(document.getName(), t);
    }

    @Override
    public void handleFile(InputStream fileStream, AnalyzerComponentInfo analyzerComponentInfo) {
    }

    @Override
    public void handleProgress(String currentDocumentName, int totalDocumentCount, int currentDocumentIndex,
            int percentageAnalyzed, String resourceName) throws UserAbortException {
        if (percentageAnalyzed > 0) {
            // percentageAnalyzed is treated as cumulative: reports of 30 then 45 advance the
            // monitor by 30 and then by 15. Reports of zero or below are skipped and leave the
            // stored value unchanged.
            this.getMonitor().donePerc(percentageAnalyzed * 1.0 - this.getLastPercentage(), resourceName);
            this.setLastPercentage(percentageAnalyzed);
        }
        if (this.getMonitor().isAborted()) {
            throw new UserAbortException();
        }
    }

    public void setLastPercentage(int lastPercentage) {
        this._lastPercentage = lastPercentage;
    }

    private ProcessMonitor getMonitor() {
        return this._monitor;
    }
}
