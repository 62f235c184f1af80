/*
 * Renders a PowerPoint source file as one HTML page per slide and reports what each slide holds.
 * createHtml sets up the monitor and unwraps the bilingment into its XLIFF document through the
 * provided operator. It then configures a PowerPointHtmlPreviewer with the images folder and the
 * callbacks, and lets it render every slide. The callbacks gather slide paths and segment ranges
 * during rendering, and their map becomes the returned result.
 */
package org.brarimex.editor.preview.ms.html;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperatorProvider;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.preview.services.LiveHtmlPowerPointCreationResult;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.SlideInfo;
import org.brarimex.filters3.msoffice.powerpoint.htmlpreview.PowerPointHtmlPreviewOptions;
import org.brarimex.filters3.msoffice.powerpoint.htmlpreview.PowerPointHtmlPreviewer;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class LivePowerPointHtmlPreviewCreator {

    private static final String GENERATING_PREVIEW_VIEWABLE = Messages
            .getString("LivePowerPointHtmlPreviewCreator.0"); //$NON-NLS-1$

    /**
     * Optional injected callbacks; when this is null, a new instance is made for each call.
     */
    private final LivePowerPointCallbacksImpl _callbacksCreator;

    public LivePowerPointHtmlPreviewCreator() {
        this(null);
    }

    protected LivePowerPointHtmlPreviewCreator(LivePowerPointCallbacksImpl calbacksCreator) {
        _callbacksCreator = calbacksCreator;
    }

    public LiveHtmlPowerPointCreationResult createHtml(
            BilingmentOperatorProvider operatorProvider,
            LiveHtmlPreviewCreationConfiguration config) throws IOException {
        File targetFolder = config.getTargetFolder();
        ProcessMonitor monitor = config.getMonitor();
        Bilingment doc = config.getDocument();

        // The progress total is the visible segment count, and each callback invocation consumes
        // one unit.
        monitor.setRemainingUnits(doc.getTotalVisibleSegmentCount());
        monitor.message(GENERATING_PREVIEW_VIEWABLE);

        // An injected callbacks object is reused as it is. Its target folder, offset and monitor
        // come from its own construction rather than from this config, and its map keeps entries
        // from earlier calls.
        LivePowerPointCallbacksImpl callbacksCreator = getCallbacksCreator() == null
                ? new LivePowerPointCallbacksImpl(targetFolder,
                        config.getSegmentOffset(), monitor)
                : getCallbacksCreator();

        XliffDocument xliffDocument = operatorProvider.provideBilingmentOperator()
                .unwrapDocument(doc, XliffDocument.class);

        // The hidden segment setting is read from the bilingment before it is overridden on the
        // XLIFF document.
        boolean xliffDocumentUseHiddenSegments = doc.useHiddenSegments();
        try {
            // Hidden segments are turned on for rendering, while the export of their URLs follows
            // the saved setting. The finally block restores the saved value on the XLIFF document
            // even when rendering fails or is aborted.
            xliffDocument.setUseHiddenSegments(true);
            PowerPointHtmlPreviewer htmlPreviewer = new PowerPointHtmlPreviewer(config.getSourceFile(),
                    xliffDocument, callbacksCreator);

            PowerPointHtmlPreviewOptions pptPreviewOptions = new PowerPointHtmlPreviewOptions();
            pptPreviewOptions
                    .setImagesFolder(config.getImagesDir().getAbsolutePath());
            pptPreviewOptions
                    .setImagesFolderAlias(LiveHtmlConstants.IMAGES_FOLDER_ALIAS);
            pptPreviewOptions
                    .setExportHiddentSegmentsUrls(xliffDocumentUseHiddenSegments);
            htmlPreviewer.setHtmlPreviewOptions(pptPreviewOptions);

            htmlPreviewer.createHtmlPreviewOfEachSlide(callbacksCreator);
        } finally {
            xliffDocument.setUseHiddenSegments(xliffDocumentUseHiddenSegments);
        }

        // The list is copied out of a HashMap, so its order is not guaranteed to follow slide
        // numbers.
        List<SlideInfo> slidesInfo = new ArrayList<SlideInfo>(callbacksCreator
                .getSlidesInfo().values());
        return new LiveHtmlPowerPointCreationResult(slidesInfo);

    }

    private LivePowerPointCallbacksImpl getCallbacksCreator() {
        return _callbacksCreator;
    }

}
