/*
 * Serves an image file that already exists on disk by wrapping it in a FileHolder. The caller
 * passes an ImageFileDownloadParameters instance, which is the class getParameterClass advertises.
 * A path that does not exist is reported as a FileDownloadServiceException carrying that path.
 */
package org.brarimex.editor.webserver.services.impl;

import java.io.File;

import org.brarimex.editor.webserver.services.FileDownloadService;
import org.brarimex.editor.webserver.services.FileDownloadServiceException;
import org.brarimex.editor.webserver.services.FileHolder;

/**
 * File download service that serves an image file from the given path.
 * 
 */
public class ImageFileDownloadService implements FileDownloadService {

    @Override
    public FileHolder download(final Object parameter) throws FileDownloadServiceException {
        // Any other parameter type makes this cast throw ClassCastException, and a null path makes
        // the File constructor throw NullPointerException.
        final String imageFilePath = ((ImageFileDownloadParameters) parameter).getPath();
        final File imageFile = new File(imageFilePath);

        if (!imageFile.exists()) {
            throw new FileDownloadServiceException(String.format("Bad image file location [%s]", imageFilePath));
        }

        // The image is handed over as it is, with neither delete flag set.
        final boolean deleteFileAfterUse = false;
        final boolean deleteParentDir = false;
        return new FileHolder(imageFile, deleteFileAfterUse, deleteParentDir);
    }

    @Override
    public Class<?> getParameterClass() {
        return ImageFileDownloadParameters.class;
    }
}
