package org.brarimex.editor.webserver.services;

/**
 * A download command of the file download servlet, looked up by its "commandId" service property.
 */
public interface FileDownloadService {

    /**
     * The returned FileHolder decides whether the file is deleted after sending.
     */
    FileHolder download(Object parameter) throws FileDownloadServiceException;

    Class<?> getParameterClass();
}
