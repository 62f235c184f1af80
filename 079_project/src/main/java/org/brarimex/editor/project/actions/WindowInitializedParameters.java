/*
 * Holds the names of three client-side functions for shutdown, dropped files and lightweight
 * drag-over. WindowInitializedController forwards them to the window manager when the window
 * reports that it is initialized. All three are plain string properties that stay null unless set.
 */
package org.brarimex.editor.project.actions;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class WindowInitializedParameters extends AbstractWuiControllerParameter {

    private String _funcDragOverLightweight;

    private String _funcDroppedFiles;

    private String _funcShutdown;

    public String getFuncDragOverLightweight() {
        return _funcDragOverLightweight;
    }

    public String getFuncDroppedFiles() {
        return _funcDroppedFiles;
    }

    public String getFuncShutdown() {
        return _funcShutdown;
    }

    public void setFuncDragOverLightweight(String funcDragOverLightweight) {
        this._funcDragOverLightweight = funcDragOverLightweight;
    }

    public void setFuncDroppedFiles(String droppedFilesFunction) {
        this._funcDroppedFiles = droppedFilesFunction;
    }

    public void setFuncShutdown(String funcShutdown) {
        this._funcShutdown = funcShutdown;
    }
}
