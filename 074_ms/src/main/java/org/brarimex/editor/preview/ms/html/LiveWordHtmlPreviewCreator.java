/*
 * Renders a Word source file into one HTML preview file in the target folder. createHtml unwraps
 * the bilingment into its XLIFF document through the provided operator and sets the monitor to the
 * visible segment count. It then builds a callback that turns each segment into a URL, and lets a
 * WordHtmlPreviewer write the page. The callback is also the progress and abort point: it counts
 * one unit per segment and throws HtmlPreviewAbortException once the monitor is aborted.
 */
package org.brarimex.editor.preview.ms.html;

import java.io.File;
import java.io.IOException;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperatorProvider;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.filters3.msoffice.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.filters3.msoffice.htmlpreview.SegmentUrlProviderCallback;
import org.brarimex.filters3.msoffice.htmlpreview.WordHtmlPreviewOptions;
import org.brarimex.filters3.msoffice.htmlpreview.WordHtmlPreviewer;
import org.brarimex.filters3.msoffice.word.SegmentInfo;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class LiveWordHtmlPreviewCreator {

    private static final String GENERATING_PREVIEW_VIEWABLE = Messages
            .getString("LiveWordHtmlPreviewCreator.0"); //$NON-NLS-1$

    public File createHtml(BilingmentOperatorProvider operatorProvider,
            LiveHtmlPreviewCreationConfiguration config) throws IOException {
        Bilingment doc = config.getDocument();
        ProcessMonitor monitor = config.getMonitor();

        // The operator is fetched from the provider at call time; in normal use the provider is
        // the preview service itself.
        XliffDocument xliffDocument = operatorProvider.provideBilingmentOperator()
                .unwrapDocument(doc, XliffDocument.class);

        monitor.setRemainingUnits(doc.getTotalVisibleSegmentCount());
        monitor.message(GENERATING_PREVIEW_VIEWABLE);

        SegmentUrlProviderCallback urlProviderCallback = prepareUrlProviderCallback(
                monitor, config.getSegmentOffset());

        File targetFolder = config.getTargetFolder();

        // The file is prepared before rendering, so the previewer writes into a fresh, empty file.
        File targetHtmlFile = prepareTargetHtmlFile(targetFolder);

        // Saves the bilingment's hidden segment setting. Rendering runs with hidden segments on
        // and exports their URLs according to the saved value. The finally block restores the
        // saved value on the XLIFF document even if rendering throws.
        boolean xliffDocumentUseHiddenSegments = doc.useHiddenSegments();
        try {
            xliffDocument.setUseHiddenSegments(true);
            WordHtmlPreviewer htmlPreviewer = new WordHtmlPreviewer(config.getSourceFile(),
                    xliffDocument, urlProviderCallback);
            WordHtmlPreviewOptions wordHtmlPreviewOptions = new WordHtmlPreviewOptions();

            wordHtmlPreviewOptions
                    .setImagesFolder(config.getImagesDir().getAbsolutePath());
            wordHtmlPreviewOptions
                    .setImagesFolderAlias(LiveHtmlConstants.IMAGES_FOLDER_ALIAS);
            wordHtmlPreviewOptions
                    .setExportHiddentSegmentsUrls(xliffDocumentUseHiddenSegments);
            htmlPreviewer.setWordHtmlPreviewOptions(wordHtmlPreviewOptions);

            htmlPreviewer.createHtmlPreview(targetHtmlFile);
        } finally {
            xliffDocument.setUseHiddenSegments(xliffDocumentUseHiddenSegments);
        }

        return targetHtmlFile;
    }

    /**
     * Deletes any earlier preview of the same name, then creates an empty file named
     * WordHtmlPreview.html; a creation error surfaces as an IOException.
     */
    private File prepareTargetHtmlFile(File targetFolder) throws IOException {
        File targetHtmlFile = new File(targetFolder,
                LiveHtmlConstants.PREVIEW_HTML_FILE_NAME);
        if (targetHtmlFile.exists()) {
            targetHtmlFile.delete();
        }
        targetHtmlFile.createNewFile();
        return targetHtmlFile;
    }

    /**
     * This method is protected so the URL scheme can be replaced. With the default, an offset of
     * 40 and a segment ordinal of 2 give the URL "docOrdinal=42", and segments absent from the
     * preview file get null.
     */
    protected SegmentUrlProviderCallback prepareUrlProviderCallback(ProcessMonitor monitor,
            int segmentOffset) {
        return segmentInfo -> {
            // The unit is counted before the URL is built, so segments without a URL also advance
            // progress.
            monitor.doneUnits(1);

            String segmentUrl = null;
            if (segmentInfo.existsInPreviewFile()) {
                segmentUrl = LiveHtmlConstants.SEGMENT_URL_PREFIX
                        + (segmentOffset + segmentInfo
                                .getSegmentOrdinalNumber());
            }

            // The abort check comes after the URL is built, so the segment that sees the abort
            // gets an exception instead of its URL.
            if (monitor.isAborted()) {
                throw new HtmlPreviewAbortException();
            }

            return segmentUrl;
        };
    }

}
