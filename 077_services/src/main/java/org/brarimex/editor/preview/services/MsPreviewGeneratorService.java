package org.brarimex.editor.preview.services;

import java.io.File;

import org.brarimex.editor.commons.process.ProcessMonitor;

/**
 * Generates an MS preview from a document passed as a plain Object.
 */
public interface MsPreviewGeneratorService {

    /**
     * Generates the MS preview into the result file.
     * 
     * @param resultFile
     *            file to create
     * @param xliff
     *            XLIFF document
     * @param monitor
     *            progress bar monitor to notify users
     */
    void generateMsPreview(File resultFile, Object xliff,
            ProcessMonitor monitor) throws MsPreviewGeneratorException;

}
