/*
 * Carries the input for one attachment upload: the feedback id that every uploaded file is tagged
 * with, and the files that sendAttachment uploads one request at a time.
 */
package org.brarimex.editor.help.amando.communicator;

import java.io.File;
import java.util.List;

public class AmandoAttachmentParameter {

    /**
     * Sent unchanged as the feedbackId request parameter with each file upload.
     */
    private String _feedbackId;

    private List<File> _filesToUpload;

    public String getFeedbackId() {
        return _feedbackId;
    }

    public List<File> getFilesToUpload() {
        return _filesToUpload;
    }

    public void setFeedbackId(String feedbackId) {
        _feedbackId = feedbackId;
    }

    public void setFilesToUpload(List<File> filesToUpload) {
        _filesToUpload = filesToUpload;
    }
}
