/*
 * Builds a live HTML preview of a bilingual Markdown document. It resets two fixed-name files in
 * the target folder, unwraps the XLIFF model and passes it to a Markdown previewer. The previewer
 * gets a callback that advances the progress monitor once per segment and returns a link for each
 * segment present in the preview. The XLIFF hidden-segment flag is forced on during rendering and
 * restored afterwards, and the intermediate Markdown file is deleted whatever the outcome.
 */
package org.brarimex.editor.preview.html.live.md;

import java.io.File;
import java.io.IOException;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.bilingment.services.BilingmentOperatorProvider;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.filters3.markdown.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.filters3.markdown.htmlpreview.MarkdownHtmlPreviewer;
import org.brarimex.filters3.markdown.htmlpreview.SegmentUrlProviderCallback;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveMarkdownHtmlPreviewCreator {

    private static final String CANNOT_DELETE_FILE = "Cannot delete file: %s";

    private static final String CREATE_FILE_FAILED = Messages
            .getString("LiveMarkdownHtmlPreviewCreator.1");

    private static final String DELETE_FILE_FAILED = Messages
            .getString("LiveMarkdownHtmlPreviewCreator.2");

    private static final String DOC_ORDINAL = "docOrdinal=";

    private static final String GENERATING_LIVE_HTML_PREVIEW_VIEWABLE = Messages
            .getString("LiveMarkdownHtmlPreviewCreator.0");

    private static final Logger LOG = LoggerFactory
            .getLogger(LiveMarkdownHtmlPreviewCreator.class);

    /**
     * Returns the prepared HTML file in the configured target folder; a second call overwrites the
     * same fixed-name files.
     */
    public File createHtml(BilingmentOperatorProvider bilingmentOperatorProvider,
            LiveHtmlPreviewCreationConfiguration config) throws IOException {
        Bilingment document = config.getDocument();
        ProcessMonitor monitor = config.getMonitor();
        File targetFolder = config.getTargetFolder();
        File targetHtmlFile = prepareTargetHtmlFile(targetFolder);
        File targetMdFile = prepareTargetMarkdownFile(targetFolder);

        BilingmentOperator bilingmentOperator = bilingmentOperatorProvider.provideBilingmentOperator();
        XliffDocument xliffDocument = bilingmentOperator.unwrapDocument(document, XliffDocument.class);

        // One unit per visible segment, matching the single doneUnits(1) the callback reports each
        // time it is asked for a segment link.
        monitor.setRemainingUnits(document.getTotalVisibleSegmentCount());
        monitor.message(GENERATING_LIVE_HTML_PREVIEW_VIEWABLE);

        SegmentUrlProviderCallback urlProviderCallback = prepareUrlProviderCallback(monitor, config.getSegmentOffset());
        // Read from the wrapper before the override below so the finally block can restore it; it
        // also decides whether hidden segments get links exported.
        boolean xliffDocumentUseHiddenSegments = document.useHiddenSegments();
        try {
            xliffDocument.setUseHiddenSegments(true);
            MarkdownHtmlPreviewer htmlPreviewer = new MarkdownHtmlPreviewer(xliffDocument, urlProviderCallback);
            htmlPreviewer.setExportHiddentSegmentsUrls(xliffDocumentUseHiddenSegments);
            htmlPreviewer.createHtmlPreview(targetMdFile, targetHtmlFile);
        } finally {
            xliffDocument.setUseHiddenSegments(xliffDocumentUseHiddenSegments);
            disposeTargetMarkdownFile(targetMdFile);
        }

        return targetHtmlFile;
    }

    private void disposeTargetMarkdownFile(File targetMdFile) {
        if (targetMdFile != null) {
            String filePath = targetMdFile.getAbsolutePath();
            if (!FileUtils.deleteFile(filePath)) {
                LOG.error(String.format(CANNOT_DELETE_FILE, filePath));
            }
        }
    }

    /**
     * Unlike the Markdown file, delete or create failures here are only logged, and the File
     * object is returned regardless.
     */
    private File prepareTargetHtmlFile(File targetFolder) throws IOException {
        File targetHtmlFile = new File(targetFolder, "MarkdownHtmlPreview.html");

        if (targetHtmlFile.exists()) {
            boolean deleted = FileUtils.deleteFile(targetHtmlFile.getAbsolutePath());

            if (!deleted) {
                LOG.error(DELETE_FILE_FAILED);
            }
        }

        boolean created = targetHtmlFile.createNewFile();
        if (!created) {
            LOG.error(CREATE_FILE_FAILED);
        }

        return targetHtmlFile;
    }

    /**
     * Failures throw here, so createHtml stops before unwrapping the document or touching the
     * monitor.
     */
    private File prepareTargetMarkdownFile(File targetFolder) throws IOException {
        File targetMdFile = new File(targetFolder, "MarkdownTarget.md");
        if (targetMdFile.exists()) {
            boolean deleted = FileUtils.deleteFile(targetMdFile.getAbsolutePath());
            if (!deleted) {
                throw new IOException(DELETE_FILE_FAILED);
            }
        }

        boolean created = targetMdFile.createNewFile();
        if (!created) {
            throw new IOException(CREATE_FILE_FAILED);
        }

        return targetMdFile;
    }

    /**
     * For offset 100 and segment ordinal 5 the link is "docOrdinal=105"; segments absent from the
     * preview file yield null. The abort check comes after the unit is counted, and the thrown
     * exception stops rendering from inside the previewer.
     */
    protected SegmentUrlProviderCallback prepareUrlProviderCallback(ProcessMonitor monitor, int segmentOffset) {
        return segmentInfo -> {
            monitor.doneUnits(1);
            String segmentUrl = null;
            if (segmentInfo.existsInPreviewFile()) {
                segmentUrl = DOC_ORDINAL + (segmentOffset + segmentInfo.getSegmentOrdinalNumber());
            }
            if (monitor.isAborted()) {
                throw new HtmlPreviewAbortException();
            }
            return segmentUrl;
        };
    }
}
