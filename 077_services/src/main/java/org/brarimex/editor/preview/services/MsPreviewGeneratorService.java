package org.brarimex.editor.preview.services;

import java.io.File;

import org.brarimex.editor.commons.process.ProcessMonitor;

/**
 * Generates an MS preview of a file; the calling action's context is passed as a plain Object.
 */
public interface MsPreviewGeneratorService {

    /**
     * Generates the MS preview into the result file.
     * 
     * @param resultFile
     *            file to create
     * @param wuiContextObject
     *            context of the calling action
     * @param monitor
     *            progress bar monitor to notify users
     */
    void generateMsPreview(File resultFile, Object wuiContextObject,
            ProcessMonitor monitor) throws MsPreviewGeneratorException;

}
