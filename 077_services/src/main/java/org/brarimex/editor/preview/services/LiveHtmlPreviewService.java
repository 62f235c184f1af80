/*
 * Declares one live HTML preview creation per source format (Word, Excel, PowerPoint, JSON and
 * Markdown), each driven by a LiveHtmlPreviewCreationConfiguration. Word, Excel and PowerPoint
 * also declare PreviewException plus InterruptedException, ExecutionException and
 * TimeoutException, while JSON and Markdown declare only IOException.
 */
package org.brarimex.editor.preview.services;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public interface LiveHtmlPreviewService {

    /**
     * Returns per-sheet entries rather than a single file.
     */
    LiveHtmlExcelCreationResult createExcelPreviewHtml(
            LiveHtmlPreviewCreationConfiguration configuration)
            throws IOException, PreviewException, InterruptedException,
            ExecutionException, TimeoutException;

    File createJSONPreviewHtml(
            LiveHtmlPreviewCreationConfiguration configuration)
            throws IOException;

    File createMarkdownPreviewHtml(
            LiveHtmlPreviewCreationConfiguration configuration)
            throws IOException;

    LiveHtmlPowerPointCreationResult createPowerPointPreviewHtml(
            LiveHtmlPreviewCreationConfiguration configuration)
            throws IOException, PreviewException, InterruptedException,
            ExecutionException, TimeoutException;

    File createWordPreviewHtml(
            LiveHtmlPreviewCreationConfiguration configuration)
            throws IOException, PreviewException, InterruptedException,
            ExecutionException, TimeoutException;

}
