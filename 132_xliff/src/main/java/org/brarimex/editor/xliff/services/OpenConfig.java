/*
 * Mutable holder for the inputs of opening a document: a project, a process monitor, the source
 * file and the XLIFF file path. There is only the default constructor, so each field stays null
 * until its setter is called, and no value is checked.
 */
package org.brarimex.editor.xliff.services;

import java.io.File;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.BlProject;

public class OpenConfig {

    private BlProject      _blProject;
    private ProcessMonitor _processMonitor;
    private File           _sourceDocument;
    private String         _xliffFilePath;

    public BlProject getBlProject() {
        return _blProject;
    }

    public ProcessMonitor getProcessMonitor() {
        return _processMonitor;
    }

    public File getSourceDocument() {
        return _sourceDocument;
    }

    public String getXliffFilePath() {
        return _xliffFilePath;
    }

    public void setBlProject(BlProject blProject) {
        this._blProject = blProject;
    }

    public void setProcessMonitor(ProcessMonitor processMonitor) {
        this._processMonitor = processMonitor;
    }

    public void setSourceDocument(File sourceDocument) {
        this._sourceDocument = sourceDocument;
    }

    public void setXliffFilePath(String xliffFilePath) {
        this._xliffFilePath = xliffFilePath;
    }

}
