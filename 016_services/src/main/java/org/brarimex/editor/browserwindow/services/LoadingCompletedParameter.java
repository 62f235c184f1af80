/*
 * Carries three strings, for drag detection, dropped files and shutdown, that a WindowManager
 * receives in loadingCompleted. Each stays null until its setter is called, and nothing checks the
 * values.
 */
package org.brarimex.editor.browserwindow.services;

public class LoadingCompletedParameter {

    private String _funcDragDetected;

    private String _funcDroppedFiles;

    private String _funcShutdown;

    public String getFuncDragDetected() {
        return _funcDragDetected;
    }

    public String getFuncDroppedFiles() {
        return _funcDroppedFiles;
    }

    public String getFuncShutdown() {
        return _funcShutdown;
    }

    public void setFuncDragDetected(String funcDragDetected) {
        _funcDragDetected = funcDragDetected;
    }

    public void setFuncDroppedFiles(String funcDroppedFiles) {
        _funcDroppedFiles = funcDroppedFiles;
    }

    public void setFuncShutdown(String funcShutdown) {
        _funcShutdown = funcShutdown;
    }
}
