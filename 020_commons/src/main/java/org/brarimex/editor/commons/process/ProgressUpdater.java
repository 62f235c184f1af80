/*
 * Converts a running byte count into unit-based progress on a ProcessMonitor. The constructor
 * chooses a unit size so the total fits in an int, sets that many remaining units, and builds a
 * message template. Each updateBy adds bytes, works out how many whole units were newly crossed
 * and passes that to doneUnits. The transferred and total sizes go with it in human-readable form.
 */
package org.brarimex.editor.commons.process;

import java.util.Optional;

import org.apache.commons.io.FileUtils;

public class ProgressUpdater {

    public static final String DOWNLOADING_MESSAGE_VIEWABLE = Messages.getString(
            "ProgressUpdater.0");

    public static final String UPLOADING_MESSAGE_VIEWABLE = Messages.getString(
            "ProgressUpdater.1");

    private static final String CHANGEABLE_MESSAGE_PART = "%s";

    /**
     * Prefix such as "2 of 3 ", used only when more than one file is transferred.
     */
    private static final String MULTIPLE_PART = "%d of %d ";

    private final long _fileSize;

    private final ProcessMonitor _monitor;

    private final String _monitorMessage;

    private final int _totalFilesForTransfer;

    private long _transferedBytes;

    private final int _transferedFiles;

    private final long _unitSize;

    public ProgressUpdater(long fileSize, Optional<ProcessMonitor> optMonitor,
            String monitorMessage) {
        this(fileSize, optMonitor, monitorMessage, 1, 1);
    }

    public ProgressUpdater(long fileSize, Optional<ProcessMonitor> optMonitor,
            String monitorMessage, int transferedFiles,
            int totalFilesForTransfer) {
        _transferedFiles = transferedFiles;
        _totalFilesForTransfer = totalFilesForTransfer;
        _fileSize = fileSize;
        // Unit size keeps the unit count within int range
        _unitSize = fileSize > Integer.MAX_VALUE ? 1024 * 1024
                : fileSize > 1024 ? 1024 : 1;
        _monitor = optMonitor.orElse(new DummyProcessMonitor());
        // E.g. a 5000-byte file uses 1024-byte units and sets 4 remaining units; a 3 GiB file uses
        // 1 MiB units and sets 3072.
        _monitor.setRemainingUnits((int) (fileSize / _unitSize));
        _monitorMessage = prepareMessage(monitorMessage);
        setTransferedBytes(0);
    }

    public void updateBy(int incr) {
        if (incr > 0) {
            // Units come from whole-unit boundaries of the running total, so partial units carry
            // over: with 1024-byte units, going from 1000 to 1100 bytes reports 1 unit, and then
            // going to 1200 reports 0.
            long transferedUnits = getTransferedBytes() / getUnitSize();
            long newTransferedUnits = (getTransferedBytes() + incr)
                    / getUnitSize();
            int doneUnits = (int) (newTransferedUnits - transferedUnits);
            setTransferedBytes(getTransferedBytes() + incr);
            String monitorMessage = String.format(getMonitorMessage(),
                    FileUtils.byteCountToDisplaySize(getTransferedBytes()),
                    FileUtils.byteCountToDisplaySize(getFileSize()));
            getMonitor().doneUnits(doneUnits, monitorMessage);
        }
    }

    private long getFileSize() {
        return _fileSize;
    }

    private ProcessMonitor getMonitor() {
        return _monitor;
    }

    private String getMonitorMessage() {
        return _monitorMessage;
    }

    private int getTotalFilesForTransfer() {
        return _totalFilesForTransfer;
    }

    private long getTransferedBytes() {
        return _transferedBytes;
    }

    private int getTransferedFiles() {
        return _transferedFiles;
    }

    private long getUnitSize() {
        return _unitSize;
    }

    private String prepareMessage(String monitorMessage) {
        String multiMessage;
        if (getTotalFilesForTransfer() > 1) {
            multiMessage = String.format(MULTIPLE_PART,
                    getTransferedFiles(), getTotalFilesForTransfer());
        } else {
            multiMessage = "";
        }
        // The template's first placeholder gets the multi-file prefix or an empty string; the
        // other two get a literal %s, left for updateBy to fill with the sizes.
        return String.format(monitorMessage, multiMessage,
                CHANGEABLE_MESSAGE_PART, CHANGEABLE_MESSAGE_PART);
    }

    private void setTransferedBytes(long processedBytes) {
        _transferedBytes = processedBytes;
    }
}
